/*
 * Lets a customer ask to exchange items from one order. It fetches the order's items with JY0041
 * and shows each item as a row with a tick box. It collects a reason and three to five pictures,
 * uploads the pictures, then submits the exchange with JY0046. Pictures live in the static Bimp
 * lists as five parallel slots of path and bitmap, where "default" marks an empty slot; onCreate
 * clears these lists, initPicGridView refills them, and the grid, the crop result and the upload
 * all index into them. Submit runs on a worker thread that uploads pictures one at a time,
 * collects each returned image ID, and builds the exchange request only if the chain ends in
 * success.
 */
package com.ixradex.stampstore.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.MsgReturn;
import com.chinapost.publiclibrary.ServiceInvoker;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.img.Bimp;
import com.ixradex.stampstore.img.FileUtils;
import com.ixradex.stampstore.img.PicGridAdapter;
import com.ixradex.stampstore.img.PicSelectPopupWindow;
import com.ixradex.stampstore.model.SwapOrderApply;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessExchangeGoodsRequest;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.ui.gxh.GxhClipActivity;
import com.ixradex.stampstore.utils.BitmapSlice;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.MD5;
import com.ixradex.stampstore.view.CustomToast;
import com.ixradex.stampstore.view.LoadingDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * 
 * 我的换货申请的界面
 */
