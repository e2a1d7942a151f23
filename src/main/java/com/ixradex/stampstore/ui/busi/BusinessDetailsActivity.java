/*
 * Shows one product's detail screen and lets the user buy it, put it in the shopping cart, or open
 * customization for it. onCreate calls busiDetails, which sends a JY0026 query; successCallBack
 * then runs on the UI thread and chains JY0026 to loadBusiDetailsData, JY0027 to the "you may
 * like" list and, for a logged-in user, JY0032 to the cart badge. loadBusiDetailsData builds one
 * row per specification inside ll_parentNormsType and stores each row's data in view tags (type,
 * limit, price, selected state), which onClick, addorBuyCheck and getAddNormsTypes read back
 * later. Dialog button choices come back through errorCallBack keyed by a tip code, and the
 * screens it opens report back through onActivityResult.
 */
package com.ixradex.stampstore.ui.busi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.MsgReturn;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.ShoppingUnionCheck;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessGoodsQueryRequest;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.gxh.GxhCustomizationActivity;
import com.ixradex.stampstore.ui.user.CertificationActivity;
import com.ixradex.stampstore.ui.user.LoginActivity;
import com.ixradex.stampstore.utils.BitmapSlice;
import com.ixradex.stampstore.utils.mbutils.DateUtils;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.CustomToast;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.jazzviewpage.JazzyViewPager;
import com.ixradex.stampstore.view.jazzviewpage.OutlineContainer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BusinessDetailsActivity
 * @Description: 商品详情界面
 */
public class BusinessDetailsActivity extends BaseActivity implements OnClickListener {

	/** 普通单选框标签 */
	public static final String BOX_NORMAL = "normal";
	/** 选中单选框标签 */
	public static final String BOX_SELECT = "select";

	/** 查询商品详情入库成功是否事务 */
	public static boolean isSuceess0032 = true;

	/** 商品图片 */
	private ImageView iv_commodity_picture;
	/** 规格价格、数量父控件 */
	private LinearLayout ll_parentNormsType, ll_parentNormsPrice;
	/** 简单介绍控件 */
	private TextView tv_simple_details;
	/** 购物车数字 */
	public TextView tv_shopping_number;
	/** 活动预告、活动标题 */
	private TextView tv_reserve, tv_reserve_content;
	/** 商品类型 */
	private TextView tv_merchSaleType;
	/** 日期 */
	private LinearLayout ll_date;
	/** 最低积分 */
	private TextView tv_minimum_integral;
	/** 获得积分 */
	private TextView tv_get_integral;
	/** 抵扣积分 */
	private TextView tv_deduct_integral;
	/** 归属网点 */
	private TextView tv_belong_dep;
	/** 发行日期 */
	private TextView tv_issue_date;
	/** 立即购买、放入购物车 */
	private TextView tv_now_buy, tv_put_shoppingcart;
	/** 您可能喜欢父布局控件 */
	private LinearLayout ll_you_like_layout;

	/** 商品图片控件 */
	private JazzyViewPager mViewPager = null;
	/** 商品图片集合 */
	private List<String> mImageUrls = new ArrayList<String>();
	/** 图片指示器及控件集合 */
	private ImageView[] mIndicators, mImageViews;
	/** 图片指示器控件 */
	private LinearLayout mIndicator = null;
	// 商品需要跳主页实名认证标志
	private int needAutonym = 0;

	/**
	 * 商品状态:0:售罄；1:已发布；2：未开始；3：过期
	 */
	final int MERCH_STATUS0 = 0;
	final int MERCH_STATUS1 = 1;
	final int MERCH_STATUS2 = 2;
	final int MERCH_STATUS3 = 3;

	/**
	 * merchID comes from the intent extras. merchPrice comes from the JY0026 reply and is later
	 * parsed as a float when a customized item is priced.
	 */
	private String merchID;
	private String merchPrice;

	// 规格集合数组
	private JSONArray mNormsTypes;
	// 商品简单介绍
	String merchDesc;

	/** 业务编号 */
	private String busiNo;
	/** 本线程是否执行标记 */
	private Thread taskThread = null;
	/**
	 * isFun gates addorBuyCheck so that only one cart check runs at a time; the worker thread sets
	 * it back to true when it ends.
	 */
	private boolean isFun = true;
	/** 获取服务器返回消息体 */
	private MsgReturn msgReturn = null;

	// =================handler===========================
	public final int QUERY_SHOPPINGCARTCOUNT = 1;// 获得购物车数量
	/**
	 * These are message codes for mHandler: QUERY_SHOPPINGCARTCOUNT starts a new cart count query,
	 * and GET_SHOPPINGCARTCOUNT applies a count carried in msg.obj.
	 */
	public final int GET_SHOPPINGCARTCOUNT = 2;// 设置购物车数量

	// ====================================================
	final String BUY_TYPE1 = "1";// 立即购买
	/**
	 * addorBuyCheck receives one of these: "1" goes to the cart after a passing check, "2" asks
	 * whether to pay or keep shopping, and "3" opens the customization screen without any server
	 * check.
	 */
	final String BUY_TYPE2 = "2";// 放入购物车
	final String BUY_TYPE3 = "3";// 定制物品

