/*
 * Shows a product template with editable photo slots, lets the user fill the slots, pick optional
 * extra items and two dictionary options, and then either adds the result to the cart or submits a
 * modified record. Startup is a chain: onCreate sends JY0052, and JY0049 is sent 300 ms after that
 * reply is parsed, because parseResultJson0049 reads merchFlag, isEt0052, mSelMerchID and the
 * saved record that parseResultJson0052 sets. Slot state lives in the static Bimp.drrPaths and
 * Bimp.bmp lists, kept index-aligned with mContentIds. Uploads run on a worker thread through the
 * recursive uploadPic and report back with mhHandler messages 0, 1 and 2. Server replies arrive in
 * successCallBack and errorCallBack, which dispatch on the transaction name.
 */
package com.ixradex.stampstore.ui.gxh;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.ixradex.stampstore.img.GXHPicGridAdapter;
import com.ixradex.stampstore.img.NoScrollGridView;
import com.ixradex.stampstore.img.PicSelectPopupWindow;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.model.IndividuationModify;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.ShoppingUnionCheck;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessIndividuationGoodsRequest;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.utils.BitmapSlice;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.CYTextUtils;
import com.ixradex.stampstore.utils.mbutils.MD5;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.CustomToast;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.ProtocolDialog;
import com.ixradex.stampstore.view.TasksCompletedView;
import com.ixradex.stampstore.view.WheelView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * 模版详情
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GxhCustomizationActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_modelPic;
	private TextView tv_modelName, tv_modelNumber, tv_modelPrice, tv_goodsShape,
			tv_xingZuo, tv_shengXiao, tv_iset, tv_picHintText, tv_wxtsContent,tv_authorizer,tv_authorizer_idcard,tv_Protocol;
	private TextView tv_put_shoppingcart,tv_modifyModel;
	private ImageView iv_isAuthorizer,iv_isCustomizationProtocol,iv_gxh_right;
	/**
	 * Circular progress for the template download; its total is fixed at 100 here and in
	 * initModel, and mhHandler messages 0 and 1 hide it again.
	 */
	private TasksCompletedView tasksCompletedView;
	public ScrollView sv_gxh;
	private LinearLayout ll_goodsShape,ll_isAuthorizer;
	private NoScrollGridView noScrollgridview;
	private PicSelectPopupWindow picSelectPopupWindow;
	/**
	 * Built in parseResultJson0049 from the extra item IDs, their flags and the gxhSaleRule
	 * string; it supplies the default selection (getStrDefMerchID) and the required IDs
	 * (getStrReqMerchID) that the dialog locks and asyncUpload sends.
	 */
	private CSaleRuleInfo mCSaleRuleInfo;

	/** 票品编号的数据传递 */
	private String merchID;

	/** 预约单号的数据传递 */
	private String prepNumber;

	/** 预约数量的数据传递 */
	private int merchNum;

	/** 现价的数据传递 */
	private float merchPrice;
	
	/** 业务编号的数据传递 */
	private String busiNo;
	
	/**
	 * Read from the launch extras; when it equals "1", pressing modify with nothing changed only
	 * closes this screen, while any other value also switches MainActivity to tab 1.
	 */
	private String JumpFlag;
	
	/**
	 * Set from JY0049; "0" turns on the need/no-need choice and both wheels in the dialog, any
	 * other value hides them.
	 */
	private String is_et;
	
	/**
	 * One map per extra item from JY0049 with keys affMerchID, affMerchPrice, affMerchName and
	 * gxhBiaozhi; rows are added to ll_yzOrjk in this order, so dialog row i maps to entry i.
	 */
	private ArrayList<HashMap<String, String>> affMerchList;
	/**
	 * Selected extra item IDs; starts empty so loops over it do nothing until parseResultJson0052
	 * or parseResultJson0049 replaces it.
	 */
	private String[] mSelMerchID = new String[0];
	
	/*模版ID*/
	private String mTemplateId;
	
	/*模版高度*/
	private int mTemplateHeight;
	
	/*模版宽度度*/
	private int mTemplateWidth;
	
	/*屏幕显示模版高度*/
	private float realityHeight;
	
	/*屏幕显示模版宽度*/
	private float realityWidth;
	
	/*模版宽度缩放比率*/
	public float scaleW;
	
	/*模版高度缩放比率*/
	public float scaleH;
	
	/*可修改图片填充的宽度*/
	JSONArray mContentWidths;
	
	/*可修改图片填充的高度*/
	JSONArray mContentHeights;
	
	/*图片数量*/
	int mContentIdNum;
	
	/*图片ID*/
	JSONArray mContentIds;
	
	/*图片类型*/
	JSONArray mContentTypes;
	
	JSONArray mContentNotices;
	
	JSONArray mContentDirNames;
	
	/*文字数量*/
	int mItemNum;
	
	/*文字ID*/
	JSONArray mItemIds;
	
	/*文字类型*/
	JSONArray mItemTypes;
	
	/*可修改文字填充的起始点X坐标*/
	JSONArray mItemXs;
	
	/*可修改文字填充的起始点Y坐标*/
	JSONArray mItemYs;
	
	/*文字关联的图片ID*/
	JSONArray mLinkcontenteIds;
	
	/**
	 * Template bitmap scaled to realityWidth by realityHeight; slot photos are drawn onto it and
	 * iv_modelPic shows it.
	 */
	private Bitmap zoomImg;
	/**
	 * Second scaling of the same template that is never drawn on, so onActivityResult can start
	 * again from the bare template instead of painting over earlier photos.
	 */
	private Bitmap zoomImg2;
	
	/*模版比例*/
	private float mZoomRate;
	
	/** gridView中，显示图片的Adapter */
	private GXHPicGridAdapter picGridAdapter;
	
	/** 初始模版图片，internetPicURL*/
	private String mInitInterPicURL;
	
	/** 初始模版图片，edPicURL*/
	private String mInitEtPicURL;
	
	/**
	 * One flag per extra item, from gxhBiaozhi in JY0052 or JY0049; allocated once at the length
	 * of the first array seen and then filled index by index.
	 */
	private String[] mGxhBiaozhi;
	
	/**
	 * isEt from JY0052; stays -1 when that reply has no records, and is then used as the ISET
	 * dictionary code "-1".
	 */
	private int isEt0052 = -1;
	
	/** 0052返回的个性化图片信息 */
	private IndividuationModify mIndividuationModify;
	
	/** 修改模版时待提交的图片信息 */
	private IndividuationModify mIndividuationModify2;
	
	/**
	 * Set in parseResultJson0052; the modify button compares it with mIndividuationModify2,
	 * together with isModify, to decide whether to upload.
	 */
	private IndividuationModify mIndividuationModifyOld;
	
	/**
	 * Thumbnail addresses per saved record, indexed like mIndividuationModify.contentIds; read by
	 * the delayed grid load in initPicGridView.
	 */
	private JSONArray mModifyInterPicURL1s;
	
	/**
	 * Original picture addresses per saved record, with the same indexing as mModifyInterPicURL1s.
	 */
	private JSONArray mModifyOriginals;
	
	/**
	 * "0" when JY0052 reports no selected extra items, "1" otherwise; parseResultJson0049 uses it
	 * to choose between editable defaults and a fixed, already chosen set.
	 */
	public String merchFlag = "0";
	

	/**
	 * From the launch extras; when merchFlag is "1", a value of "1" here hides both action
	 * buttons.
	 */
	private String mainFlag = "0";
	/**
	 * Overlay built by onStyleShapeTypeSelectDialog; it stays non-null after the overlay is
	 * removed, and once it exists asyncUpload reads the checked rows from it instead of using
	 * mSelMerchID.
	 */
	private View mView = null;
	private WindowManager mWindowManager = null;
	/**
	 * Indexes into xzInfoCommonItems and sxInfoCommonItems; -1 means nothing chosen, and the
	 * dialog's confirm turns -1 into 0.
	 */
	private int mXzPosition = -1;
	private int mSxPosition = -1;
	/**
	 * Either "1" or "0"; sent as isEt and used as the ISET dictionary code for the tv_iset label.
	 */
	private String mSelectISET = "1";
	/**
	 * Names shown by the two wheels, index-aligned with xzInfoCommonItems and sxInfoCommonItems.
	 */
	String[] xzItems = null;
	String[] sxItems = null;
	
	private ArrayList<CommonItem> xzInfoCommonItems;
	private ArrayList<CommonItem> sxInfoCommonItems;
	
	/**
	 * Grid slot tapped last; onActivityResult writes the cropped photo into this slot and returns
	 * early while it is -1.
	 */
	int modiryPicPosition = 0;
	
	/** 防止用户多次点击购买Button */
	private boolean isFun = true;
	
	/** 上传照片的线程 */
	private Thread taskThread = null;
	
	/**
	 * The need/no-need options of the overlay; on confirm their "select"/"normal" tags decide
	 * whether JY0063 is sent.
	 */
	private TextView tv_need,tv_noNeed;
	
	/** 照片的原路劲（判断需要重新上传几张照片的唯一标识 */
	final String OLDPATH = "oldPath";
	
	/** 需要上传的照片路径，格式为“路径^位置” */
	public List<String> mModifyDrrPaths = new ArrayList<String>();
	
	/*立即购买*/
	private String buyType = "1";
	
	/** 是否更换过照片 */
	boolean isModify = false;
	
	/**
	 * String constants compared with equals against the flags and buyType throughout.
	 */
	public String mZore = "0";
	String mOne = "1";
	String mTwo = "2";
	
	/** 用于发送消息 */
	public Handler mhHandler = new Handler() {
		// Runs on the main thread, because the Handler is created with the activity. what 0
		// reports an upload failure, 1 ends loading and shows root_view, and 2 finishes a modify
		// and returns to tab 1. For 0 and 1 the progress view and loading popup stay up while
		// TranStampCall still has a request running.
		@Override
		public void handleMessage(Message msg) {
			// 如果加载失败
			if (msg.what == 0) {
				if (!TranStampCall.isRunning()) {
					tasksCompletedView.setVisibility(View.GONE);
					LoadingDialog.hidePopupWindow(mHandler);
					CustomToast.showToast(GxhCustomizationActivity.this,getString(R.string.swapgoods_upload_fail_name));
				}
			}else if(msg.what == 1){
				
				if (!TranStampCall.isRunning()) {
					tasksCompletedView.setVisibility(View.GONE);
					LoadingDialog.hidePopupWindow(mHandler);
				}
				
				findViewById(R.id.root_view).setVisibility(View.VISIBLE);
			}else if (msg.what == 2) {
				LoadingDialog.hidePopupWindow(mHandler);
				// Closing is posted 100 ms later; the toast below is requested first.
				mhHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

							AppManager.getInstance().retainActivity();
							AppManager.getInstance().killActivity(GxhCustomizationActivity.this);
							MainActivity.mainActivity.selectTab(1);
					}
				}, 100);

				CustomToast.showToast(GxhCustomizationActivity.this,"模版修改成功.");
			}
		}
	};
	
	/**
	 * False after the template picture failed to load; the checkbox rows and the photo grid ignore
	 * taps until a load succeeds.
	 */
	private boolean modelPicIsSuccess = true;
	
	/**
	 * Outcome of the uploadPic chain, written on the worker thread and read by asyncUpload once
	 * uploadPic(0) returns.
	 */
	boolean isUploadPic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StampApplication.isRunning = false;
		setContentView(R.layout.activity_gxhbusidetails);
		
		// This is the no-argument override below, which binds the views and disables the action
		// buttons through initModel before any data arrives.
		findViewById();

		// initView must run before the JY0052 reply is parsed, since parseResultJson0052 searches
		// the XZINFO and SXINFO lists that it builds.
		initView();
		// Starts the JY0052-then-JY0049 chain that successCallBack continues.
		gxhCustomizationInfoQuery();
	}

	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);

		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.gxh_modeltitle_name));

		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		
		sv_gxh = (ScrollView)findViewById(R.id.sv_gxh);
		
		tv_iset = (TextView) findViewById(R.id.tv_iset);
		tv_modelName = (TextView) findViewById(R.id.tv_modelName);
		tv_modelNumber = (TextView) findViewById(R.id.tv_modelNumber);
		tv_modelPrice = (TextView) findViewById(R.id.tv_modelPrice);
		tv_goodsShape = (TextView) findViewById(R.id.tv_goodsShape);
		tv_xingZuo = (TextView) findViewById(R.id.tv_xingZuo);
		tv_shengXiao = (TextView) findViewById(R.id.tv_shengXiao);
		tv_wxtsContent = (TextView) findViewById(R.id.tv_wxtsContent);
		tv_picHintText = (TextView) findViewById(R.id.tv_picHintText);
		tv_authorizer = (TextView) findViewById(R.id.tv_authorizer);
		tv_authorizer_idcard = (TextView)findViewById(R.id.tv_authorizer_idcard);
		tv_Protocol = (TextView)findViewById(R.id.tv_Protocol);
		ll_goodsShape = (LinearLayout)findViewById(R.id.ll_goodsShape);
		ll_isAuthorizer = (LinearLayout)findViewById(R.id.ll_isAuthorizer);
		noScrollgridview = (NoScrollGridView) findViewById(R.id.gv_pics);
		iv_isCustomizationProtocol = (ImageView)findViewById(R.id.iv_isCustomizationProtocol);
		iv_gxh_right = (ImageView)findViewById(R.id.iv_gxh_right);
		iv_isAuthorizer = (ImageView)findViewById(R.id.iv_isAuthorizer);
		iv_modelPic = (ImageView)findViewById(R.id.iv_modelPic);
		tasksCompletedView = (TasksCompletedView) findViewById(R.id.tasks_view);
		tasksCompletedView.setTotalProgress(100);
		tasksCompletedView.setProgress(0);
		tv_put_shoppingcart = (TextView) findViewById(R.id.tv_put_shoppingcart);
		tv_modifyModel = (TextView) findViewById(R.id.tv_modifyModel);
		// Leaves both action buttons disabled; reloadModelPic or isAllSelector enables them again.
		initModel();
		
		// ll_goodsShape gets this listener here; parseResultJson0049 removes it again when
		// merchFlag is "1".
		ivBack.setOnClickListener(this);
		ll_goodsShape.setOnClickListener(this);
		ll_isAuthorizer.setOnClickListener(this);
		iv_isCustomizationProtocol.setOnClickListener(this);
		tv_Protocol.setOnClickListener(this);
		tv_put_shoppingcart.setOnClickListener(this);
		tv_modifyModel.setOnClickListener(this);
	}
	
	/**正在加载模版中显示...等字眼。。。*/
	public void initModel() {
		// Called at start and before each JY0063 query, so the buttons stay disabled until
		// reloadModelPic receives the new picture.
		tv_put_shoppingcart.setBackgroundResource(R.drawable.bt_nobgd);
		tv_modifyModel.setBackgroundResource(R.drawable.bt_nobgd);
		tv_picHintText.setText(getString(R.string.gxh_loading_model_name));
		iv_modelPic.setImageResource(R.color.transparent99);
		tasksCompletedView.setTotalProgress(100);
		tasksCompletedView.setProgress(0);
		tv_put_shoppingcart.setEnabled(false);
		tv_modifyModel.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Every tap is ignored while a TranStampCall request is in progress.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.tv_put_shoppingcart:// 加入购物车
				// Only the cart path checks that every slot has a photo. buyType must be set
				// before asyncUpload, which reads it on its worker thread.
				if (checkVereistContent()) {
					this.buyType = mOne;
					asyncUpload();
				}
				break;
			case R.id.ll_goodsShape:
				onStyleShapeTypeSelectDialog(mSelectISET, mXzPosition, mSxPosition);
				break;
			case R.id.ll_isAuthorizer:
				// The tag string is the checkbox state; parseResultJson0049 first sets both tags
				// to "select".
				if (modelPicIsSuccess) {
					
					if (iv_isAuthorizer.getTag().equals("select")) {
						iv_isAuthorizer.setImageResource(R.drawable.icon_box_normal);
						iv_isAuthorizer.setTag("normal");
					}else {
						iv_isAuthorizer.setImageResource(R.drawable.icon_box_select);
						iv_isAuthorizer.setTag("select");
					}

					isAllSelector();
				}
				
				break;
			case R.id.iv_isCustomizationProtocol:
				if (modelPicIsSuccess) {
				
					if (iv_isCustomizationProtocol.getTag().equals("select")) {
						iv_isCustomizationProtocol.setImageResource(R.drawable.icon_receipt_box_normal);
						iv_isCustomizationProtocol.setTag("normal");
					}else {
						iv_isCustomizationProtocol.setImageResource(R.drawable.icon_receipt_box_select);
						iv_isCustomizationProtocol.setTag("select");
					}

					isAllSelector();
				}
				
				break;
			case R.id.tv_Protocol:
				ProtocolDialog.showProtocol();
				break;
			case R.id.tv_modifyModel:
				
				// Uploads when a photo was replaced (isModify) or the pending record differs from
				// mIndividuationModifyOld; otherwise it just leaves, closing only this screen when
				// JumpFlag is "1".
				if (!mIndividuationModifyOld.equals(mIndividuationModify2) || isModify) {
					this.buyType = mTwo;
					asyncUpload();
				} else {
					if (mOne.equals(JumpFlag)) {
						LoadingDialog.hidePopupWindow(mHandler);
						mhHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppManager.getInstance().killActivity(GxhCustomizationActivity.this);
							}
						}, 100);
					} else {
						LoadingDialog.hidePopupWindow(mHandler);
						mhHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppManager.getInstance().retainActivity();
								AppManager.getInstance().killActivity(GxhCustomizationActivity.this);
								MainActivity.mainActivity.selectTab(1);
							}
						}, 100);
						
					}
				}
				
				break;
			case R.id.iv_public_left:// 返回
				// The back icon is the usual way out, since onKeyDown consumes the back key;
				// result code 1 goes to the caller.
				setResult(1);
				AppManager.getInstance().killActivity(this);
				break;
			}
		}
	}
	
	/**是否都是提交的状态*/
	private void isAllSelector(){
		// Both agreement boxes must be ticked. If either is unticked, both action buttons are
		// disabled; for example, authoriser "select" with protocol "normal" gives disabled
		// buttons.
		boolean isAllSelector = false;
		
		if (iv_isAuthorizer.getTag().equals("select") == true&&iv_isCustomizationProtocol.getTag().equals("select") == true) {
			isAllSelector = true;
			tv_put_shoppingcart.setBackgroundResource(R.drawable.login_next_btn);
			tv_modifyModel.setBackgroundResource(R.drawable.login_next_btn);
		}else {
			isAllSelector = false;
			tv_put_shoppingcart.setBackgroundResource(R.drawable.bt_nobgd);
			tv_modifyModel.setBackgroundResource(R.drawable.bt_nobgd);
		}
		
		tv_put_shoppingcart.setEnabled(isAllSelector);
		tv_modifyModel.setEnabled(isAllSelector);
		
	}

	@Override
	protected void initView() {
		// Missing string keys read as null and missing int or float keys as 0.
		Bundle bundle = getIntent().getExtras();
		JumpFlag = bundle.getString("JumpFlag");
		merchID = bundle.getString("merchID");
		prepNumber = bundle.getString("prepNumber");
		merchNum = bundle.getInt("merchNum");
		merchPrice = bundle.getFloat("merchPrice");
		busiNo = bundle.getString("busiNo");
		mainFlag = bundle.getString("mainFlag");
		
		// merchNum is also the multiplier for every price shown in tv_modelPrice.
		tv_modelNumber.setText(merchNum + "件");
		
		// The XZINFO and SXINFO dictionary rows become CommonItem lists plus parallel name arrays;
		// a list index is what mXzPosition and mSxPosition store.
		List<Map<String, String>> XZINFOList = DataDictionaryUtil
				.queryPM_ARRAYSERVICE(this, "XZINFO");
		
		List<Map<String, String>> SXINFOList = DataDictionaryUtil
				.queryPM_ARRAYSERVICE(this, "SXINFO");
		xzInfoCommonItems = new ArrayList<CommonItem>();
		xzItems = new String[XZINFOList.size()];
		for (int i = 0; i < XZINFOList.size(); i++) {
			Map<String, String> map = XZINFOList.get(i);
			CommonItem item = new CommonItem();
			item.setName(map.get("SERVICENAME"));
			item.setPcode(map.get("SERVICECODE"));
			xzInfoCommonItems.add(item);
			xzItems[i] = map.get("SERVICENAME");
		}
		
		sxInfoCommonItems = new ArrayList<CommonItem>();
		sxItems = new String[SXINFOList.size()];
		for (int i = 0; i < SXINFOList.size(); i++) {
			Map<String, String> map = SXINFOList.get(i);
			CommonItem item = new CommonItem();
			item.setName(map.get("SERVICENAME"));
			item.setPcode(map.get("SERVICECODE"));
			sxInfoCommonItems.add(item);
			sxItems[i] = map.get("SERVICENAME");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键，不让其退出此Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the screen is left only through the back
			// icon or the flows that kill it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 定制模版查询 */
	private void gxhCustomizationModelQuery() {
			
		// JY0049 returns the template layout, slots, text items, extra items and prices;
		// parseResultJson0049 handles the reply.
		LinkedHashMap<String, Object> body = BusinessIndividuationGoodsRequest
				.requestJY0049(merchID);
		
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0049;
		
		TranStampCall.callMsgReturn(rp, false);
	}
	
	/** 定制个性化模板查询 */
	private void gxhCustomizationInfoQuery() {
		// JY0052 returns the saved record for this customer, merchID and prepNumber. It is the
		// first request, and its reply triggers JY0049.
		LinkedHashMap<String, Object> body = BusinessIndividuationGoodsRequest.requestJY0052(
				StampApplication.appCstmMsg.cstmNo, merchID, prepNumber);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0052;
		
		TranStampCall.callMsgReturn(rp, true);
	}
	
	/** 去掉“default” */
	private ArrayList<String> dislodgeDufault(ArrayList<String> arrayList) {
		// Removes "default" entries in place and returns the same list. Removal shifts later items
		// left, so an entry right after a removed one is not visited in the same pass; the caller
		// repeats the pass.
		String default_str = "default";

		for (int i = 0; i < arrayList.size(); i++) {
			String string = arrayList.get(i);
			if (string.equals(default_str)) {
				arrayList.remove(i);
			}
		}
		return arrayList;
	}

	/** 个性化商品上传 */
	public void gxhModelModify() {
		
		// Sends only the replaced slots. mIndividuationModify2 holds "default" in every slot that
		// was not uploaded, so a copy is stripped of those before the request.
		IndividuationModify mIndividuationModify3 = new IndividuationModify();
		int recordNum = Integer.parseInt(mIndividuationModify2.recordNum);
		
		mIndividuationModify3.cstmNo = StampApplication.appCstmMsg.cstmNo;
		mIndividuationModify3.merchID = merchID;
		mIndividuationModify3.templateId = mTemplateId;
		mIndividuationModify3.recordNum = mIndividuationModify2.recordNum;
		
		// New lists are filled by copying, so stripping the copy leaves the placeholders in
		// mIndividuationModify2 untouched.
		mIndividuationModify3.contentIds = new ArrayList<String>();
		mIndividuationModify3.originals = new ArrayList<String>();
		mIndividuationModify3.types = new ArrayList<String>();
		mIndividuationModify3.imageIDs = new ArrayList<String>();
		
		mIndividuationModify3.contentIds.addAll(mIndividuationModify2.contentIds);
		mIndividuationModify3.originals.addAll(mIndividuationModify2.originals);
		mIndividuationModify3.types.addAll(mIndividuationModify2.types);
		mIndividuationModify3.imageIDs.addAll(mIndividuationModify2.imageIDs);
		
		// Each pass removes at least one "default" while any remain, so recordNum passes clear
		// them all. For example, [default, default, id] becomes [default, id] after pass one and
		// [id] after pass two.
		for (int i = 0; i < recordNum; i++) {
			dislodgeDufault(mIndividuationModify3.contentIds);
			dislodgeDufault(mIndividuationModify3.imageIDs);
			dislodgeDufault(mIndividuationModify3.originals);
			dislodgeDufault(mIndividuationModify3.types);
		}
		// recordNum is recounted from what remains; with three slots and only slot 1 replaced it
		// becomes "1".
		mIndividuationModify3.recordNum = String.valueOf(mIndividuationModify3.types.size());
		
		LinkedHashMap<String, Object> body = BusinessIndividuationGoodsRequest.requestJY0051(mIndividuationModify3);
		
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0051;
		
		// Called from the upload thread; the JY0051 reply reaches successCallBack, which sends
		// mhHandler message 2.
		TranStampCall.callMsgReturn(rp, true);
	}

	/**
	 * 定制模版连动信息查询
	 * 
	 * @param templateId 模版ID
	 * @param sxNo  生肖
	 * @param xzNo  星座
	 * @param etId ETID
	 */
	private void gxhBSInfoQuery(String templateId, String sxNo, String xzNo,String etId) {
			
		// JY0063 asks for the template picture that matches the two chosen codes;
		// parseResultJson0063 loads the returned pictures.
		LinkedHashMap<String, Object> body = BusinessIndividuationGoodsRequest
				.requestJY0063(templateId, sxNo, xzNo, etId);
		
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0063;
		
		TranStampCall.callMsgReturn(rp, false);
		
		// Disables the buttons and shows the loading hint while the new picture is fetched.
		initModel();
	}
	
	/** 判断所需的内容是否填写完整 */
	private boolean checkVereistContent() {
		boolean flag = false;

		// A slot still marked "default" has no photo; that case changes the error code to "0054"
		// and blocks the cart.
		ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");

		String headMsg = "";

		for (int i = 0; i < Bimp.drrPaths.size(); i++) {
			if (Bimp.drrPaths.get(i).equals("default")) {
				flag = true;
				errorMsg.errorCode = "0054";
			}
		}
		
		if (flag) {
			ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, headMsg, "");
			return false;
		}
		
		return true;
	}
	
	
	
	/*上传成功后返回的imageID*/
	private ArrayList<String> mOriginals;
	
	/**
	 * 异步上传数据
	 */
	private void asyncUpload() {
		// isFun blocks a second upload while one is running; the worker clears it and sets it
		// again at its end.
		if (isFun) {
			if (buyType.equals(mOne)) {// 立即购买
				// A fresh list for each cart attempt: uploadPic appends new imageIds, and the loop
				// below inserts the kept ones.
				mOriginals = new ArrayList<String>();
			}
		
			// Posted to the UI thread so the loading popup is shown whichever thread calls.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LoadingDialog.showPopupWindow(getString(R.string.dialog_uploading_name),GxhCustomizationActivity.this);
				}
			});

			taskThread = new Thread() {
				public void run() {
					// Looper.prepare gives this worker thread its own message queue. At the end the
					// looper is quit, so Looper.loop runs what is queued and the thread ends.
					Looper.prepare();
					isFun = false;
					isUploadPic = false;
					
					// Runs the whole upload chain synchronously on this worker thread; isUploadPic
					// holds its outcome.
					uploadPic(0);
					if (isUploadPic) {
						
						if (buyType.equals(mOne)) {// 立即购买
							LinkedHashMap<String, Object> bodyMap = new LinkedHashMap<String, Object>();
							ArrayList<String> contentIdList = new ArrayList<String>();
							ArrayList<String> types = new ArrayList<String>();

							// For a slot whose path is still OLDPATH, the saved imageID is
							// inserted at index i of mOriginals, among the newly uploaded IDs. For
							// example, slots [kept A, new, kept C] give [idNew] after upload;
							// inserting at 0 gives [idA, idNew], and inserting at 2 gives [idA,
							// idNew, idC].
							for (int i = 0; i < mContentIds.length(); i++) {
								String contentId = mContentIds.optString(i);
								
								// 未更换的旧照片沿用原来的imageID
								if (mIndividuationModify != null
										&& mIndividuationModify.recordNum != null) {
									for (int positionPic = 0; positionPic < Integer.parseInt(mIndividuationModify.recordNum); positionPic++) {
										String oldContentId = mIndividuationModify.contentIds.get(positionPic);
										String imageID = mIndividuationModify.imageIDs.get(positionPic);
										if (contentId.equals(oldContentId)) {
											String path = Bimp.drrPaths.get(i);
											if (path.contains(OLDPATH)) {
												mOriginals.add(i, imageID);
											}
										}
									}
								}
	
								// Every slot goes into contentIdList with type "1", whether its
								// photo is kept or new.
								contentIdList.add(contentId);
								types.add(String.valueOf(1));
							}
							
							bodyMap.put("cstmNo", StampApplication.appCstmMsg.cstmNo);
							
							/* 模版ID */
							bodyMap.put("templateId", mTemplateId);
													
							/* 图片ID数目 */
							bodyMap.put("recordNum", String.valueOf(contentIdList.size()));
							
							/* 图片ID */
							bodyMap.put("contentId", contentIdList);
									
							/* 图片 */
							bodyMap.put("original", mOriginals);
							
							/* 图片类型1:照片填充，_2:文字填充 */
							bodyMap.put("type", types);
													
							/* 是否添加ET 0-添加，1-不添加 */
							bodyMap.put("isEt", mSelectISET);
													
							/* 生肖编号 */
							String sxNo = "0";
							// Both codes stay "0" unless a position was chosen in the dialog.
							String xzNo = "0";
							if (mSxPosition > -1) {
								sxNo = sxInfoCommonItems.get(mSxPosition)
										.getPcode();
								xzNo = xzInfoCommonItems.get(mXzPosition)
										.getPcode();
							}
							bodyMap.put("sxNo", sxNo);
							
							/* 星座编号 */
							bodyMap.put("xzNo", xzNo);
							
							bodyMap.put("gxhMerchNum", String.valueOf(merchNum));
							
							// The main item always comes first with flag mZore; extra items follow
							// it.
							ArrayList<String> gxhMerchIDs = new ArrayList<String>();
							ArrayList<String> gxhBiaozhis = new ArrayList<String>();
							
							gxhMerchIDs.add(merchID);
							gxhBiaozhis.add(mZore);
							
							// If the overlay was never opened, only selected IDs that are also
							// required IDs are added. Once it has been opened, every checked row
							// in ll_yzOrjk adds its affMerchList entry, matched by row index.
							if (mView == null) {
								for (int i = 0; i < mSelMerchID.length; i++) {
									String selMerchID = mSelMerchID[i];
									String[] strReqMerchIDs = mCSaleRuleInfo.getStrReqMerchID();
									for (int k = 0; k < strReqMerchIDs.length; k++) {
										String strReqMerchID = strReqMerchIDs[k];
										String gxhBiaozhi = mGxhBiaozhi[k];
										if (!TextUtils.isEmpty(selMerchID) && selMerchID.equals(strReqMerchID)) {
											gxhMerchIDs.add(strReqMerchID);
											gxhBiaozhis.add(gxhBiaozhi);
										}
									}
								}
							} else {
								LinearLayout ll_yzOrjk = (LinearLayout) mView.findViewById(R.id.ll_yzOrjk);
								int childCount = ll_yzOrjk.getChildCount();
								for (int i = 0; i < childCount; i++) {
									TextView view = (TextView) ll_yzOrjk.getChildAt(i);
									if (view.getTag().equals("select")) {
										HashMap<String, String> item = affMerchList.get(i);
										String gxhBiaozhi = item.get("gxhBiaozhi");
										String affMerchID = item.get("affMerchID");
										gxhMerchIDs.add(affMerchID);
										gxhBiaozhis.add(gxhBiaozhi);
									}
								}
							}
							// addMerchNum also counts the main item: the main item plus two
							// checked rows gives 3.
							bodyMap.put("addMerchNum", gxhBiaozhis.size());
							bodyMap.put("gxhMerchID", gxhMerchIDs);
							bodyMap.put("gxhBiaozhi", gxhBiaozhis);
							
							
							// A synchronous call on this worker thread; its result is stored in
							// the msgReturn field.
							msgReturn = ShoppingUnionCheck.shoppingUnionCheck(busiNo, bodyMap);
							
								final ErrorMsg errorMsg = msgReturn.errorMsg;

								// Error code "0000" takes the success path. For "0018" and "0021"
								// the returned description becomes the heading of the error that
								// is shown.
								if (errorMsg.errorCode.equals("0000")) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											
											mhHandler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													AppManager.getInstance().retainActivity();
													AppManager.getInstance().killActivity(GxhCustomizationActivity.this);
													MainActivity.mainActivity.selectTab(1);
												}
											}, 100);

											CustomToast.showToast(GxhCustomizationActivity.this,"模版定制成功.");
										}
									});
									
								} else {
									String headMsg = "";
									if (errorMsg.errorCode.equals("0018")
											|| errorMsg.errorCode.equals("0021")) {
										headMsg = errorMsg.errorDesc;
									}

									final String headMsg2 = headMsg;
									mhHandler.post(new Runnable() {

										@Override
										public void run() {

											ErrorMsgChangeShow
													.showToastUniteTip(
															GxhCustomizationActivity.this,
															errorMsg, headMsg2, "0058");
										}
									});

								}
						} else if (buyType.equals(mTwo)) {// 修改模版

							// Modify mode: gxhModelModify sends JY0051, and its reply drives
							// mhHandler message 2.
							gxhModelModify();

						}

					} else {
						// An upload failure shows the failure toast through message 0.
						mhHandler.sendEmptyMessage(0);
					}

					// Resetting the flag allows the next upload attempt.
					isFun = true;

					if (taskThread != null) {
						taskThread = null;
					}
					
					if (!isUploadPic) {
						mhHandler.sendEmptyMessage(0);
					}
					
					Looper.myLooper().quitSafely();
					Looper.loop();
				};
			};
			taskThread.start();
		}
	}


	/** 票票上传，返回的 */
	MsgReturn msgReturn = null;

	/**
	 * 票票上传，按位置依次上传
	 * 
	 * position 上传的图片位置
	 */
	private void uploadPic(int position) {
		
		// Each call uploads one file synchronously and then calls itself for the next slot in cart
		// mode, or for the next mModifyDrrPaths entry in modify mode. Past the last slot the chain
		// ends with message 1, which hides the loading popup when no request is running.
		if (Bimp.drrPaths.size() <= position) {
			mhHandler.sendEmptyMessage(1);
			return;
		}
		
		String path = "";
		int index = position;
		
		if (buyType.equals(mTwo)) {
			// Modify mode walks mModifyDrrPaths, which has entries only for kept or replaced
			// slots.
			if (mModifyDrrPaths.size() <= position) {
				mhHandler.sendEmptyMessage(1);
				return;
			}
			
			// In modify mode entries have the form "path^slot". From here on, position is the grid
			// slot and index the list index; the next call takes the entry after index, and an
			// unchanged photo (OLDPATH) is skipped.
			path = mModifyDrrPaths.get(position);
			String[] splitPath = path.split("\\^");
			path = splitPath[0];
			position = Integer.parseInt(splitPath[1]);
			if (path.equals(OLDPATH)) {
				uploadPic(index + 1);
				return;
			}
		} else {
			path = Bimp.drrPaths.get(position);
			// 未更换的旧照片不上传，asyncUpload 沿用原来的imageID
			if (path.equals(OLDPATH)) {
				isUploadPic = true;
				uploadPic(position + 1);
				return;
			}
		}
		
		File uploadFile = new File(path);
		// A path that does not name an existing file, such as a "default" marker, ends the chain
		// with isUploadPic false.
		if (uploadFile != null && uploadFile.exists()) { // 上传图片文件
			// inJustDecodeBounds ends false, so decodeFile returns pixels, requested at a reduced
			// sample size rather than at the file's full size.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 3;
			opts.inJustDecodeBounds = false;
			opts.inInputShareable = true;
			opts.inPurgeable = true;

			Bitmap tempBitmap = BitmapFactory.decodeFile(path, opts);
			// The bytes are Base64-encoded, and the MD5 is taken of that encoded text, not of the
			// raw bytes.
			byte[] image = BitmapSlice.bitmap2Bytes(tempBitmap);
			Log.i("Tang", "图片大小：" + image.length);
			String encodePicData = Base64.encode(image);
			String md5 = MD5.Md5(encodePicData);

			// The request carries requestHeadPara (app name, file name, size of the file on disk,
			// type "01", MD5 and an empty path) and requestFileData with the encoded picture,
			// serialised with Gson.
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
               
			// This local msgReturn shadows the field of the same name, which only asyncUpload
			// sets.
			MsgReturn msgReturn = new MsgReturn();
			
			// An exception from fileUp ends the chain with isUploadPic false.
			try {
				msgReturn = ServiceInvoker.fileUp("POST", picJson);
			} catch (Exception e) {
				e.printStackTrace();
				isUploadPic = false;
				return;
			}
			
			
			// 回收上传图片bitmap存储的内存空间
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
				System.gc();
			}
			
			ErrorMsg errorMsg = msgReturn.errorMsg;
			if (errorMsg != null && errorMsg.errorCode.equals("0000")) {
				// The returned imageId is kept for the request that asyncUpload or gxhModelModify
				// builds afterwards.
				final String imageId = msgReturn.map.get("imageId").toString();
				
				// Cart mode appends imageIds in slot order. Modify mode replaces the placeholder
				// at this slot in mIndividuationModify2 with the saved contentId, imageID and
				// type, plus the new imageId as original. A slot at or beyond the record length
				// changes nothing.
				if (buyType.equals(mOne)) {
					mOriginals.add(imageId);
				} else if (mIndividuationModify2.imageIDs.size() > position) {
					mIndividuationModify2.imageIDs.remove(position);
					mIndividuationModify2.contentIds.remove(position);
					mIndividuationModify2.originals.remove(position);
					mIndividuationModify2.types.remove(position);
					
					mIndividuationModify2.imageIDs.add(position, mIndividuationModify.imageIDs.get(position));
					mIndividuationModify2.contentIds.add(position, mIndividuationModify.contentIds.get(position));
					mIndividuationModify2.originals.add(position, imageId);
					mIndividuationModify2.types.add(position, mIndividuationModify.types.get(position));
					
					// One entry is removed and one added per list, so the count stays the record
					// length.
					mIndividuationModify2.recordNum = String.valueOf(mIndividuationModify2.contentIds.size());
				}
				
				isUploadPic = true;
				
			} else {
				isUploadPic = false;
			}
		
			// On success, cart mode moves to the next slot only while one exists, and modify mode
			// moves to the next list entry; a failure stops the chain.
			if (isUploadPic) {
				position = position + 1;
				
				if (buyType.equals(mOne)) {
					if (Bimp.drrPaths.size() > position) {
						uploadPic(position);
					}
				} else {
					// Every replaced photo of mModifyDrrPaths is uploaded in turn.
					uploadPic(index + 1);
				}
			}

		} else {
			isUploadPic = false;
		}
	}
	

	
	/** 解析0049 */
	private void parseResultJson0049(JSONObject returnBody) {

		// Reads template geometry, editable slots, text items and extra items, then sets prices,
		// labels, pictures and buttons. It relies on merchFlag, isEt0052, mSelMerchID and
		// mIndividuationModify from parseResultJson0052, which therefore runs first.
		mTemplateId = returnBody.optString("templateId");// 模版ID
		
		String templateName =  returnBody.optString("templateName");// 模版名称
		
		String ypzt =  returnBody.optString("ypzt");// 状态
		
		String ztmz =  returnBody.optString("ztmz");// 专题名字
		
		mTemplateWidth = returnBody.optInt("templateWidth");// 模版宽度
		
		mTemplateHeight = returnBody.optInt("templateHeight");// 模版高度
		
		// The zoomRate from the reply is overwritten below whenever width and height can be
		// compared.
		mZoomRate = (float) returnBody.optDouble("zoomRate", 0);// 模版比例
		
		String templateSubType =  returnBody.optString("templateSubType");// 模版分类
		
		String templateSubCount =  returnBody.optString("templateSubCount");// 模版分类数量
		
		String interPicURL =  returnBody.optString("interPicURL");// 模版正面缩略图
		
		String etPicURL =  returnBody.optString("etPicURL");// 模版反面缩略图
		
		mContentIdNum = returnBody.optInt("contentIdNum");// 可修改图片个数
		
		mContentIds = returnBody.optJSONArray("contentId");// 可修改图片的唯一id
		
		mContentTypes = returnBody.optJSONArray("contentType");// 可修改图片的分类
		
		mContentWidths = returnBody.optJSONArray("contentWidth");// 可修改图片填充的宽度
		
		mContentHeights = returnBody.optJSONArray("contentHeight");// 可修改图片填充的高度
		
		mContentNotices = returnBody.optJSONArray("contentNotice");// 添加图片的提示信息
		
		mContentDirNames = returnBody.optJSONArray("contentDirName");// 图片目录名称
		
		// realityWidth is the inherited screen width less 20, and the shorter template side over
		// the longer one sets the height. For example, 800x600 on 1080 gives realityWidth 1060,
		// rate 0.75, realityHeight 795, and both scales 1.325. For 600x800 the height is also 795,
		// so scaleW is about 1.767 and scaleH about 0.994.
		realityWidth = baseScreenWidth - 20;
		
		if (mTemplateWidth > mTemplateHeight) {
			mZoomRate = (float)mTemplateHeight / mTemplateWidth;
			realityHeight = realityWidth * mZoomRate;
		} else if (mTemplateHeight > mTemplateWidth) {
			mZoomRate = (float)mTemplateWidth / mTemplateHeight;
			realityHeight = realityWidth * mZoomRate;
		} else if (mTemplateHeight == mTemplateWidth){
			mZoomRate = 1;
			realityHeight = realityWidth;
		}
		
		// loadPaddingPic multiplies template coordinates by these scales to get display pixels;
		// with a width of 0, float division gives Infinity.
		scaleW = realityWidth / mTemplateWidth;
		scaleH = realityHeight / mTemplateHeight;
		
		mItemNum = returnBody.optInt("itemNum");// 可修改文字个数
		
		mItemIds = returnBody.optJSONArray("itemId");// 可修改文字的唯一id
		
		mItemTypes = returnBody.optJSONArray("itemType");// 可修改文字的分类
		
		mItemXs = returnBody.optJSONArray("itemX");// 可修改文字填充的起始点X坐标
		
		mItemYs = returnBody.optJSONArray("itemY");// 可修改文字填充的起始点Y坐标
		
		mLinkcontenteIds = returnBody.optJSONArray("linkcontenteId");// 文字关联它上面的图片编号
		
		String ztdm =  returnBody.optString("ztdm");
		
		String cpgg =  returnBody.optString("cpgg");// 规格尺寸
		
		this.is_et = returnBody.optString("is_et");
		
		double mainMerchPrice = returnBody.optDouble("mainMerchPrice");//本票种价格
		
		String gxhSaleRule = returnBody.optString("gxhSaleRule");//ET及本票种以外的售卖配置
		
		int affMerchNum = returnBody.optInt("affMerchNum");//附属票种数量
		
		JSONArray affMerchIDs = returnBody.optJSONArray("affMerchID");//附属票品编码数组
		
		JSONArray affMerchPrices = returnBody.optJSONArray("affMerchPrice");//附属票品价格数组
		
		JSONArray affMerchNames = returnBody.optJSONArray("affMerchName");
		
		JSONArray gxhBiaozhis = returnBody.optJSONArray("gxhBiaozhi");//ET和票种标记,0:票品，1：ET
		
		JSONArray affInterPicURLs = returnBody.optJSONArray("affInterPicURL");//附属票品缩略图数组
		
		JSONArray affMerchPic = returnBody.optJSONArray("affMerchPic");//附属票品图片数组
		
		affMerchList = new ArrayList<HashMap<String,String>>();
		
		// affMerchNum bounds the loop; through optString, entries missing from a shorter array
		// read as empty strings.
		for (int i = 0; i < affMerchNum; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("affMerchID", affMerchIDs.optString(i));
			item.put("affMerchPrice", affMerchPrices.optString(i));
			item.put("affMerchName", affMerchNames.optString(i));
			item.put("gxhBiaozhi", gxhBiaozhis.optString(i));
			
			affMerchList.add(item);
		}
		
		// With merchFlag "0" the extra items are editable: the flags are stored, and when is_et is
		// "0" both wheel labels start as "无"; otherwise their rows are hidden.
		if (merchFlag.equals(mZore)) {
			for (int i = 0; i < gxhBiaozhis.length(); i++) {
				if (mGxhBiaozhi == null) { 
					mGxhBiaozhi = new String[gxhBiaozhis.length()];
				}
				mGxhBiaozhi[i] = gxhBiaozhis.optString(i);
			}
			
			if (mGxhBiaozhi == null || mGxhBiaozhi.length == 0) {
				tv_goodsShape.setText("无");
			}
			
			if (is_et.equals(mZore)) {
				tv_xingZuo.setText("无");
				tv_shengXiao.setText("无");
			} else {
				findViewById(R.id.ll_xingzuo).setVisibility(View.INVISIBLE);
				findViewById(R.id.ll_shengxiao).setVisibility(View.INVISIBLE);
			}
		} else if (merchFlag.equals(mOne)) {
			merchPrice = merchPrice;
		}
		
		tv_modelName.setText(templateName);

		// Without flags, the goods label is "无" and the price is merchPrice times merchNum.
		if (gxhBiaozhis != null && gxhBiaozhis.length() > 0) {
			mCSaleRuleInfo = new CSaleRuleInfo();
			String[] gxhBiaozhi = new String[gxhBiaozhis.length()];
			String[] affMerchID = new String[affMerchIDs.length()];
			for (int i = 0; i < gxhBiaozhis.length(); i++) {
				gxhBiaozhi[i] = gxhBiaozhis.optString(i);
				affMerchID[i] = affMerchIDs.optString(i);
			}
			mCSaleRuleInfo.initSaleRuleInfo(affMerchID, gxhBiaozhi, gxhSaleRule);

			if (merchFlag.equals(mZore)) {
				
				// Only with merchFlag "0" do the default IDs from the sale rule replace the
				// selection; with "1" the IDs from JY0052 stay.
				mSelMerchID = mCSaleRuleInfo.getStrDefMerchID();
			}
			
			StringBuffer affMerchNameSB = new StringBuffer();
			double sumAffMerchPrice = 0;
			// Sums the prices of the selected IDs and joins their names with line breaks. For
			// example, selected B and C priced 5 and 3 give 8 and "B\nC".
			for (int i = 0; i < mSelMerchID.length; i++) {
				String selMerchID = mSelMerchID[i];
				for (int j = 0; j < affMerchNum; j++) {
					String affID = affMerchIDs.optString(j);
					String affMerchName = affMerchNames.optString(j);
					double affMerchPrice = affMerchPrices.optDouble(j, 0);
					if (!TextUtils.isEmpty(selMerchID) && selMerchID.equals(affID)) {
						sumAffMerchPrice += affMerchPrice;
						
						if (i > 0 && affMerchNameSB.length() > 1) {
							affMerchNameSB.append("\n");
						}
						
						affMerchNameSB.append(affMerchName);
					}
				}
			}
			
			// Without prepNumber the price is rebuilt from mainMerchPrice: 10 plus extras of 8,
			// times merchNum 2, gives 36.0 for priceContent. With prepNumber, the launch price
			// merchPrice times merchNum is used.
			if (TextUtils.isEmpty(prepNumber)) {
				merchPrice = (float) mainMerchPrice;
				float busiSumPrice = (float) (merchPrice + sumAffMerchPrice);
				tv_modelPrice.setText(StringUtils.priceContent( String.valueOf(merchNum * busiSumPrice)));
			} else {
				tv_modelPrice.setText(StringUtils.priceContent( String.valueOf(merchPrice * merchNum)));
			}
			
			if (affMerchNameSB.toString().trim().isEmpty()) {
				affMerchNameSB.append("无");
			}
			tv_goodsShape.setText(affMerchNameSB);
		} else {
			tv_goodsShape.setText("无");
			tv_modelPrice.setText(StringUtils.priceContent( String.valueOf(merchPrice * merchNum)));
		}
		
		// Editable mode keeps the JY0049 pictures as the initial ones and labels the ISET code
		// "1". Fixed mode labels the code isEt0052 and stops ll_goodsShape from opening the
		// dialog.
		if (merchFlag.equals(mZore)) {
			mInitInterPicURL = interPicURL;
			mInitEtPicURL = etPicURL;
			
			// Rows for key "ISET" and the given code are queried; the first row's SERVICENAME
			// labels tv_iset, and an empty result leaves the label blank.
			List<Map<String, String>> ISET = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "ISET", "1");
			String ISET_SERVICENAME = "";
			if (!ISET.isEmpty()) {
				ISET_SERVICENAME = ISET.get(0).get("SERVICENAME").toString();
			}
			tv_iset.setText(ISET_SERVICENAME);
			
			iv_gxh_right.setVisibility(View.VISIBLE);
			ll_goodsShape.setOnClickListener(this);
		}  else {
			
			iv_gxh_right.setVisibility(View.GONE);
			ll_goodsShape.setOnClickListener(null);
			
			List<Map<String, String>> ISET = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "ISET", String.valueOf(isEt0052));
			String ISET_SERVICENAME = "";
			if (!ISET.isEmpty()) {
				ISET_SERVICENAME = ISET.get(0).get("SERVICENAME").toString();
			}
			tv_iset.setText(ISET_SERVICENAME);
		}
		
		// With merchFlag "1" and isEt0052 equal to 1, the JY0049 pictures replace those taken from
		// JY0052.
		if (merchFlag.equals(mOne) && isEt0052 == 1) {
			mInitInterPicURL = interPicURL;
			mInitEtPicURL = etPicURL;
		}
		
		// When the picture arrives, setModelPic draws whatever slots Bimp holds at that moment,
		// including those filled by initPicGridView.
		loadModelPic(mInitInterPicURL, mInitEtPicURL, true);
		
		initPicGridView();

		tv_wxtsContent.setText(CYTextUtils.ToDBC(CYTextUtils.readFromAssets(this, "wenxintishi.txt")));
		
		tv_authorizer.setText(StringUtils.hidePrivacytinfos(StampApplication.appCstmMsg.cstmName,0,1));
		tv_authorizer_idcard.setText(StringUtils.hidePrivacytinfos(StampApplication.appCstmMsg.certNo,4,StampApplication.appCstmMsg.certNo.length()-4));
	
		// Both agreement boxes start ticked, and reloadModelPic enables the buttons once the
		// picture loads.
		iv_isAuthorizer.setImageResource(R.drawable.icon_box_select);
		iv_isAuthorizer.setTag("select");
		
		iv_isCustomizationProtocol.setImageResource(R.drawable.icon_receipt_box_select);
		iv_isCustomizationProtocol.setTag("select");
		
		// merchFlag "0" shows add-to-cart. "1" shows modify, unless mainFlag is also "1", which
		// hides both buttons.
		if (merchFlag.equals(mZore)) {
			findViewById(R.id.tv_put_shoppingcart).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_modifyModel).setVisibility(View.GONE);
		} else if (merchFlag.equals(mOne) && mainFlag.equals(mOne)){
			findViewById(R.id.tv_put_shoppingcart).setVisibility(View.GONE);
			findViewById(R.id.tv_modifyModel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_put_shoppingcart).setVisibility(View.GONE);
			findViewById(R.id.tv_modifyModel).setVisibility(View.VISIBLE);
		}
		
	}

	/** 解析0052 */
	private void parseResultJson0052(JSONObject returnBody) {
		
		// Sets merchFlag from selAffMerchNum. Only when recordNum is above 0 does it build the
		// saved record, the placeholder record, the chosen extras and the wheel positions.
		int recordNum = returnBody.optInt("recordNum", 0);
		int selAffMerchNum = returnBody.optInt("selAffMerchNum", 0);
		
		if (selAffMerchNum <= 0) {
			merchFlag = mZore;
		} else {
			merchFlag = mOne;
		}
		
		if (recordNum > 0) {
			JSONArray imageIDs = returnBody.optJSONArray("imageID");// 图片上传后返回的唯一id（modify需要传）
			JSONArray contentIds = returnBody.optJSONArray("contentId");// 可修改图片的唯一id
			mModifyInterPicURL1s = returnBody.optJSONArray("interPicURL1");// 填充图片缩略图地址
			mModifyOriginals = returnBody.optJSONArray("original");// 填充图片原图地址
			
			mTemplateId = returnBody.optString("templateId");// 模版ID
			
			JSONArray affMerchID = returnBody.optJSONArray("affMerchID");
			JSONArray affMerchName = returnBody.optJSONArray("affMerchName");
			JSONArray gxhBiaozhi = returnBody.optJSONArray("gxhBiaozhi");
			
			StringBuffer affMerchNameSB = new StringBuffer();
			// The first selAffMerchNum entries of the arrays become mSelMerchID and the goods
			// label.
			mSelMerchID = new String[selAffMerchNum];
			
			for (int i = 0; i < selAffMerchNum; i++) {
				if (mGxhBiaozhi == null) {
					mGxhBiaozhi = new String[gxhBiaozhi.length()];
				}
				mGxhBiaozhi[i] = gxhBiaozhi.optString(i);
				mSelMerchID[i] = affMerchID.optString(i);
				
				if (i > 0 && affMerchNameSB.length() > 1) {
					affMerchNameSB.append("\n");
				}
				affMerchNameSB.append(affMerchName.optString(i));
			}
			
			// With zero selected extras the label reads "无".
			if (selAffMerchNum == 0) {
				affMerchNameSB.append("无");
			}

			// 封装
			ArrayList<String> imageIDList = new ArrayList<String>();
			ArrayList<String> contentIdList = new ArrayList<String>();
			ArrayList<String> originalList = new ArrayList<String>();
			ArrayList<String> interPicURL1List = new ArrayList<String>();
			ArrayList<String> types = new ArrayList<String>();
			
			// Every saved record gets type "1", matching what asyncUpload sends.
			for (int i = 0; i < recordNum; i++) {
				imageIDList.add(imageIDs.optString(i));
				contentIdList.add(contentIds.optString(i));
				originalList.add(mModifyOriginals.optString(i));
				interPicURL1List.add(mModifyInterPicURL1s.optString(i));
				types.add(String.valueOf(1));
			}
			
			// mIndividuationModify keeps the server's values. mIndividuationModify2 starts with
			// "default" in each of its recordNum slots, and uploadPic swaps entries in as photos
			// are replaced.
			mIndividuationModify = new IndividuationModify();
			mIndividuationModify2 = new IndividuationModify();
			
			mIndividuationModify.cstmNo = StampApplication.appCstmMsg.cstmNo;
			mIndividuationModify.merchID = merchID;
			mIndividuationModify.templateId = mTemplateId;
			mIndividuationModify.recordNum = String.valueOf(recordNum);

			mIndividuationModify.contentIds = contentIdList;
			mIndividuationModify.originals = originalList;
			mIndividuationModify.interPicURL1 = interPicURL1List;
			mIndividuationModify.types = types;
			mIndividuationModify.imageIDs = imageIDList;
			
			mIndividuationModify2.cstmNo = StampApplication.appCstmMsg.cstmNo;
			mIndividuationModify2.merchID = merchID;
			mIndividuationModify2.templateId = mTemplateId;
			mIndividuationModify2.recordNum = String.valueOf(recordNum);
			
			ArrayList<String> temps = new ArrayList<String>();
			for (int i = 0; i < recordNum; i++) {
				temps.add("default");
			}
			
			mIndividuationModify2.contentIds = new ArrayList<String>();
			mIndividuationModify2.originals = new ArrayList<String>();
			mIndividuationModify2.types = new ArrayList<String>();
			mIndividuationModify2.imageIDs = new ArrayList<String>();
			
			mIndividuationModify2.contentIds.addAll(temps);
			mIndividuationModify2.originals.addAll(temps);
			mIndividuationModify2.types.addAll(temps);
			mIndividuationModify2.imageIDs.addAll(temps);
			
			mIndividuationModifyOld = mIndividuationModify2;
			
			isEt0052 = returnBody.optInt("isEt");// 是否添加ET 0-添加，1-不添加
			
			String etId = returnBody.optString("etId");// etID
			
			String etNo = returnBody.optString("etNo");// ET编码
			
			String etSxNo = returnBody.optString("etSxNo");// ET生肖编码
			
			String etSxMc = returnBody.optString("etSxMc");// 生肖名字
			
			String etXzNo = returnBody.optString("etXzNo");// 星座编号
			
			String etXzMc = returnBody.optString("etXzMc");// 星座名字
			
			String interPicURL = returnBody.optString("interPicURL");// ET正面显示图片
			
			String etPicURL = returnBody.optString("etPicURL");// ET反面显示图片
			
			// These pictures become the initial ones, which the dialog restores when the option is
			// turned off.
			mInitInterPicURL = interPicURL;
			mInitEtPicURL = etPicURL;
			
			// mSelectISET follows the saved isEt, so the dialog reopens with the saved choice.
			mSelectISET = String.valueOf(isEt0052);
			
			// The saved codes are looked up in the dictionary lists; the last match wins, and no
			// match leaves -1.
			for (int i = 0; i < xzInfoCommonItems.size(); i++) {
				CommonItem commonItem = xzInfoCommonItems.get(i);
				String pcode = commonItem.getPcode();
				if (pcode.equals(etXzNo)) {
					mXzPosition = i;
				}
			}
			
			for (int i = 0; i < sxInfoCommonItems.size(); i++) {
				CommonItem commonItem = sxInfoCommonItems.get(i);
				String pcode = commonItem.getPcode();
				if (pcode.equals(etSxNo)) {
					mSxPosition = i;
				}
			}
			
			// An empty etSxMc sets both labels to "无".
			if (TextUtils.isEmpty(etSxMc)) {
				etSxMc = "无";
				etXzMc = "无";
			}
			
			tv_shengXiao.setText(etSxMc);// 生肖
			tv_xingZuo.setText(etXzMc);
			
			if (affMerchNameSB.toString().trim().isEmpty()) {
				affMerchNameSB.append("无");
			}
			tv_goodsShape.setText(affMerchNameSB);
			
		}
	}
	
	/** 解析0063 */
	private void parseResultJson0063(JSONObject returnBody) {
		// Only the two picture addresses are read; loading them redraws the slots through
		// reloadModelPic.
		String interPicURL = returnBody.optString("interPicURL");// ET正面显示图片

		String etPicURL = returnBody.optString("etPicURL");// ET反面显示图片
		loadModelPic(interPicURL, etPicURL, true);
		
	}

	/**
	 * 重新加载模版图
	 */
	public void reloadModelPic(Bitmap loadedImage, boolean reLoadPaddingPic) {
		// Receives a loaded template bitmap, or null for a failure (errorCallBack passes null for
		// JY0063). On success it draws the slots and enables both buttons, whatever the agreement
		// boxes show.
		if (loadedImage != null) {
			setModelPic(loadedImage, reLoadPaddingPic);
			tv_put_shoppingcart.setBackgroundResource(R.drawable.login_next_btn);
			tv_modifyModel.setBackgroundResource(R.drawable.login_next_btn);
			tv_picHintText.setText(getString(R.string.gxh_picHintText_name));
			modelPicIsSuccess = true;
		} else {
			modelPicIsSuccess = false;
			tv_put_shoppingcart.setBackgroundResource(R.drawable.bt_nobgd);
			tv_modifyModel.setBackgroundResource(R.drawable.bt_nobgd);
			tv_picHintText.setText(getString(R.string.gxh_fail_model_name));
			iv_modelPic.setImageResource(R.drawable.ic_gxh_fail_modelbg);
		}
		
		tv_put_shoppingcart.setEnabled(modelPicIsSuccess);
		tv_modifyModel.setEnabled(modelPicIsSuccess);
	}
	
	/**
	 * Scales loadedImage twice to the display size, shows the first copy and, when
	 * reLoadPaddingPic is set, draws every slot photo onto it through loadPaddingPic.
	 */
	private void setModelPic(Bitmap loadedImage, boolean reLoadPaddingPic) {
		iv_modelPic.setImageBitmap(null);
		
		if (zoomImg != null && zoomImg.isRecycled()) {
			zoomImg.recycle();
			zoomImg = null;
			System.gc();
		}
		if (zoomImg2 != null && zoomImg2.isRecycled()) {
			zoomImg2.recycle();
			zoomImg2 = null;
			System.gc();
		}
		
		zoomImg = BitmapSlice.zoomImg(loadedImage, (int) realityWidth, (int) realityHeight);
		zoomImg2 = BitmapSlice.zoomImg(loadedImage, (int) realityWidth, (int) realityHeight);
		
		iv_modelPic.setImageBitmap(zoomImg);
		
		if (reLoadPaddingPic) {
			for (int i = 0; i < Bimp.bmp.size(); i++) {
				loadPaddingPic(i, scaleW, scaleH);
			}
		}
		
	}
	
	/**
	 * When interPicURL is not a valid URL, the etPicURL address is loaded in its place.
	 */
	private void loadModelPic(String interPicURL, String etPicURL, boolean reLoadPaddingPic) {
		if (!StringUtils.isValidURL(interPicURL)) {
			interPicURL = etPicURL;
		}
		SimpleImageDisplayer.displayerGXHImage(interPicURL, etPicURL, iv_modelPic, tasksCompletedView, this, true);
	}
	
	/**
	 * 初始化图片宫格
	 */
	private void initPicGridView() {
		// 清空图片内容
		Bimp.bmp.clear();
		// Every slot starts as the camera icon with path "default"; both Bimp lists are rebuilt
		// with mContentIdNum entries aligned with mContentIds.
		Bimp.drrPaths.clear();
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_camera);
		
		for (int i = 0; i < mContentIdNum; i++) {
			Bimp.bmp.add(bitmap);
			Bimp.drrPaths.add("default");
		}
		
		// 如果使用个性化模板，则填入个性化图片
		if (mIndividuationModify != null 
				&& mIndividuationModify.recordNum != null
				&& merchFlag.equals(mZore)) {
			// Editable mode with a saved record marks each matched slot OLDPATH in Bimp.drrPaths
			// and "oldPath^slot" in mModifyDrrPaths, then shows and draws a placeholder bitmap.
			// For example, saved slots 0 and 2 give mModifyDrrPaths [oldPath^0, oldPath^2].
			Bitmap bitmapError = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gxh_fail_modelbg);
			for (int i = 0; i < mContentIdNum; i++) {
				String contentId = mContentIds.optString(i);
				
				for (int positionPic = 0; positionPic < Integer.parseInt(mIndividuationModify.recordNum); positionPic++) {
					String oldContentId = mIndividuationModify.contentIds.get(positionPic);
					
					if (contentId.equals(oldContentId)) {
						Bimp.drrPaths.remove(i);
						Bimp.drrPaths.add(i,OLDPATH);
						
						if (mModifyDrrPaths.size() > i) {
							mModifyDrrPaths.remove(i);
							mModifyDrrPaths.add(i, OLDPATH + "^" +i);
						} else {
							mModifyDrrPaths.add(OLDPATH + "^" +i);
						}
						
						Bimp.bmp.remove(i);
						Bimp.bmp.add(i, bitmapError);
						
						loadPaddingPic(i, scaleW, scaleH);
					}
				}
			}
		}
		
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picGridAdapter = new GXHPicGridAdapter(this);
		noScrollgridview.setAdapter(picGridAdapter);
		
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Taps open the picker only while the buttons are enabled and the template has
				// loaded; a missing size entry defaults to 400 by 400.
				if (tv_modifyModel.isEnabled() && modelPicIsSuccess) {
					int mPicFilterWidth = mContentWidths.optInt(position,400);
					int mPicFilterHeight = mContentHeights.optInt(position,400);
					modiryPicPosition = position;
					picSelectPopupWindow = new PicSelectPopupWindow(
							GxhCustomizationActivity.this, noScrollgridview, mPicFilterWidth, mPicFilterHeight);
					picSelectPopupWindow.isGXH = true;
					picSelectPopupWindow.mContentIdNum = mContentIdNum;
					picSelectPopupWindow.modiryPicPosition = modiryPicPosition;
					picSelectPopupWindow.path = "";
				}
			}
		});
		
		sv_gxh.scrollTo(0, 0);
		
		// 宫格绘制完成后加载已上传的个性化图片
		mHandler.postDelayed(new Runnable() {
			public void run() {
				
				if (mIndividuationModify != null 
						&& mIndividuationModify.recordNum != null) {
					// Runs on mHandler a second after setup. If the grid has laid out one child
					// per slot, each saved slot loads its thumbnail and original into that cell;
					// otherwise nothing is loaded.
					if (noScrollgridview.getChildCount() == mContentIds.length()) {
						for (int i = 0; i < mContentIds.length(); i++) {
							String contentId = mContentIds.optString(i);
							
							for (int positionPic = 0; positionPic < Integer.parseInt(mIndividuationModify.recordNum); positionPic++) {
								String oldContentId = mIndividuationModify.contentIds.get(positionPic);
								
								if (contentId.equals(oldContentId)) {
									String interPicURL1 = mModifyInterPicURL1s.optString(positionPic);
									String etPicURL = mModifyOriginals.optString(positionPic);
									
									View childAt = noScrollgridview.getChildAt(i);
									ImageView item_grida_image = (ImageView) childAt.findViewById(R.id.item_grida_image);
									TasksCompletedView item_grida_tasks_view = (TasksCompletedView) childAt.findViewById(R.id.item_grida_tasks_view);
									
									SimpleImageDisplayer.loadNetworkPaddingPic(interPicURL1, etPicURL, i, item_grida_image, item_grida_tasks_view, GxhCustomizationActivity.this, true);
								}
							}
							
						}
					}
				}
			}
		}, 1000);
		
	}
	
	/** 把照片填充到模版图的指定位置上 */
	public void loadPaddingPic(final int position,float scaleW,float scaleH) {
		// A slot still marked "default" draws nothing.
		if (Bimp.drrPaths.get(position).equals("default")) {
			return;
		}
		
		try {
			// 图片填充宽度
			int contentWidth = mContentWidths.optInt(position);
			// 图片填充高度
			int contentHeight = mContentHeights.optInt(position);
			// 图片ID
			int contentId = mContentIds.optInt(position);
			
			Bitmap paddingPic = Bimp.bmp.get(position);
			
			// 如果之前没有加载到图片，则从本地文件解码
			if (paddingPic == null || paddingPic.isRecycled()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inSampleSize = 2;
				opts.inJustDecodeBounds = false;
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				paddingPic = BitmapFactory.decodeFile(Bimp.drrPaths.get(position), opts);
				
				// The decoded bitmap goes back into the slot at index position.
				Bimp.bmp.set(position, paddingPic);
			}
			
			// 小图填充图
			Bitmap resultBitmap = Bimp.bmp.get(position);

			// 标记模版 更新ImageView
			if (mItemXs != null) {
				// Draws the slot photo at each text item whose linkcontenteId equals this slot's
				// numeric contentId; ids that are not numbers read as 0 on both sides. For
				// example, an item at (100, 40) with a 200x150 slot and scale 1.325 gives x 132, y
				// 53, width 266 and height 198.
				for (int i = 0; i < mItemXs.length(); i++) {
					
					int linkcontenteId = mLinkcontenteIds.optInt(i);
					if (contentId == linkcontenteId) {
						// Nothing is drawn before setModelPic has made zoomImg.
						if (zoomImg != null) {
							Canvas canvas = new Canvas(zoomImg);
							int itemx = (int) (mItemXs.optInt(i) * scaleW);
							int itemy = (int) (mItemYs.optInt(i) * scaleH);
							int itemw = (int) (contentWidth * scaleW)+1;
							int itemh = (int) (contentHeight * scaleH);
							
							BitmapSlice.drawImage(canvas, resultBitmap, itemx, itemy,
									itemw, itemh);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure here, such as an unreadable file, is logged and leaves the slot undrawn.
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击添加图片时，回调函数调用的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// 拍照
			if (modiryPicPosition == -1) {
				return;
			}
			// The camera picture image.JPEG under FileUtils.SDPATH goes to GxhClipActivity with
			// the slot's size, and the crop comes back as request 1.
			try {
				File filePath = new File(FileUtils.SDPATH, "image.JPEG");
				if (filePath.exists()) {
					// 裁剪图片
					Intent intent = new Intent(GxhCustomizationActivity.this,GxhClipActivity.class);
					int cropWidth = mContentWidths.optInt(modiryPicPosition);
					int cropHeight = mContentHeights.optInt(modiryPicPosition);
					intent.putExtra("path", filePath.getAbsolutePath());
					intent.putExtra("clipWidth", cropWidth);
					intent.putExtra("clipHeight", cropHeight);
					startActivityForResult(intent, 1);
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
			break;
		case 1:// 裁剪照片返回
			// The cropped bitmap is saved under the current time in milliseconds. A non-empty save
			// path replaces this slot in Bimp.drrPaths, Bimp.bmp and mModifyDrrPaths, and sets
			// isModify.
			if (data != null && null != data.getExtras()) {
				if (modiryPicPosition == -1) {
					return;
				}
				try {
					Bitmap bitmap = data.getExtras().getParcelable("data");
					String fileName = String.valueOf(System.currentTimeMillis());
					String savePath = FileUtils.saveBitmap(bitmap, fileName);
					if (!TextUtils.isEmpty(savePath)) {
						
						isModify = true;
						
						Bimp.drrPaths.remove(modiryPicPosition);
						Bimp.drrPaths.add(modiryPicPosition, savePath);
						
						// The entry of this slot is found by its "^slot" suffix; list index and slot
						// differ when slots were replaced out of order.
						int at = -1;
						for (int i = 0; i < mModifyDrrPaths.size(); i++) {
							if (mModifyDrrPaths.get(i).endsWith("^" + modiryPicPosition)) {
								at = i;
							}
						}
						if (at >= 0) {
							mModifyDrrPaths.remove(at);
							mModifyDrrPaths.add(at, savePath + "^" + modiryPicPosition);
						} else {
							mModifyDrrPaths.add(savePath + "^" + modiryPicPosition);
						}
						
						Bimp.bmp.remove(modiryPicPosition);
						Bimp.bmp.add(modiryPicPosition, bitmap);
					}
					
					// The bare zoomImg2 becomes the base again and setModelPic redraws every slot,
					// so the old photo of this slot is not left under the new one.
					if (picGridAdapter != null) {
						picGridAdapter.notifyDataSetChanged();
						iv_modelPic.setImageBitmap(null);
						zoomImg = zoomImg2;
						iv_modelPic.setImageBitmap(zoomImg);
						
						setModelPic(zoomImg, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the overlay: one checkable row per extra item and, when is_et is "0", the
	 * need/no-need pair and two wheels preset to the saved positions. Each opening inflates a
	 * fresh mView, and cancel only removes it.
	 */
	private void onStyleShapeTypeSelectDialog(String selectISET, int xzPosition, int sxPosition) {
		Drawable icon_box_select = getResources().getDrawable(R.drawable.icon_box_select);
		Drawable icon_box_normal = getResources().getDrawable(R.drawable.icon_box_normal);
		
		mView = getLayoutInflater().inflate(R.layout.gxh_bsinfo, null);
		
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT at full width and height puts the overlay over the activity; cancel or
		// confirm removes it.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		
		mWindowManager.addView(mView, params);
		
		if (affMerchList != null && !affMerchList.isEmpty()) {
			mView.findViewById(R.id.ll_yzOrjk).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ll_xzOrsx).setVisibility(View.GONE);
			mView.findViewById(R.id.tv_notinfo).setVisibility(View.INVISIBLE);
			
			LinearLayout ll_yzOrjk = (LinearLayout) mView.findViewById(R.id.ll_yzOrjk);
			String goodsShape = tv_goodsShape.getText().toString();
			
			for (int j = 0; j < affMerchList.size(); j++) {
				HashMap<String, String> affMerchItem = affMerchList.get(j);
				
				// Each row is a fresh TextView whose tag, "select" or "normal", is its checked
				// state.
				final TextView bs_box_item = (TextView) getLayoutInflater().inflate(R.layout.bs_box_item, null);
				
				String affMerchID = affMerchItem.get("affMerchID");
				String affMerchName = affMerchItem.get("affMerchName");
				
				bs_box_item.setText(affMerchName);
				// A row starts checked when its name appears in the goods label or its ID is in
				// mSelMerchID.
				if (goodsShape.contains(affMerchName)) {
					bs_box_item.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_box_select, null);
					bs_box_item.setTag("select");
				} else {
					bs_box_item.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_box_normal, null);
					bs_box_item.setTag("normal");
				}
				
				// 票品类型筛选 按钮 点击事件
				GoodsTypeOnClickListener typeOnClickListener = new GoodsTypeOnClickListener(ll_yzOrjk, j);
				bs_box_item.setOnClickListener(typeOnClickListener);
				
				for (int i = 0; i < mSelMerchID.length; i++) {
					String selMerchID = mSelMerchID[i];
					
					if (!TextUtils.isEmpty(selMerchID) && selMerchID.equals(affMerchID)) {
						bs_box_item.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_box_select, null);
						bs_box_item.setTag("select");
						
						// Required IDs are locked: no icon, no listener, "(标配)" appended and text
						// colour default_line_bg. The tag stays "select", so they are still
						// counted on confirm.
						String[] strReqMerchIDs = mCSaleRuleInfo.getStrReqMerchID();
						for (int k = 0; k < strReqMerchIDs.length; k++) {
							String strReqMerchID = strReqMerchIDs[k];
							if (!TextUtils.isEmpty(selMerchID) && selMerchID.equals(strReqMerchID)) {
								int default_line_bg = getResources().getColor(R.color.default_line_bg);
								bs_box_item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								bs_box_item.setOnClickListener(null);
								bs_box_item.setText(affMerchName + "(标配)");
								bs_box_item.setTextColor(default_line_bg);
							}
						}
					}
				}
				ll_yzOrjk.addView(bs_box_item);
			}
		} else {
			mView.findViewById(R.id.ll_yzOrjk).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.ll_xzOrsx).setVisibility(View.GONE);
			mView.findViewById(R.id.tv_notinfo).setVisibility(View.VISIBLE);
		}
		
		tv_need = (TextView)mView.findViewById(R.id.tv_need);
		tv_noNeed = (TextView)mView.findViewById(R.id.tv_noNeed);
		
		if (is_et.equals(mZore)) {
			mView.findViewById(R.id.ll_need).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tv_notneedinfo).setVisibility(View.INVISIBLE);
			// ET星座生肖  选择 按钮 点击监听
			BSTypeOnClickListener typeOnClickListener = new BSTypeOnClickListener(mView.findViewById(R.id.ll_xzOrsx));
			tv_need.setOnClickListener(typeOnClickListener);
			tv_noNeed.setOnClickListener(typeOnClickListener);
			
			// 恢复上次的选择
			if (selectISET.equals(mZore)) {
				// A saved choice of "0" reopens with need ticked and the wheels shown, unless the
				// label reads "无"; otherwise no-need is ticked.
				if (!tv_xingZuo.getText().equals("无")) {
					mView.findViewById(R.id.ll_xzOrsx).setVisibility(View.VISIBLE);
					tv_need.setCompoundDrawablesWithIntrinsicBounds(icon_box_select,
							null, null, null);
					tv_need.setTag("select");
					tv_noNeed.setCompoundDrawablesWithIntrinsicBounds(
							icon_box_normal, null, null, null);
					tv_noNeed.setTag("normal");
					mSelectISET = mZore;
				}
				
			} else {
				tv_need.setCompoundDrawablesWithIntrinsicBounds(
						icon_box_normal, null, null, null);
				tv_need.setTag("normal");
				tv_noNeed.setCompoundDrawablesWithIntrinsicBounds(icon_box_select,
						null, null, null);
				tv_noNeed.setTag("select");
				mSelectISET = mOne;
				mView.findViewById(R.id.ll_xzOrsx).setVisibility(View.GONE);
			}
					
			// 星座
			WheelView sp_xingzuo = (WheelView) mView.findViewById(R.id.sp_xingzuo);
			// With setOffset(1), onSelected's index is stored minus one as the list index.
			sp_xingzuo.setOffset(1);
			sp_xingzuo.setItems(Arrays.asList(xzItems));
			sp_xingzuo.setSeletion(xzPosition);
			sp_xingzuo.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					mXzPosition = selectedIndex - 1;
				}
			});
		
			// 生肖
			WheelView sp_shengxiao = (WheelView) mView.findViewById(R.id.sp_shengxiao);
			sp_shengxiao.setOffset(1);
			sp_shengxiao.setItems(Arrays.asList(sxItems));
			sp_shengxiao.setSeletion(sxPosition);
			sp_shengxiao.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					mSxPosition = selectedIndex - 1;
				}
			});
		} else {
			mView.findViewById(R.id.ll_need).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.ll_xingzuo).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.ll_shengxiao).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.tv_notneedinfo).setVisibility(View.VISIBLE);
		}
		
		// 取消按钮
		View tv_cancel = mView.findViewById(R.id.tv_cancel);
		View tv_confirm = mView.findViewById(R.id.tv_confirm);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindowManager.removeView(mView);
			}
		});
		
		
		// 确定按钮
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while a request is running, so the overlay stays open.
				if (TranStampCall.isRunning()) {
					return;
				}
				
				// With need ticked, -1 positions become 0, the labels show the chosen names, and
				// JY0063 is asked for the matching picture with an empty etId. Otherwise both
				// labels read "无" and the initial pictures return.
				if (tv_need != null &&
						tv_need.getTag() != null && 
						!tv_need.getTag().equals("normal")) {// 需要ET
					// 更新 需要、不需要 两个checkBox 的状态
					mSelectISET = mZore;
					
					String etId = "";// etID
							
					if (mSxPosition == -1) {
						mSxPosition = 0;
					}
					if (mXzPosition == -1) {
						mXzPosition = 0;
					}
					
					CommonItem commonItemSx = sxInfoCommonItems.get(mSxPosition);
					CommonItem commonItemXz = xzInfoCommonItems.get(mXzPosition);
									
					String sxName = commonItemSx.getName();
					String xzName = commonItemXz.getName();

					tv_shengXiao.setText(sxName);
					tv_xingZuo.setText(xzName);
					gxhBSInfoQuery(mTemplateId, commonItemSx.getPcode(), commonItemXz.getPcode(), etId);
				} else {
					mSelectISET = mOne;
					
					tv_shengXiao.setText("无");// 生肖
					tv_xingZuo.setText("无");
					loadModelPic(mInitInterPicURL, mInitEtPicURL, true);
				}
				List<Map<String, String>> ISET = DataDictionaryUtil.queryPM_ARRAYSERVICE(GxhCustomizationActivity.this, "ISET", mSelectISET);
				String ISET_SERVICENAME = "";
				if (!ISET.isEmpty()) {
					ISET_SERVICENAME = ISET.get(0).get("SERVICENAME").toString();
				}
				tv_iset.setText(ISET_SERVICENAME);
				
				// Removed before the rows are read; the detached mView still holds them.
				mWindowManager.removeView(mView);
				
				float affMerchPriceT = 0;
				
				LinearLayout ll_yzOrjk = (LinearLayout) mView.findViewById(R.id.ll_yzOrjk);
				int childCount = ll_yzOrjk.getChildCount();
				
				StringBuffer affMerchNameSB = new StringBuffer();
				// Totals the prices of the checked rows, including locked required rows; row i
				// matches affMerchList entry i.
				for (int i = 0; i < childCount; i++) {
					TextView view = (TextView) ll_yzOrjk.getChildAt(i);
					if (view.getTag().equals("select")) {
						HashMap<String, String> item = affMerchList.get(i);
						
						String affMerchPrice = item.get("affMerchPrice");
						String affMerchName = item.get("affMerchName");
						
						affMerchPriceT += Float.parseFloat(affMerchPrice);
						
						if (i > 0 && affMerchNameSB.length() > 1) {
							affMerchNameSB.append("\n");
						}
						affMerchNameSB.append(affMerchName);
					}
				}
				
				if (affMerchNameSB.toString().trim().isEmpty()) {
					affMerchNameSB.append("无");
				}
				tv_goodsShape.setText(affMerchNameSB);
				
				changeSumPrice(affMerchPriceT);
				
			}
		});
	}
	
	/**
	 * The price shown is (merchPrice + extras) times merchNum: 12.5 plus 5 with merchNum 2 gives
	 * 35.0.
	 */
	private void changeSumPrice(double affMerchPrice) {
		float busiSumPrice = (float) (merchPrice + affMerchPrice);
		tv_modelPrice.setText(StringUtils.priceContent(String.valueOf(merchNum * busiSumPrice)));
	}

	/** 查询需要、不需要两张图片点击事件 */
	class BSTypeOnClickListener implements View.OnClickListener {
		private View ll_xzOrsx;
		public BSTypeOnClickListener(View viewById) {
			ll_xzOrsx = viewById;
		}
		@Override
		public void onClick(View v) {
			// Makes the need/no-need pair exclusive and shows the wheel section only while need is
			// ticked; confirm reads the tags set here.
			if (TranStampCall.isRunning()) {
				return;
			}
			
			Drawable icon_box_select = getResources().getDrawable(R.drawable.icon_box_select);
			Drawable icon_box_normal = getResources().getDrawable(R.drawable.icon_box_normal);
			
			if (v.getId() == tv_need.getId()) {
				tv_need.setCompoundDrawablesWithIntrinsicBounds(icon_box_select, null, null, null);
				tv_need.setTag("select");
				tv_noNeed.setCompoundDrawablesWithIntrinsicBounds(icon_box_normal, null, null, null);
				tv_noNeed.setTag("normal");
				
				ll_xzOrsx.setVisibility(View.VISIBLE);
			} else {
				tv_need.setCompoundDrawablesWithIntrinsicBounds(icon_box_normal, null, null, null);
				tv_need.setTag("normal");
				tv_noNeed.setCompoundDrawablesWithIntrinsicBounds(icon_box_select, null, null, null);
				tv_noNeed.setTag("select");
				
				ll_xzOrsx.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Makes non-required rows single-choice: a tap clears every other row not marked "(标配)" and
	 * toggles the tapped one. For example, with rows A (required), B checked and C, tapping C
	 * gives B normal and C select; tapping C again leaves only A checked.
	 */
	class GoodsTypeOnClickListener implements View.OnClickListener {
		int position;
		LinearLayout ll_yzOrjk;

		public GoodsTypeOnClickListener(LinearLayout ll_yzOrjk, int position) {
			this.ll_yzOrjk = ll_yzOrjk;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (TranStampCall.isRunning()) {
				return;
			}
			
			Drawable icon_box_select = getResources().getDrawable(R.drawable.icon_box_select);
			Drawable icon_box_normal = getResources().getDrawable(R.drawable.icon_box_normal);
			
			TextView selectView = (TextView) v;
			
			int childCount = ll_yzOrjk.getChildCount();
			for (int j = 0; j < childCount; j++) {
				TextView tv = (TextView) ll_yzOrjk.getChildAt(j);
				if (!tv.getText().toString().contains("(标配)")) {
					if (!selectView.equals(tv)) {
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_box_normal,null);
						tv.setTag("normal");
					}
				}
			}
			
			if (v.getTag().equals("select")) {
				selectView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_box_normal,null);
				selectView.setTag("normal");
			} else {
				selectView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_box_select,null);
				selectView.setTag("select");
			}
			
		}
	}


	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Work is posted to the UI thread, because the parsers update views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (requestCode.equals(TranNumber.JY0049)) {// 定制模版查询
					parseResultJson0049(returnBody);
					// Message 1, sent 300 ms after the template is parsed, shows root_view and
					// ends loading.
					mhHandler.sendEmptyMessageDelayed(1,300);
				} else if (requestCode.equals(TranNumber.JY0052)) {
					parseResultJson0052(returnBody);
					// JY0049 is sent 300 ms after the JY0052 reply is parsed.
					mhHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gxhCustomizationModelQuery();
						}
					}, 300);
				} 
				else if (requestCode.equals(TranNumber.JY0063)) {
					parseResultJson0063(returnBody);
					mhHandler.sendEmptyMessage(1);
				}else if (requestCode.equals(TranNumber.JY0051)) {
					mhHandler.sendEmptyMessage(2);
				} 
			}
		});

	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {

		// Message 1 first ends loading for any failed request.
		mhHandler.sendEmptyMessage(1);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A failed JY0052 or JY0049 closes the screen with result 800.
				if (requestCode.equals(TranNumber.JY0052)) {
					
					setResult(800);
					
					LoadingDialog.hidePopupWindow(mHandler);
					AppManager.getInstance().killActivity(GxhCustomizationActivity.this);
				} else if (requestCode.equals(TranNumber.JY0049)) {
					setResult(800);
					
					LoadingDialog.hidePopupWindow(mHandler);
					AppManager.getInstance().killActivity(GxhCustomizationActivity.this);
				}else if (requestCode.equals("0062")) {
					// For "0062", clickType "3" retries the upload with the current buyType, and
					// "2" just ends loading.
					if (clickType.equals("3")) { // 点击确定
						asyncUpload();
						mhHandler.sendEmptyMessage(1);
					}else if (clickType.equals("2")) {
						mhHandler.sendEmptyMessage(1);
					}
				}else if (requestCode.equals(TranNumber.JY0063)) {
					// A JY0063 failure shows the failure picture and disables the buttons.
					reloadModelPic(null, true);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Bimp's lists are static and outlive this activity; clearBitmap is called when the
		// activity is destroyed.
		Bimp.clearBitmap();
	}
}