public class SwapGoodsApplyforActivity extends BaseActivity implements
		View.OnClickListener {
	private int applyPicNum;
	private Button btn_confirm;
	/**
	 * Image IDs the server returns for each uploaded picture, in upload order; recreated on each
	 * submit and sent as merchPicIDs.
	 */
	private ArrayList<String> mMerchPicIDs;
	/**
	 * Raw arrays from the order-detail reply, read by item index up to merchListNum.
	 */
	private JSONArray merchIDs, merchPicIDs, merchNames, normsTypes,
			normsPrices, merchNums;
	private ArrayList<String> merchPicIDList, merchNameList, normsTypeList,
			normsPriceList, merchNumList, linkMerchIDList;
	private int applyMerchNum;
	private TextView tv_orderNo;
	private EditText et_applyforReason;
	private String orderNo;
	private LinearLayout ll_busi_norms;
	private GridView noScrollgridview;// 照片的GridView容器
	private PicGridAdapter picGridAdapter;// 照片的适配器
	private PicSelectPopupWindow picSelectPopupWindow;// 添加照片的选择窗口

	/**
	 * Result of the upload chain: it ends true only when the last picture tried uploaded, and
	 * since the chain stops at the first failure, that means every picture did.
	 */
	boolean isUploadPic = false;
	/**
	 * False while an upload thread runs, so a second submit cannot start another thread.
	 */
	private boolean isFun = true;
	private Thread taskThread = null;
	MsgReturn msgReturn = null;
	/**
	 * Crop size in pixels, passed to the picture picker and to GxhClipActivity.
	 */
	private final int mPicFilterWidth = 400;
	private final int mPicFilterHeight = 400;
	private final int MIN_UPLOAD_COUNT = 3;
	/**
	 * Number of picture slots; the loops over Bimp.drrPaths need at least this many entries, which
	 * initPicGridView supplies.
	 */
	private final int MAX_UPLOAD_COUNT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swapgoods_applyfor);
		// Bimp's lists are static and shared, so leftovers from an earlier screen are cleared
		// before initPicGridView adds five fresh slots.
		Bimp.clearBitmap();
		Bimp.drrPaths.clear();
		findViewById();
		initView();
		// The reply arrives later in successCallBack, which builds the item rows.
		loadOrderDetails();
		initPicGridView();
	}

	@Override
	protected void findViewById() {
		// 标题
		ImageView iv_back = (ImageView) findViewById(R.id.iv_public_left);
		iv_back.setImageResource(R.drawable.icon_public_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_public_title);
		tv_title.setText(getString(R.string.swapgoods_applyfor_title_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		et_applyforReason = (EditText) findViewById(R.id.et_applyforReason);
		ll_busi_norms = (LinearLayout) findViewById(R.id.ll_busi_norms);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		noScrollgridview = (GridView) findViewById(R.id.gv_pics);
		// 监听
		iv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		findViewById(R.id.iv_addPic).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// The caller must pass an extras bundle containing orderNo, or this line fails.
		orderNo = getIntent().getExtras().getString("orderNo");
		tv_orderNo.setText(orderNo);
	}

	// 查询订单信息
	private void loadOrderDetails() {
		String orderNo = getIntent().getExtras().getString("orderNo");
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		LinkedHashMap<String, Object> body = BusinessOrderRequest
				.requestJY0041(cstmNo, orderNo);
		// 封装参数
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0041;
		TranStampCall.callMsgReturn(rp, false);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while TranStampCall reports that a call is running.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			case R.id.btn_confirm:// 提交填写的信息
				if (checkVereistContent()) {// 申请理由和连接物品、图片是否已填或选
					SwapGoodsApplyforActivity.this.asyncUpload();
				}
				break;
			case R.id.iv_addPic:
				// modiryPicPosition is not changed here, so onActivityResult writes the result
				// into the slot last picked in the grid, or slot 0 at first.
				picSelectPopupWindow = new PicSelectPopupWindow(this,
						noScrollgridview, mPicFilterWidth, mPicFilterHeight);
				break;
			}
		}
	}

	// 封装参数
	private void swapGoodsEditRequest() {
		// Called from the upload thread after every picture has uploaded; it combines the ticked
		// rows with mMerchPicIDs into the exchange request.
		SwapOrderApply swapOrderApply = new SwapOrderApply();
		String applyforReason = et_applyforReason.getText().toString().trim();
		swapOrderApply.cstmNo = StampApplication.appCstmMsg.cstmNo;
		swapOrderApply.applyReason = applyforReason;
		swapOrderApply.linkOrderNo = orderNo;
		// A retried submit builds the lists again from the ticked rows.
		merchNumList.clear();
		linkMerchIDList.clear();
		for (int i = 0; i < ll_busi_norms.getChildCount(); i++) {
			View childView = ll_busi_norms.getChildAt(i);
			// 判断是否有选中连接的邮票
			ImageView iv_selectBox = (ImageView) childView
					.findViewById(R.id.iv_selectBox);
			if (iv_selectBox.getTag() != null
					&& iv_selectBox.getTag().equals("select")) {
				TextView tv_number = (TextView) childView
						.findViewById(R.id.tv_number);
				TextView tv_busi_name = (TextView) childView
						.findViewById(R.id.tv_busi_name);
				// The tv_number tag holds this row's own quantity and the tv_busi_name tag holds
				// the item ID; both are set in parseResultJson.
				merchNumList.add(tv_number.getTag().toString());
				linkMerchIDList.add(tv_busi_name.getTag().toString());
			}
		}
		// The item count is the number of ticked rows; for example, three rows with two ticked
		// send "2" along with two quantities and two IDs.
		swapOrderApply.applyMerchNum = String.valueOf(merchNumList.size());
		swapOrderApply.merchNums = merchNumList;
		swapOrderApply.linkMerchIDs = linkMerchIDList;
		swapOrderApply.applyPicNum = String.valueOf(applyPicNum);
		// The picture count sent is the number of IDs the server returned.
		swapOrderApply.applyPicNum = String.valueOf(mMerchPicIDs.size());
		swapOrderApply.merchPicIDs = mMerchPicIDs;

		LinkedHashMap<String, Object> body = BusinessExchangeGoodsRequest
				.requestJY0046(swapOrderApply);
		// 封装参数
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0046;
		TranStampCall.callMsgReturn(rp, false);
	}

	/**
	 * 异步上传文件
	 */
	private void asyncUpload() {
		if (isFun) {
			// A fresh list for each attempt, so a retry does not resend IDs left over from a
			// failed run.
			mMerchPicIDs = new ArrayList<String>();
			LoadingDialog
					.showPopupWindow(StampApplication.stampApp
							.getString(R.string.dialog_loading_name),
							SwapGoodsApplyforActivity.this);
			taskThread = new Thread() {

				@Override
				public void run() {
					// This worker thread gets its own Looper so calls made from it that need one,
					// such as showing a toast, can run off the UI thread. It is quit at the end, so
					// the thread ends once the upload is done.
					Looper.prepare();
					isFun = false;
					isUploadPic = false;
					// Copies the filled slots in slot order and skips the "default" ones; for
					// example, slots [a, default, b, c, default] give [a, b, c].
					mDrrPaths.clear();
					for (int i = 0; i < MAX_UPLOAD_COUNT; i++) {
						if (!Bimp.drrPaths.get(i).equals("default")) {
							mDrrPaths.add(Bimp.drrPaths.get(i));
						}
					}
					// Blocks this thread until the chain ends; the submit check requires at least
					// three pictures, so index 0 exists.
					uploadPic(0);

					if (isUploadPic) {
						swapGoodsEditRequest();
					} else {
						CustomToast.showToast(SwapGoodsApplyforActivity.this,
								getString(R.string.swapgoods_upload_fail_name));
						LoadingDialog.hidePopupWindow(mHandler);
					}
					// Submit is allowed again whether the upload worked or not.
					isFun = true;
					if (taskThread != null) {
						taskThread = null;
					}
					Looper.myLooper().quitSafely();
					Looper.loop();

				}
			};
			taskThread.start();
		}
	}

	int modiryPicPosition = 0;
	public List<String> mDrrPaths = new ArrayList<String>();

	@SuppressLint("NewApi")
	private void uploadPic(int position) {
		String path = mDrrPaths.get(position);
		File uploadFile = new File(path);

		if (uploadFile.exists()) {
			// The cached bitmap sits at the same index in Bimp.bmp as its path does in
			// Bimp.drrPaths.
			Bitmap compBitmap = Bimp.bmp.get(Bimp.drrPaths.indexOf(path));
			if (compBitmap == null || compBitmap.isRecycled()) {// 缓存中无可用图片时从文件解码
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// inJustDecodeBounds is switched back off before the decode, so the file is fully
				// decoded at one third of its width and height.
				opts.inSampleSize = 3;
				opts.inJustDecodeBounds = false;
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				compBitmap = BitmapFactory.decodeFile(path, opts);

			}
			// The picture travels as Base64 text, and the MD5 is taken over that text rather than
			// over the raw bytes.
			String encodePicData = Base64.encode(BitmapSlice
					.bitmap2Bytes(compBitmap));
			String md5 = MD5.Md5(encodePicData);
			LinkedHashMap<String, Object> body = new LinkedHashMap<String, Object>();
			LinkedHashMap<String, Object> requestHeadPara = new LinkedHashMap<String, Object>();
			requestHeadPara.put("appId", AppUtils.getAppName());
			requestHeadPara.put("fileName", uploadFile.getName());
			requestHeadPara.put("fileSize", uploadFile.length());
			requestHeadPara.put("fileType", "01");
			requestHeadPara.put("md5", md5);
			requestHeadPara.put("uploadPath", "");
			body.put("requestHeadPara", requestHeadPara);
			body.put("requestFileData", encodePicData);

			Gson gson = new Gson();
			String picJson = gson.toJson(body);
			MsgReturn msgReturn;
			try {
				// Any exception ends the chain as a failure, and the remaining pictures are not
				// sent.
				msgReturn = ServiceInvoker.fileUp("POST", picJson);
			} catch (Exception e) {
				e.printStackTrace();
				isUploadPic = false;
				return;
			}

			// 获得参数池中的错误码
			ErrorMsg errorMsg = msgReturn.errorMsg;
			// Only error code 0000 counts as success; the reply's imageId is then added to the
			// collected IDs.
			if (errorMsg != null && errorMsg.errorCode.equals("0000")) {
				String imageId = msgReturn.map.get("imageId").toString();
				mMerchPicIDs.add(imageId);
				isUploadPic = true;
			} else {
				isUploadPic = false;
			}

			// On success the next path is uploaded by recursion, so pictures go out one at a time
			// in order; after the last one the loading dialog is hidden.
			if (isUploadPic) {
				if (mDrrPaths.size() > position + 1) {
					uploadPic(position + 1);
				} else {
					LoadingDialog.hidePopupWindow(mHandler);
				}
			} else {
				isUploadPic = false;
			}
		} else {
			// A path whose file no longer exists counts as a failed upload.
			isUploadPic = false;

		}

	}

	// 校验是否选中商品、申请理由是否为空及图片数量
	private boolean checkVereistContent() {
		boolean isAllChecked = true;
		int count = 0;
		// count ends as the number of empty slots out of five.
		for (int i = 0; i < MAX_UPLOAD_COUNT; i++) {
			if (Bimp.drrPaths.get(i).equals("default")) {
				count++;
			}
		}
		String applyforReason = et_applyforReason.getText().toString().trim();
		ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		String hintString = "";
		boolean isSelect = false;

		int childCount = ll_busi_norms.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = ll_busi_norms.getChildAt(i);
			View iv_selectBox = childView.findViewById(R.id.iv_selectBox);

			if (iv_selectBox.getTag().equals("select")) {
				isSelect = true;
			}
		}
		// The checks run in order (an item ticked, then a reason, then at least three pictures),
		// and only the first failure is shown.
		if (!isSelect) {
			isAllChecked = false;
			errorMsg.errorCode = "0001";
			hintString = getString(R.string.swapgoods_chose_name);

		} else if (TextUtils.isEmpty(applyforReason)) {
			isAllChecked = false;
			errorMsg.errorCode = "0001";
			hintString = getString(R.string.order_applyfor_name).replaceAll(
					"\\:", ""); // 去掉冒号
		} else if (count > 2) {
			isAllChecked = false;
			errorMsg.errorCode = "0068";
		}
		if (!isAllChecked) {
			ErrorMsgChangeShow
					.showToastUniteTip(this, errorMsg, hintString, "");
		}
		return isAllChecked;
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Posted to the UI thread because both branches touch views or start activities.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.hidePopupWindow(mHandler);
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (requestCode.equals(TranNumber.JY0041)) { // 查询订单
					parseResultJson(returnBody);
				} else if (requestCode.equals(TranNumber.JY0046)) { // 提交申请返回
					// The shared picture slots are cleared before leaving, so the next screen that
					// uses Bimp starts empty.
					Bimp.clearBitmap();
					Bimp.drrPaths.clear();
					CustomToast.showToast(SwapGoodsApplyforActivity.this,
							"换货申请成功");
					AppManager.getInstance().retainActivity();
					AppManager.getInstance().killActivity(
							SwapGoodsApplyforActivity.this);
					openActivity(SwapGoodsActivity.class);
				}
			}
		});
	}

	private void parseResultJson(JSONObject result) {
		// merchListNum sets how many rows are built; the opt calls give "" or 0 for an index past
		// an array's end, so a short array yields blank values rather than an exception.
		int merchListNum = result.optInt("merchListNum", 0);
		merchIDs = result.optJSONArray("merchID");
		merchPicIDs = result.optJSONArray("merchPicID");
		merchNames = result.optJSONArray("merchName");
		normsTypes = result.optJSONArray("normsType");
		normsPrices = result.optJSONArray("normsPrice");
		merchNums = result.optJSONArray("merchNum");

		// 保存 售后产品信息数据
		merchPicIDList = new ArrayList<String>();
		merchNameList = new ArrayList<String>();
		normsTypeList = new ArrayList<String>();
		normsPriceList = new ArrayList<String>();
		// merchNumList and linkMerchIDList start empty here and are filled again from the ticked
		// rows each time the request is built.
		merchNumList = new ArrayList<String>();
		linkMerchIDList = new ArrayList<String>();
		int sumMerchNum = 0;
		// 计算总数
		for (int i = 0; i < merchListNum; i++) {
			int merchNum = merchNums.optInt(i, 0);
			sumMerchNum += merchNum;
		}

		for (int i = 0; i < merchListNum; i++) {
			View childView = getLayoutInflater().inflate(
					R.layout.busi_norms_item, null);
			ImageView iv_selectBox = (ImageView) childView
					.findViewById(R.id.iv_selectBox);
			iv_selectBox.setVisibility(View.VISIBLE);
			SelectOnClickListener selectOnClickListener = new SelectOnClickListener(
					i);
			iv_selectBox.setOnClickListener(selectOnClickListener);
			// Every row starts ticked; SelectOnClickListener switches the tag between select and
			// normal, and both the check and the request read that tag.
			iv_selectBox.setTag("select");
			iv_selectBox.setImageResource(R.drawable.icon_receipt_box_select);
			TextView tv_busi_name = (TextView) childView
					.findViewById(R.id.tv_busi_name);
			TextView tv_busi_price = (TextView) childView
					.findViewById(R.id.tv_busi_price);
			// The price is stored in the row but kept hidden.
			tv_busi_price.setVisibility(View.GONE);
			tv_busi_price.setText(normsPrices.optString(i));
			TextView tv_number = (TextView) childView
					.findViewById(R.id.tv_number);

			tv_busi_name.setText(merchNames.optString(i));
			// Each row shows and stores its own quantity, e.g. merchNum values [2, 3] give "2件"
			// and "3件".
			tv_number.setText(merchNums.optInt(i, 0) + "件");
			// The tv_number tag holds the quantity as an Integer; the request turns it back into
			// text with toString.
			tv_number.setTag(merchNums.optInt(i, 0));
			tv_busi_name.setTag(merchIDs.optString(i));
			ll_busi_norms.addView(childView);
		}
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		LoadingDialog.hidePopupWindow(mHandler);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only request code 0062 with click type 3 acts, and it re-runs the whole upload
				// and submit.
				if (requestCode.equals("0062")) {
					if (clickType.equals("3")) {
						SwapGoodsApplyforActivity.this.asyncUpload();
					} else if (clickType.equals("2")) {

					}

				}
			}
		});
	}

	/**
	 * 加载点击“添加图片”
	 */
	private void initPicGridView() {
		Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_camera);
		// Five placeholder slots, each holding the camera icon bitmap and the path "default",
		// which the check and the upload treat as empty.
		for (int i = 0; i < MAX_UPLOAD_COUNT; i++) {
			Bimp.bmp.add(bitmapLogo);
			Bimp.drrPaths.add("default");
		}
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picGridAdapter = new PicGridAdapter(this);
		noScrollgridview.setAdapter(picGridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				picSelectPopupWindow = new PicSelectPopupWindow(
						SwapGoodsApplyforActivity.this, noScrollgridview,
						mPicFilterWidth, mPicFilterHeight);
				picSelectPopupWindow.isGXH = true;
				// Records which slot the chosen picture will replace; onActivityResult reads this
				// field.
				modiryPicPosition = position;
				picSelectPopupWindow.modiryPicPosition = position;
				picSelectPopupWindow.path = "";
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 打开照相的结果
		switch (requestCode) {
		case 0:// Camera
			// Request code 0 is handled as the camera result: the photo saved as image.JPEG under
			// FileUtils.SDPATH goes to GxhClipActivity for a 400 by 400 crop, whose result comes
			// back with request code 1.
			if (modiryPicPosition != -1) {
				try {
					File filePath = new File(FileUtils.SDPATH, "image.JPEG");
					if (filePath.exists()) {
						Intent intent = new Intent(
								SwapGoodsApplyforActivity.this,
								GxhClipActivity.class);
						intent.putExtra("path", filePath.getAbsolutePath());
						intent.putExtra("clipWidth", mPicFilterWidth);
						intent.putExtra("clipHeight", mPicFilterHeight);
						startActivityForResult(intent, 1);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (data != null && data.getExtras() != null
					&& modiryPicPosition != -1) {
				try {
					// The cropped bitmap is saved under a millisecond timestamp name and then
					// replaces the slot at the same index in both parallel lists, which keeps each
					// path matched to its bitmap.
					Bitmap bmp = (Bitmap) data.getExtras().get("data");
					String filePath = String.valueOf(System
							.currentTimeMillis());
					String savePath = FileUtils.saveBitmap(bmp, filePath);
					// If saving gave no path, the slot stays unchanged.
					if (!TextUtils.isEmpty(savePath)) {
						Bimp.drrPaths.remove(modiryPicPosition);
						Bimp.drrPaths.add(modiryPicPosition, savePath);
						Bimp.bmp.remove(modiryPicPosition);
						Bimp.bmp.add(modiryPicPosition, bmp);
					}
					if (picGridAdapter != null) {
						picGridAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared bitmaps when this screen is destroyed.
		Bimp.clearBitmap();
	}

	/**
	 * Select Listener
	 */
	private class SelectOnClickListener implements View.OnClickListener {
		int position;

		public SelectOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ImageView iv_selectBox = (ImageView) v;
			if ("normal".equals(iv_selectBox.getTag())) {
				iv_selectBox.setTag("select");
				iv_selectBox
						.setImageResource(R.drawable.icon_receipt_box_select);
			} else {
				iv_selectBox.setTag("normal");
				iv_selectBox
						.setImageResource(R.drawable.icon_receipt_box_normal);
			}
		}
	}

}