	/**
	 * The handler is created while the activity is constructed on the main thread, so it is bound
	 * to the main looper; worker threads use it to touch views.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUERY_SHOPPINGCARTCOUNT) {
				loadShoppingCartCount();
			} else if (msg.what == GET_SHOPPINGCARTCOUNT) {
				// msg.obj must hold an Integer; the cast unboxes it, and any other type would
				// throw here.
				int recordNum = (Integer) msg.obj;
				tv_shopping_number.setVisibility(StampApplication.appCstmMsg.isLogin() ? View.VISIBLE : View.GONE);
				tv_shopping_number.setText(String.valueOf(recordNum));
				// Also pushes the count to the main screen, so MainActivity.mainActivity must
				// already exist.
				MainActivity.mainActivity.changeCount(recordNum);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StampApplication.isRunning = false;
		setContentView(R.layout.activity_busidetails);
		// Views are looked up right after setContentView and before busiDetails, because the reply
		// callbacks write into these fields.
		findViewById();
		initView();
		busiDetails();
	}

	@Override
	protected void findViewById() {
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.busidetails_busi_details_name));

		// 购物车按钮
		findViewById(R.id.iv_shopping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					startLoginOrShoppingcart(BusinessDetailsActivity.this);
				}
			}
		});
		// 回退按钮
		findViewById(R.id.rl_backpage).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					AppManager.getInstance().killActivity(BusinessDetailsActivity.this);
				}
			}
		});

		ll_you_like_layout = (LinearLayout) findViewById(R.id.ll_you_like_layout);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		ll_parentNormsPrice = (LinearLayout) findViewById(R.id.ll_parentNormsPrice);
		ll_parentNormsType = (LinearLayout) findViewById(R.id.ll_parentNormsType);
		iv_commodity_picture = (ImageView) findViewById(R.id.iv_commodity_picture);
		tv_reserve = (TextView) findViewById(R.id.tv_reserve);
		tv_reserve_content = (TextView) findViewById(R.id.tv_reserve_content);
		tv_merchSaleType = (TextView) findViewById(R.id.tv_merchSaleType);
		tv_minimum_integral = (TextView) findViewById(R.id.tv_minimum_integral);
		tv_get_integral = (TextView) findViewById(R.id.tv_get_integral);
		tv_deduct_integral = (TextView) findViewById(R.id.tv_deduct_integral);
		tv_belong_dep = (TextView) findViewById(R.id.tv_belong_dep);
		tv_issue_date = (TextView) findViewById(R.id.tv_issue_date);
		tv_simple_details = (TextView) findViewById(R.id.tv_simple_details);
		// 设置图片轮转控件宽高
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		// The picture pager and the single fallback image both get 30% of the screen height, e.g.
		// 1920 px high gives 576 px; this is set during onCreate, before the first layout pass.
		int proportionHeight = (int) (baseScreenHeight * 0.3);
		ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
		ViewGroup.LayoutParams ivLayoutParams = iv_commodity_picture.getLayoutParams();
		layoutParams.height = proportionHeight;
		ivLayoutParams.height = proportionHeight;

		// 图片指示器
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		tv_shopping_number = (TextView) findViewById(R.id.tv_shopping_number);
		tv_shopping_number.setVisibility(View.GONE);
		tv_now_buy = (TextView) findViewById(R.id.tv_now_buy);
		tv_put_shoppingcart = (TextView) findViewById(R.id.tv_put_shoppingcart);
		// The default tag is "66". onClick treats every tag other than "71" as a normal purchase;
		// loadBusiDetailsData switches the tag to "71" for customized goods.
		tv_now_buy.setTag("66");

		tv_now_buy.setOnClickListener(this);
		tv_put_shoppingcart.setOnClickListener(this);
	}

	private void setImageBackground(int selectItemsIndex) {
		// Marks the dot at selectItemsIndex as current and every other dot as plain. mIndicators
		// exists only after a reply with at least one picture, which is also the only case that
		// registers the page listener calling this.
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.feature_point);
			}
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match the openActivityForResult calls in this class: 12288 for login,
		// 16384 for certification and 32768 for customization.
		if (resultCode == RESULT_OK) {
			// After a successful login, the cart count is queried again through the handler, so
			// the badge shows for the user who just logged in.
			if (requestCode == 12288) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(QUERY_SHOPPINGCARTCOUNT);
					}
				});
			} else if (requestCode == 16384) {
				StampApplication.appCstmMsg.isAutonym = String.valueOf(0);
			} else if (requestCode == 32768) {
				// Customization returning either OK or cancelled leads straight to the cart flow,
				// which still checks the login.
				startLoginOrShoppingcart(this);
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == 32768) {
				startLoginOrShoppingcart(this);
			}
		}
	}

	/** 进入购物车页面再获得该商品在购物车状态 */
	private void loadShoppingCartCount() {
		// JY0032
		JYCommonRequest.shoppingCartOrFragmentResult(4, StampApplication.appCstmMsg.cstmNo, busiNo, this);
	}

	/**
	 * 
	 * @Title: addorBuyCheck
	 * @Description: 加入购物车检查
	 */
	private void addorBuyCheck(final String buyType) {
		// The check applies when needAutonym is 0 and the stored real-name flag is not "0". That
		// flag is set to "0" only after the certification screen returns OK.
		if (needAutonym == 0 &&! String.valueOf(0).equals(StampApplication.appCstmMsg.isAutonym)) {
			ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0020", "01");
			ErrorMsgChangeShow.showToastUniteTip(BusinessDetailsActivity.this, mErrorMsg, "", "0020");
			return;
		}
		// 判断规格
		HashMap<String, ArrayList<String>> norms = getAddNormsTypes();
		// getAddNormsTypes always fills both keys, in the same row order, so index i of normsTypes
		// and of merchNums belong to the same specification.
		ArrayList<String> normsTypes = norms.get("normsTypes");
		ArrayList<String> merchNums = norms.get("merchNums");
		// No selected specification means nothing to buy, so tip 0058 is shown and no request is
		// sent.
		if (normsTypes.isEmpty()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0058", "01");
					ErrorMsgChangeShow.showToastUniteTip(BusinessDetailsActivity.this, mErrorMsg, "", "0058");
				}
			});
			return;
		}
		// For customized goods every row must be selected; the first unselected row stops the flow
		// with a toast.
		if (buyType.equals(BUY_TYPE3)) {
			// 定制邮件,跳转到定制邮件页面
			int childCount = ll_parentNormsType.getChildCount();
			// Only the last row's quantity survives the loop, so it is the one passed on as
			// merchNum.
			String tv_number_text = "";
			for (int i = 0; i < childCount; i++) {
				View item_normstype = ll_parentNormsType.getChildAt(i);
				ImageView iv_selectBox = (ImageView) item_normstype.findViewById(R.id.iv_selectBox);
				EditText tv_number = (EditText) item_normstype.findViewById(R.id.tv_number);
				if (!iv_selectBox.getTag().equals(BOX_SELECT)) {
					// 提示
					CustomToast.showToast(this, "请勾选购买商品规格.");
					return;
				}
				tv_number_text = tv_number.getText().toString();
			}
			Bundle bundle = new Bundle();
			int merchNum = Integer.parseInt(tv_number_text);
			bundle.putString("merchID", merchID);
			bundle.putString("prepNumber", "");
			bundle.putString("busiNo", busiNo);
			bundle.putInt("merchNum", merchNum);
			// The price is the unit price times the quantity, e.g. merchPrice "2.50" with quantity
			// 3 gives 7.5.
			bundle.putFloat("merchPrice", Float.parseFloat(merchPrice) * merchNum);
			bundle.putString("mainFlag", String.valueOf(0));
			bundle.putString("JumpFlag", String.valueOf(0));
			OpenActivity.openActivityForResult(BusinessDetailsActivity.this, GxhCustomizationActivity.class,
					32768, bundle);
			return;
		}
		// isFun is cleared before the worker starts and restored when it finishes; a tap while it
		// is false starts no second check.
		if (isFun) {
			isFun = false;
			// 购物车校验请求体
			final LinkedHashMap<String, Object> bodyMap = new LinkedHashMap<String, Object>();
			// Body fields for the union check: the customer, the product, the number of selected
			// specs, the two parallel lists and the business number.
			bodyMap.put("cstmNo", StampApplication.appCstmMsg.cstmNo);
			bodyMap.put("cstmName", StampApplication.appCstmMsg.cstmName);
			bodyMap.put("merchID", merchID);
			bodyMap.put("recordNum", normsTypes.size());
			bodyMap.put("normsType", normsTypes);
			bodyMap.put("merchNum", merchNums);
			bodyMap.put("busiNo", busiNo);
			LoadingDialog.showPopupWindow(StampApplication.stampApp.getString(R.string.dialog_loading_name), this);
			// The server check blocks, so it runs off the UI thread; every view change it causes
			// is posted back through mHandler or runOnUiThread.
			taskThread = new Thread() {
				public void run() {
					// Prepares a Looper on this worker thread so that code called here which needs
					// one can run.
					Looper.prepare();
					isFun = false;
					// msgReturn is a field, so the result is also kept on the activity after the
					// thread ends.
					msgReturn = ShoppingUnionCheck.shoppingUnionCheck(busiNo, bodyMap);
					final ErrorMsg errorMsg = msgReturn.errorMsg;
					// "0000" means the check passed. For codes "0018" and "0021" the server's own
					// description becomes the tip header; for any other code the header stays
					// empty.
					if (!errorMsg.errorCode.equals("0000")) {
						String headMsg = "";
						if (errorMsg.errorCode.equals("0018")
								|| errorMsg.errorCode.equals("0021")) {
							headMsg = errorMsg.errorDesc;
						}
						final String headMsg2 = headMsg;
						// 消息错误!
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								ErrorMsgChangeShow.showToastUniteTip(BusinessDetailsActivity.this, errorMsg, headMsg2,
										TranNumber.JY0020);
							}
						});
					} else {
						// A passing check for "buy now" goes directly to the cart tab.
						if (buyType.equals(BUY_TYPE1)) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									startLoginOrShoppingcart(BusinessDetailsActivity.this);
								}
							});
						} else if (buyType.equals(BUY_TYPE2)) {
							// For "put in cart", the tip offers go-to-pay and keep-shopping
							// buttons; the choice returns through errorCallBack under "0077".
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0077", "05");
									ErrorMsgChangeShow.showToastUniteTip(
											BusinessDetailsActivity.this,
											mErrorMsg,
											"",
											getString(R.string.dialog_goPay_name),
											getString(R.string.dialog_keepShopping_name),
											"0077");
								}
							});
						}
					}
					// Resets the gate and clears taskThread on both the success and the error
					// path, so the next tap can start a new check.
					isFun = true;
					if (taskThread != null) {
						taskThread = null;
					}
					// Hides the loading dialog that was opened before the thread started; it is
					// given mHandler so that it can reach the UI thread.
					LoadingDialog.hidePopupWindow(mHandler);
					// quitSafely is called before loop, so loop returns at once and the thread
					// finishes.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};
			taskThread.start();
		}
	}

	/**
	 * 进入购物车
	 * 
	 * @param mContext
	 */
	public void startLoginOrShoppingcart(Context mContext) {
		// When the user is not logged in, isLogin shows tip 0059 instead; its confirm button opens
		// LoginActivity through errorCallBack.
		if (isLogin()) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// After 100 ms the loading dialog is hidden, this screen is closed, and the
					// main screen switches to tab 1.
					LoadingDialog.hidePopupWindow(mHandler);
					AppManager.getInstance().retainActivity();
					AppManager.getInstance().killActivity(BusinessDetailsActivity.this);
					MainActivity.mainActivity.selectTab(1);
				}
			}, 100);
		}
	}

	/**
	 * 
	 * @Title: isLogin
	 * @Description: 判断用户是否登录(false:没有登录)
	 */
	private boolean isLogin() {
		// Returns false and shows tip 0059 when no user is logged in. Callers only need to stop in
		// that case, because the tip itself offers the way to log in.
		boolean isLogin = true;
		if (!StampApplication.appCstmMsg.isLogin()) {
			// 提示用户需要登录
			ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0059", "01");
			ErrorMsgChangeShow.showToastUniteTip(BusinessDetailsActivity.this, mErrorMsg, "", "0059");
			isLogin = false;
		}
		return isLogin;
	}

	@Override
	public void onClick(View v) {
		// All taps are ignored while a TranStampCall request is running.
		if (!TranStampCall.isRunning()) {
			// 检查规格
			int childCount = ll_parentNormsType.getChildCount();
			// Checks every selected row before dispatching; unselected rows are skipped even when
			// their quantity is 0.
			for (int i = 0; i < childCount; i++) {
				View item_normstype = ll_parentNormsType.getChildAt(i);
				ImageView iv_selectBox = (ImageView) item_normstype.findViewById(R.id.iv_selectBox);
				TextView tv_normsName = (TextView) item_normstype.findViewById(R.id.tv_normsName);
				EditText tv_number = (EditText) item_normstype.findViewById(R.id.tv_number);
				if (iv_selectBox.getTag().equals(BOX_SELECT)) {
					String number = tv_number.getText().toString();
					String normsName = tv_normsName.getText().toString();
					// The quantity text is parsed as an integer; a selected row with 0 stops the
					// action with a toast naming that specification.
					int numberInt = Integer.parseInt(number);
					if (numberInt <= 0) {
						CustomToast.showToast(this, normsName + "数量必须大于0.");
						return;
					}
				}
			}
			switch (v.getId()) {
			case R.id.tv_now_buy:
				// The tag is "71" only when loadBusiDetailsData found a published customized
				// product; the buy button then opens customization instead of the cart check.
				String tag = tv_now_buy.getTag().toString();
				// 检查是否登录
				if (isLogin()) {
					// 判断是不是定制物品
					if ("71".equals(tag)) {
						addorBuyCheck(BUY_TYPE3);
					} else {
						addorBuyCheck(BUY_TYPE1);
					}
				}
				break;

			case R.id.tv_put_shoppingcart:
				// 检查是否登录
				// 放入购物车
				if (isLogin()) {
					addorBuyCheck(BUY_TYPE2);
				}
				break;
			}
		}
	}

	/**
	 * 
	 * @Title: busiDetails
	 * @Description: 商品详情
	 */
	private void busiDetails() {
		// The busiNo and merchID extras are required; they become the fields used by later
		// requests.
		Bundle extras = getIntent().getExtras();
		busiNo = extras.getString("busiNo");
		merchID = extras.getString("merchID");
		// 加载数据
		LinkedHashMap<String, Object> body = BusinessGoodsQueryRequest
				.requestJY0026(busiNo, merchID);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0026;
		// The reply arrives asynchronously in successCallBack or errorCallBack under JY0026.
		TranStampCall.callMsgReturn(rp, true);
	}

	/**
	 * 
	 * @Title: busiLikeDetails
	 * @Description: 猜你喜欢列表
	 */
	private void busiLikeDetails() {
		// Reads the same extras again into locals, so the "you may like" query always uses the
		// intent's values.
		Bundle extras = getIntent().getExtras();
		String busiNo = extras.getString("busiNo");
		String merchID = extras.getString("merchID");
		JYCommonRequest.busiLikeDetails(busiNo, merchID, this);
	}

	/**
	 * 加载商品详情入库数据
	 */
	private void loadBusiDetailsData(JSONObject returnBody) {
		String strBuff = DataDictionaryUtil.queryPM_SIGNSERVICE(this,
				"MERCHPICINDEX");
		if (TextUtils.isEmpty(strBuff)) {
		}
		// 商品图片数量
		int picNum = returnBody.optInt("picNum");
		// 商品是否需要实名
		needAutonym = returnBody.optInt("needAutonym");

		// A picture count of 0 hides the pager frame and shows the single fixed image view
		// instead.
		if (picNum != 0) {
			findViewById(R.id.fl_imgs).setVisibility(View.VISIBLE);
			iv_commodity_picture.setVisibility(View.GONE);
			// ID
			JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
			// 图片类型
			returnBody.optJSONArray("picType");
			// 图片尺寸
			returnBody.optJSONArray("sizeType");
			// 图片选中标签
			returnBody.optJSONArray("picIndex");

			// The list is cleared before refilling, so a repeated reply does not add pictures
			// twice.
			mImageUrls.clear();

			// Takes the first picNum entries of merchPicID; each ID is later passed to the image
			// displayer as both source and key.
			for (int i = 0; i < picNum; i++) {
				String merchPicID = merchPicIDs.optString(i);
				mImageUrls.add(merchPicID);
			}

			// Both arrays get one slot per picture, so the dots, the pages and mImageUrls share
			// indexes.
			mIndicators = new ImageView[mImageUrls.size()];
			mImageViews = new ImageView[mImageUrls.size()];

			// A single picture needs no page indicator, so the dot row is hidden.
			if (mImageUrls.size() <= 1) {
				mIndicator.setVisibility(View.GONE);
			}

			// Dot 0 starts as current, matching the pager's first page.
			for (int i = 0; i < mIndicators.length; i++) {
				ImageView imageView = new ImageView(this);
				mIndicators[i] = imageView;
				if (i == 0) {
					mIndicators[i]
							.setBackgroundResource(R.drawable.feature_point_cur);
				} else {
					mIndicators[i]
							.setBackgroundResource(R.drawable.feature_point);
				}

				mIndicator.addView(imageView);
			}

			// The page views are created once here and reused by ImageViewsAdapter for their
			// positions.
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(ivParams);
				mImageViews[i] = imageView;
			}

			// Page changes move the current dot through setImageBackground.
			ImageViewsAdapter imageViewsAdapter = new ImageViewsAdapter();
			mViewPager.setAdapter(imageViewsAdapter);
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		} else {
			// 图片数量为0
			LoadingDialog.hidePopupWindow(mHandler);
			// Only the no-picture branch hides the loading dialog here; otherwise it stays until
			// the JY0027 or JY0032 reply hides it.
			findViewById(R.id.fl_imgs).setVisibility(View.GONE);
			iv_commodity_picture.setVisibility(View.VISIBLE);
		}

		// 业务编号
		String busiNo = returnBody.optString("busiNo", "");
		// The business name is the SERVICENAME of the first dictionary row for this busiNo, or
		// empty when nothing matches.
		List<Map<String, String>> businessName = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "BUSINESS", busiNo);
		String busiName = "";
		if (!businessName.isEmpty()) {
			busiName = businessName.get(0).get("SERVICENAME");
		}
		// 商品销售类型
		String merchSaleType = returnBody.optString("merchSaleType", "");
		// 商品名称
		String merchName = returnBody.optString("merchName", "");
		// 最低积分
		String leastScore = returnBody.optString("leastScore", "");
		// 商品状态
		int merchStatus = returnBody.optInt("merchStatus", 0);
		// 商品价格
		merchPrice = returnBody.optString("merchPrice", "");
		// 抵扣积分
		String deductScore = returnBody.optString("deductScore", "");
		// 获得积分
		String gainScore = returnBody.optString("gainScore", "");
		// 归属网点
		returnBody.optString("brchNo", "");
		// Only the branch name is shown; the brchNo value is read but not kept.
		String brchName = returnBody.optString("brchName", "");
		// 发行日期
		String launchDate = returnBody.optString("launchDate", "");
		// 售卖时段数目
		int saleTimeNum = returnBody.optInt("saleTimeNum", 0);
		// 当前库存量
		int curRepertory = returnBody.optInt("curRepertory", 0);
		// 商品简单介绍
		merchDesc = returnBody.optString("merchDesc", "");
		// Lets the short description scroll inside its own view.
		tv_simple_details.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Img tags in the HTML go through URLImageParser, which returns empty drawables and fills
		// them in once each image has loaded.
		tv_simple_details.setText(Html.fromHtml(merchDesc, new URLImageParser(tv_simple_details), null));
		// 规格类型
		mNormsTypes = returnBody.optJSONArray("normsType");
		// 规格价格
		JSONArray normsPrices = returnBody.optJSONArray("normsPrice");
		// 商品规格名称
		JSONArray normsNames = returnBody.optJSONArray("normsName");
		// 每限定额
		JSONArray limitNums = returnBody.optJSONArray("limitNum");
		// 活动预告、商品名称
		tv_reserve.setText("【" + busiName + "】");
		tv_reserve_content.setText(merchName);
		// Same dictionary lookup as above, for the sale type label; an empty result shows empty
		// brackets.
		List<Map<String, String>> MERCHSALETYPE = DataDictionaryUtil
				.queryPM_ARRAYSERVICE(this, "MERCHSALETYPE", merchSaleType);
		String merchSaleTypeName = "";
		if (!MERCHSALETYPE.isEmpty()) {
			merchSaleTypeName = MERCHSALETYPE.get(0).get("SERVICENAME");
		}
		// 商品类型
		tv_merchSaleType.setText("【"+ merchSaleTypeName +"】");
		// 最低
		tv_minimum_integral.setText(tv_minimum_integral.getText().toString() + leastScore);
		// 获得积分
		tv_get_integral.setText(tv_get_integral.getText().toString() + gainScore);
		// 抵扣积分
		tv_deduct_integral.setText(tv_deduct_integral.getText().toString() + deductScore);
		// 归属网点
		tv_belong_dep.setText(tv_belong_dep.getText().toString() + "\t" + brchName);
		// 发行日期
		tv_issue_date.setText(tv_issue_date.getText().toString() + "\t"
				+ DateUtils.transformDateFormat(launchDate));

		// Builds one price row per entry of normsType; the name and price arrays are read at the
		// same index, and a missing price falls back to "0.0".
		for (int i = 0; i < mNormsTypes.length(); i++) {
			// 规格价格
			View item_norms_price = getLayoutInflater().inflate(R.layout.item_norms_price, null);
			LinearLayout layout = (LinearLayout) item_norms_price.findViewById(R.id.ll_normsPrice);
			TextView tv_normsPriceTitle = (TextView) item_norms_price.findViewById(R.id.tv_normsPriceTitle);
			TextView tv_normsPrice = (TextView) item_norms_price.findViewById(R.id.tv_normsPrice);
			String normsName = normsNames.optString(i);
			String normsPrice = StringUtils.appendContent(normsPrices.optString(i,"0.0"));
			tv_normsPriceTitle.setText(normsName + "价格");
			tv_normsPrice.setText(normsPrice);

			ll_parentNormsPrice.addView(item_norms_price);
		}
		// 规格数量
		for (int i = 0; i < mNormsTypes.length(); i++) {
			// Builds one quantity row per specification. All selection, count and limit data for a
			// row lives in that row's view tags and text, not in fields.
			View item_normstype = getLayoutInflater().inflate(R.layout.item_normstype, null);
			LinearLayout ll_parentNormsNumber = (LinearLayout) item_normstype.findViewById(R.id.ll_parentNormsNumber);
			ImageView iv_selectBox = (ImageView) item_normstype.findViewById(R.id.iv_selectBox);
			TextView tv_normsName = (TextView) item_normstype.findViewById(R.id.tv_normsName);
			final ImageView iv_sub_count = (ImageView) item_normstype.findViewById(R.id.iv_sub_count);
			final EditText tv_number = (EditText) item_normstype.findViewById(R.id.tv_number);
			final ImageView iv_add_count = (ImageView) item_normstype.findViewById(R.id.iv_add_count);
			TextView tv_max_number = (TextView) item_normstype.findViewById(R.id.tv_max_number);

			// Every row starts selected, with quantity 1.
			iv_selectBox.setTag(BOX_SELECT);

			String normsType = mNormsTypes.optString(i);
			String normsName = normsNames.optString(i);
			String normsPrice = StringUtils.appendContent(normsPrices.optString(i,"0.0"));
			final String limitNum = limitNums.optString(i);
			// A missing limit gives an empty string and 0 here.
			final int limitNumInt = limitNums.optInt(i);
			// Any "*" in the layout's limit label is replaced by the limit, e.g. a limit of 5
			// turns "*" into "5".
			final String limitNumText = tv_max_number.getText().toString().replaceAll("\\*", limitNum);
			int buyNumInt = 1;
			tv_normsName.setText(normsName);
			tv_number.setText(String.valueOf(buyNumInt));
			tv_number.setSelection(String.valueOf(buyNumInt).length());
			tv_max_number.setText(limitNumText);
			// These tags carry data for other methods: the name tag holds the spec type for
			// getAddNormsTypes, and the max tag holds the limit text for the add button.
			tv_normsName.setTag(normsType);
			tv_max_number.setTag(limitNum);
			tv_number.setTag(normsPrice);

			// Sets the starting state of the plus and minus buttons from the limit and the
			// starting quantity of 1.
			updateClickStatus(iv_add_count, iv_sub_count, limitNumInt, buyNumInt);

			NormsOnClickListener normsOnClickListener = new NormsOnClickListener(
					ll_parentNormsNumber);
			iv_selectBox.setOnClickListener(normsOnClickListener);
			iv_sub_count.setOnClickListener(normsOnClickListener);
			iv_add_count.setOnClickListener(normsOnClickListener);
			// Leaving the field while it reads 0 resets it to 1; the text watcher writes "0" when
			// the field is emptied.
			tv_number.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only the loss of focus is handled; gaining focus changes nothing.
					if (!hasFocus) {
						int number = Integer.parseInt(tv_number.getText().toString());
						if (number == 0) {
							tv_number.setText(String.valueOf(1));
						}
					}
				}
			});
			// 监听文本输入事件
			final android.text.TextWatcher textWatcher = new android.text.TextWatcher() {

				// 防止setText时重复进入
				boolean flag = false;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String number = s.toString();
					// flag is true only while this watcher is writing its own text, so the nested
					// onTextChanged call caused by setText is skipped.
					if (s != null && s.toString().length() > 0 && !flag) {
						int numberInt = Integer.parseInt(number);
						// A value above the limit is replaced by the limit, e.g. limit 5 and typed
						// 12 gives 5, with plus disabled and minus enabled.
						if (numberInt > limitNumInt) {
							number = limitNum;
							iv_add_count.setImageResource(R.drawable.icon_add_normal);
							iv_add_count.setEnabled(false);
							iv_sub_count.setImageResource(R.drawable.icon_sub_select);
							iv_sub_count.setEnabled(true);
						} else {
							// 判断最小
							iv_add_count.setImageResource(R.drawable.icon_add_select);
							iv_add_count.setEnabled(true);
							iv_sub_count.setImageResource(R.drawable.icon_sub_select);
							iv_sub_count.setEnabled(true);
							if (numberInt >= limitNumInt) {
								iv_add_count.setImageResource(R.drawable.icon_add_normal);
								iv_add_count.setEnabled(false);
							}
							if (numberInt <= 1) {
								iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
								iv_sub_count.setEnabled(false);
							}
						}
						// Writing the value back through parseInt also drops leading zeros, e.g.
						// "07" becomes "7".
						flag = true;
						tv_number.setText(String.valueOf(Integer
								.parseInt(number)));
						tv_number.setSelection(String.valueOf(
								Integer.parseInt(number)).length());
					} else if (!flag){
						// An emptied field is written as "0"; the focus listener or
						// dispatchTouchEvent later turns it into 1.
						number = "0";
						tv_number.setText(String.valueOf(number));
						tv_number.setSelection(String.valueOf(number).length());
						flag = true;
					}
					// Cleared after either branch, so the next user edit is handled again.
					flag = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};

			tv_number.addTextChangedListener(textWatcher);
			ll_parentNormsType.addView(item_normstype);
		}

		// 更新日期
		if (saleTimeNum > 0) {
			// Start and end times are read at the same index as each sale time type.
			JSONArray saleTimeTypes = returnBody
					.optJSONArray("saleTimeType");
			JSONArray startTimes = returnBody
					.optJSONArray("startTime");
			JSONArray endTimes = returnBody.optJSONArray("endTime");
			// Each period is shown as its type name followed by a colon, then a new line and tab
			// with the start time and "~" with the end time; empty parts are left out.
			for (int i = 0; i < saleTimeTypes.length(); i++) {
				List<Map<String, String>> saletimetype = DataDictionaryUtil
						.queryPM_ARRAYSERVICE(this,
								"SALETIMETYPE",
								saleTimeTypes.optString(i));
				String saleTimeTypeName = "";
				if (!saletimetype.isEmpty()) {
					saleTimeTypeName = saletimetype.get(0).get("SERVICENAME").toString();
				}
				// The date_item layout's root must be a TextView for this cast to work.
				TextView tv_date = (TextView) getLayoutInflater().inflate(R.layout.date_item, null);

				StringBuffer sb = new StringBuffer();
				sb.append(saleTimeTypeName + ":");
				String startTime = startTimes.optString(i);
				String endTime = endTimes.optString(i);

				if (!TextUtils.isEmpty(startTime)) {
					sb.append("\n\t");
					sb.append(startTime);
				}

				if (!TextUtils.isEmpty(endTime)) {
					sb.append("~");
					sb.append(endTime);
				}

				tv_date.setText(sb.toString());

				ll_date.addView(tv_date);
			}
		}

		// 0：售罄；约束：如果curRepertory == 0 则merchStatus 必须是售罄；

		if (curRepertory == 0) {
			// Stock of 0 overrides the server status with 0 (sold out), whatever status was sent.
			merchStatus = 0;
		}

		// Statuses 0, 2 and 3 fall through to the same block, which hides both buy buttons and
		// shows the inactive button; status 1 keeps the buttons as they are.
		switch (merchStatus) {

		case MERCH_STATUS0:
			// 售罄
		case MERCH_STATUS2:
			// 未开始
		case MERCH_STATUS3:
			// 过期
			tv_now_buy.setVisibility(View.GONE);
			tv_put_shoppingcart.setVisibility(View.GONE);
			TextView tv_soldout = (TextView) findViewById(R.id.tv_soldout);
			TextView tv_soldoutbtn = (TextView) findViewById(R.id.tv_soldoutbtn);
			tv_soldout.setVisibility(View.GONE);
			tv_soldoutbtn.setVisibility(View.VISIBLE);
			break;
		case MERCH_STATUS1:
			// 已发布
			// 判断是否是定制物品
			if (busiNo.equals("71")) {
				// 定制物品
				tv_now_buy.setText(getString(R.string.busidetails_customization_now_name));
				// When the local busiNo from the reply is "71", the buy button becomes the
				// customize button and gets tag "71", which onClick uses to pick the customization
				// path.
				tv_now_buy.setTag("71");
				tv_now_buy.setVisibility(View.VISIBLE);
				tv_put_shoppingcart.setVisibility(View.GONE);
			}
			break;
		}
		// Sale type "2" hides the buy buttons after the status switch, so it also overrides a
		// published status and changes both labels.
		if (merchSaleType.equals("2")) {
			tv_now_buy.setVisibility(View.GONE);
			tv_put_shoppingcart.setVisibility(View.GONE);
			TextView tv_soldout = (TextView) findViewById(R.id.tv_soldout);
			TextView tv_soldoutbtn = (TextView) findViewById(R.id.tv_soldoutbtn);
			tv_soldout.setVisibility(View.GONE);
			tv_soldoutbtn.setVisibility(View.VISIBLE);
			tv_soldout.setText(getString(R.string.busidetails_no_sell_name));
			tv_soldoutbtn.setText(getString(R.string.busidetails_nosell_name));
		}
		// 查询[猜你喜欢]列表
		busiLikeDetails();
		// 将根容器显示
		findViewById(R.id.root_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Only page selection is used, to move the current dot.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int selectItemsIndex) {
			// The index is the page position, which matches the dot index.
			setImageBackground(selectItemsIndex);
		}
	}

	/**
	 * Serves the ImageViews from mImageViews by position and registers each with the
	 * JazzyViewPager, which needs the mapping for its transitions.
	 */
	public class ImageViewsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count equals the picture count set in loadBusiDetailsData.
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap a page in an OutlineContainer, so the page view is then its first
			// child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		/**
		 * Removes the view that setObjectForPosition stored for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 加载图片
			SimpleImageDisplayer.displayerImage(mImageUrls.get(position), mImageUrls.get(position),
					mImageViews[position]);
			((ViewPager) container).addView(mImageViews[position], 0);
			// Records which view belongs to this position; destroyItem looks it up through
			// findViewFromObject.
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}

	}

	/**
	 * 
	 * @ClassName: NormsOnClickListener
	 * @Description: 规格选择及数量增减按钮事件监听器
	 */
	class NormsOnClickListener implements OnClickListener {
		/**
		 * The row container whose own child views this listener reads and updates, so each row's
		 * buttons act only on that row.
		 */
		LinearLayout ll_parentNormsNumber;

		public NormsOnClickListener(LinearLayout ll_parentNormsNumber) {
			super();
			this.ll_parentNormsNumber = ll_parentNormsNumber;
		}

		@Override
		public void onClick(View v) {
			// Ignored while a TranStampCall request is running.
			if (!TranStampCall.isRunning()) {
				ImageView iv_selectBox = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_selectBox);
				ImageView iv_sub_count = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_sub_count);
				ImageView iv_add_count = (ImageView) ll_parentNormsNumber.findViewById(R.id.iv_add_count);
				TextView tv_number = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_number);
				TextView tv_max_number = (TextView) ll_parentNormsNumber.findViewById(R.id.tv_max_number);
				switch (v.getId()) {
				case R.id.iv_selectBox:
					// 单选框
					if (iv_selectBox.getTag().equals(BOX_SELECT)) {
						// Toggles the row between selected and not selected; the tag is the state
						// that the other methods read.
						iv_selectBox.setImageResource(R.drawable.icon_receipt_box_normal);
						iv_selectBox.setTag(BOX_NORMAL);
					} else {
						iv_selectBox.setImageResource(R.drawable.icon_receipt_box_select);
						iv_selectBox.setTag(BOX_SELECT);
					}
					break;

				case R.id.iv_sub_count:
					// 数量减
					// 判断当前单选框状态
					if (iv_selectBox.getTag().equals(BOX_NORMAL)) {
						// Plus and minus do nothing on an unselected row.
						return;
					} else {
						// Reads the row's quantity and decreases it by one.
						int curtNormsNumber = Integer.parseInt(tv_number.getText().toString().trim());
						curtNormsNumber--;
						// Going below 1 only disables minus; the text is not changed, so 1 stays
						// 1.
						if (curtNormsNumber < 1) {
							iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
							iv_sub_count.setEnabled(false);
							iv_add_count.setImageResource(R.drawable.icon_add_select);
							iv_add_count.setEnabled(true);
						} else {
							iv_sub_count.setImageResource(R.drawable.icon_sub_select);
							iv_sub_count.setEnabled(true);
							iv_add_count.setImageResource(R.drawable.icon_add_select);
							iv_add_count.setEnabled(true);
							// Writing the new quantity also runs the row's text watcher, which
							// sets the same button states again.
							tv_number.setText(String.valueOf(curtNormsNumber));
							if (curtNormsNumber <= 1) {
								iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
								iv_sub_count.setEnabled(false);
							}
						}

					}
					break;

				case R.id.iv_add_count:
					// 数量加
					// 判断当前单选框状态
					if (iv_selectBox.getTag().equals(BOX_NORMAL)) {
						return;
					} else {
						// 添加购买判断次数，超过限定次数不再增加
						String limitNumText = (String) tv_max_number.getTag();
						// The limit comes from the tag of tv_max_number, set when the row was
						// built.
						int limitNum = Integer.parseInt(limitNumText);
						int curtNormsNumber = Integer.parseInt(tv_number.getText().toString().trim());
						curtNormsNumber++;
						// 修改数量时切换增减键显示效果
						if (curtNormsNumber > limitNum) {
							// Going above the limit leaves the text unchanged, e.g. limit 3 and
							// quantity 3 stays 3 with plus disabled.
							iv_add_count.setImageResource(R.drawable.icon_add_normal);
							iv_add_count.setEnabled(false);
							iv_sub_count.setImageResource(R.drawable.icon_sub_select);
							iv_sub_count.setEnabled(true);
						} else {
							iv_add_count.setImageResource(R.drawable.icon_add_select);
							iv_add_count.setEnabled(true);
							iv_sub_count.setImageResource(R.drawable.icon_sub_select);
							iv_sub_count.setEnabled(true);
							// Within the limit the new quantity is written, and reaching the limit
							// disables plus, e.g. 2 becomes 3 with limit 3.
							tv_number.setText(String.valueOf(curtNormsNumber));
							if (curtNormsNumber >= limitNum) {
								iv_add_count.setImageResource(R.drawable.icon_add_normal);
								iv_add_count.setEnabled(false);
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Hides the keyboard when a touch starts outside the focused input field, and repairs
	 * quantities left at 0.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked against the focused field; later events of the same gesture
		// go through the steps at the end of the method.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// After hiding the keyboard, every quantity field reading "0" becomes 1, so
					// the value written after an emptied field never stays.
					int childCount = ll_parentNormsType.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View item_normstype = ll_parentNormsType.getChildAt(i);
						EditText tv_number = (EditText) item_normstype.findViewById(R.id.tv_number);
						if (tv_number.getText().toString().equals("0")) {
							tv_number.setText(String.valueOf(1));
						}
					}
				}
			}
			// The touch is still dispatched normally after the keyboard handling.
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			// For other actions these are the same steps the default dispatch takes: the window's
			// views first, then the activity's onTouchEvent.
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates; a null or non-EditText view returns false.
	 */
	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			// Right and bottom come from the position plus the size, e.g. left 40 and width 200
			// gives right 240.
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// 点击在输入框内则不隐藏键盘
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// The comparisons are strict, so a touch exactly on an edge counts as outside.
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Title: updateClickStatus
	 * @Description: 根据购买数量、最高值，切换增减键显示效果
	 */
	public void updateClickStatus(ImageView iv_add_count, ImageView iv_sub_count, int limitNumInt, int buyNumInt) {

		// A limit of 1 disables both buttons. The later checks can override this for the minus
		// button, and for the plus button when the quantity is not 1.
		if (limitNumInt == 1) {
			iv_add_count.setImageResource(R.drawable.icon_add_normal);
			iv_add_count.setEnabled(false);
			iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
			iv_sub_count.setEnabled(false);
		} else {
			// 判断最小
			iv_add_count.setImageResource(R.drawable.icon_add_select);
			iv_add_count.setEnabled(true);
			iv_sub_count.setImageResource(R.drawable.icon_sub_select);
			iv_sub_count.setEnabled(true);
		}

		// Minus is enabled only when the quantity is not 1.
		if (buyNumInt == 1) {
			iv_sub_count.setImageResource(R.drawable.icon_sub_normal);
			iv_sub_count.setEnabled(false);
		} else {
			iv_sub_count.setImageResource(R.drawable.icon_sub_select);
			iv_sub_count.setEnabled(true);
		}

		// Plus is disabled only when the quantity equals the limit, e.g. limit 5 and quantity 1
		// keeps plus enabled and disables minus.
		if (buyNumInt == limitNumInt) {
			iv_add_count.setImageResource(R.drawable.icon_add_normal);
			iv_add_count.setEnabled(false);
		} else {
			iv_add_count.setImageResource(R.drawable.icon_add_select);
			iv_add_count.setEnabled(true);
		}
	}

	/**
	 * 获取选中的规格类型及对应购买数量
	 */
	private HashMap<String, ArrayList<String>> getAddNormsTypes() {
		// Returns two parallel lists for the selected rows only: spec types from the name tags and
		// quantities from the number text.
		HashMap<String, ArrayList<String>> norms = new HashMap<String, ArrayList<String>>();
		ArrayList<String> normsTypes = new ArrayList<String>();
		ArrayList<String> merchNums = new ArrayList<String>();
		int childCount = ll_parentNormsType.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childNormsView = ll_parentNormsType.getChildAt(i);
			ImageView iv_selectBox = (ImageView) childNormsView.findViewById(R.id.iv_selectBox);
			TextView tv_normsName = (TextView) childNormsView.findViewById(R.id.tv_normsName);
			TextView tv_number = (TextView) childNormsView.findViewById(R.id.tv_number);
			// 只统计选中的规格
			if (iv_selectBox.getTag().toString().equals(BOX_SELECT)) {
				// The spec type comes from the name's tag, not from its visible text.
				String normsType = tv_normsName.getTag().toString().trim();
				String normsNumber = tv_number.getText().toString().trim();
				normsTypes.add(normsType);
				merchNums.add(normsNumber);
			}
		}
		// addorBuyCheck reads these two keys by name.
		norms.put("normsTypes", normsTypes);
		norms.put("merchNums", merchNums);
		return norms;
	}

	/**
	 * Request replies can arrive off the UI thread, so all handling is moved there first.
	 */
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A reply that is not valid JSON is logged and ignored, and the loading dialog
				// stays as it is.
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (requestCode.equals(TranNumber.JY0026)) {
					isSuceess0032 = true;
					loadBusiDetailsData(returnBody);
				} else if (requestCode.equals(TranNumber.JY0027)) {
					// The "you may like" area is cleared before the new view is added, so repeated
					// replies do not stack.
					isSuceess0032 = true;
					ll_you_like_layout.removeAllViews();
					ll_you_like_layout.addView(JYCommonRequest
							.addYouLikeView(returnBody, getLayoutInflater()));
					// A logged-in user chains on to the cart count query, whose reply hides the
					// dialog; otherwise the dialog is hidden here.
					if (StampApplication.appCstmMsg.isLogin()) {
						loadShoppingCartCount();
					} else {
						LoadingDialog.hidePopupWindow(mHandler);
					}
				} else if (requestCode.equals(TranNumber.JY0032)) {
					isSuceess0032 = true;
					// A count of 0 leaves the badge and the main screen count untouched.
					int recordNum = returnBody.optInt("recordNum", 0);
					// The badge is shown only for a logged-in user, even when the reply has a
					// count.
					if (recordNum != 0) {
						tv_shopping_number.setVisibility(StampApplication.appCstmMsg
								.isLogin() ? View.VISIBLE : View.GONE);
						tv_shopping_number.setText(String.valueOf((recordNum)));
						MainActivity.mainActivity.changeCount(recordNum);
					}
					LoadingDialog.hidePopupWindow(mHandler);
				}
			}
		});
	}

	/**
	 * Receives both failed requests and dialog button choices; requestCode tells which tip or
	 * request, and clickType tells which button was pressed.
	 */
	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A failure of any of the three detail queries clears isSuceess0032 and hides the
				// loading dialog.
				if (requestCode.equals(TranNumber.JY0026)
						|| requestCode.equals(TranNumber.JY0027)
						|| requestCode.equals(TranNumber.JY0032)) {
					isSuceess0032 = false;
					LoadingDialog.hidePopupWindow(mHandler);
				} else if (requestCode.equals("0020")) {
					// For the real-name tip, button "1" opens certification with request code
					// 16384, whose OK result marks the user as certified.
					if (clickType.equals("1")) {
						// 提示用户实名
						OpenActivity.openActivityForResult(BusinessDetailsActivity.this,
								CertificationActivity.class, 16384);
					} else if (clickType.equals("2")) {
					}
				} else if (requestCode.equals("0059")) {
					// For the login tip, button "1" opens LoginActivity with request code 12288,
					// whose OK result refreshes the cart count.
					if (clickType.equals("1")) {
						// 提示用户需要登录
						OpenActivity.openActivityForResult(BusinessDetailsActivity.this,
								LoginActivity.class, 12288);
					} else if (clickType.equals("2")) {
					}
				} else if (requestCode.equals("0077")) {
					// For the added-to-cart tip, button "7" goes to the cart; button "8" stays on
					// this screen.
					if (clickType.equals("7")) {
						// 跳转到购物车
						startLoginOrShoppingcart(BusinessDetailsActivity.this);
					} else if (clickType.equals("8")) {
						// 继续购物
					}
				}
			}
		});
	}

	/**
	 * Frees the image memory used by this screen after the normal teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除使用过的imageLoader缓存
		ImageLoader.getInstance().clearMemoryCache();
		// The text is cleared before the bitmaps are recycled, so the description no longer draws
		// them.
		if (tv_simple_details != null) {
			// Each scaled description image stored in bitmaps is recycled here, skipping any
			// already recycled.
			tv_simple_details.setText(null);
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			System.gc();
		}
	}

	/**
	 * Collects every scaled bitmap made by URLImageParser, so that onDestroy can recycle them.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Supplies drawables for img tags in the description HTML; each one starts empty and is filled
	 * asynchronously, after which the TextView is laid out again.
	 */
	public class URLImageParser implements ImageGetter {

		TextView mTextView;

		public URLImageParser(TextView t) {
			mTextView = t;
		}

		/**
		 * Returns immediately with an empty URLDrawable; the image loader's callback later sets
		 * its bitmap and bounds.
		 */
		@Override
		public Drawable getDrawable(String source) {
			final URLDrawable urlDrawable = new URLDrawable();
			// get the actual source
			ImageLoader.getInstance().loadImage(source,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Sizes the image to the screen width minus 20 px and keeps its aspect
							// ratio.
							int mTemplateWidth = loadedImage.getWidth();
							int mTemplateHeight = loadedImage.getHeight();

							// Landscape example: 800x400 on a 1080 px screen gives width 1060 and
							// rate 0.5, so height 530. Portrait 400x800 gives 1060 / 0.5 = 2120,
							// and a square gives 1060.
							int realityWidth = baseScreenWidth - 20;
							int realityHeight = 0;
							if (mTemplateWidth > mTemplateHeight) {
								float mZoomRate = (mTemplateHeight + 0f)
										/ (mTemplateWidth + 0f);
								realityHeight = (int) (realityWidth * mZoomRate);
							} else if (mTemplateHeight > mTemplateWidth) {
								float mZoomRate = (mTemplateWidth + 0f)
										/ (mTemplateHeight + 0f);
								realityHeight = (int) (realityWidth / mZoomRate);
							} else if (mTemplateHeight == mTemplateWidth) {
								realityHeight = realityWidth;
							}

							// Both sides are then scaled to 95%, e.g. 1060x530 becomes 1007x503.
							realityWidth = (int) (realityWidth * 0.95);
							realityHeight = (int) (realityHeight * 0.95);

							// The drawable's bounds come from the scaled bitmap's real size, so
							// the text layout reserves exactly that space.
							Bitmap zoomedImage = BitmapSlice.zoomImg(
									loadedImage, realityWidth, realityHeight);
							// set the correct bound according to the loaded image
							urlDrawable.bitmap = zoomedImage;
							urlDrawable.setBounds(0, 0,
									zoomedImage.getWidth(),
									zoomedImage.getHeight());
							// Kept so that onDestroy can recycle the bitmap.
							bitmaps.add(zoomedImage);
							// re-set text
							mTextView.invalidate();
							// Setting the same text again forces a new layout that uses the new
							// drawable bounds.
							mTextView.setText(mTextView.getText());
							// The unscaled original is recycled once the scaled copy exists.
							if (loadedImage != null
									&& !loadedImage.isRecycled()) {
								loadedImage.recycle();
								System.gc();
							}
						}
					});

			return urlDrawable;
		}

	}

	/**
	 * A placeholder drawable that draws nothing until URLImageParser sets its bitmap.
	 */
	public class URLDrawable extends BitmapDrawable {
		// the bitmap drawn once the image has been loaded
		protected Bitmap bitmap;

		/**
		 * Skips drawing while the bitmap is still null, i.e. while the image is still loading.
		 */
		@Override
		public void draw(Canvas canvas) {
			// override the draw to facilitate refresh function later
			if (bitmap != null) {
				// Draws the bitmap at the top-left corner with the drawable's own paint.
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}
}
