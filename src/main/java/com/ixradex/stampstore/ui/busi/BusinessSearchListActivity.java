/*
 * Shows paged goods search results in a grid for a keyword passed in through the intent, with a
 * sort bar that filters by category and orders by price. Each loadData call advances pageCode and
 * sends the keyword with the current category and price order as a JY0023 query. successCallBack
 * appends the returned rows to busiLists, which MyAdapter renders, and turns footer load-more on
 * only while fewer rows than totalNum have arrived. A new keyword, category or price order clears
 * busiLists and resets pageCode to 0, so the next query starts again at page 1. Categories come
 * from one JY0024 request; when nothing is found, similar goods are requested and a JY0027
 * response rebuilds ll_you_like_layout.
 */
package com.ixradex.stampstore.ui.busi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessGoodsQueryRequest;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.PullToRefreshView;
import com.ixradex.stampstore.view.PullToRefreshView.OnFooterRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品查询列表
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BusinessSearchListActivity extends BaseActivity implements
		OnClickListener,OnFooterRefreshListener,OnItemClickListener{
	// ---------------------------------------------商品查询------------------------------------------------
	private EditText et_search;
	/**
	 * Shown only while the search box holds text; tapping it empties the box but does not rerun
	 * the query.
	 */
	private ImageView btn_clear;
	
	/**
	 * Carries the not-found message and takes the place of the pull-to-refresh grid when a search
	 * yields no rows at all.
	 */
	private TextView tv_refresh;
	/** 商品列表信息集合 */
	private List<HashMap<String, Object>> busiLists = new ArrayList<HashMap<String,Object>>();

	/** 分页pageCode */
	private int pageCode = 0;
	/**
	 * Page size sent with every JY0023 query and also with the JY0024 category query. pageCode
	 * holds the last page requested: loadData increments it before sending, so 0 means no page has
	 * been asked for yet.
	 */
	private static final int pageNum = 10;
	// ------------------------------------商品分类查询
	private LinearLayout ll_you_like_layout;
	/**
	 * Pulling its footer loads the next page. Pull-down refresh is disabled, and load-more is
	 * enabled only after a response shows that rows remain.
	 */
	private PullToRefreshView mPullToRefreshView;
	private GridView mGridView;
	/**
	 * Each arrow carries a string tag. The click handlers treat "select" as an open dropdown
	 * (price bar for option2, category grid for option3) and any other value as closed.
	 */
	private ImageView iv_option2, iv_option3;
	private TextView tv_price1, tv_price2;
	/**
	 * tv_option1 clears every filter, ll_option2 toggles the price bar, and ll_price1 and
	 * ll_price2 pick the two price orders.
	 */
	private View tv_option1, ll_option2, ll_option3, ll_price1, ll_price2;
	/**
	 * Category grid, filled from the JY0024 response and shown while option3 is open.
	 */
	private GridView mGridViewType;
	private SimpleAdapter simpleAdapter;
	private MyAdapter myAdapter;
	/**
	 * Filters sent with every JY0023 query. Empty strings mean no category and the default order.
	 * The price buttons set mSortType to "01" or "02" and mSortFieldID to "01".
	 */
	private String mSortType = "", mSortFieldID = "", mMerchType = "";
	/**
	 * Category rows, each holding merchType and merchTypeName. Once filled, they are reused, so
	 * typeData does not request them again.
	 */
	private List<HashMap<String, Object>> sortItems = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before views are looked up. initView must come after findViewById
		// because it writes the keyword into et_search, and loadData reads it from there.
		setContentView(R.layout.activity_busi_search_list);
		findViewById();
		initView();
	}

	/**
	 * 初始化控件
	 */
	protected void findViewById() {
		et_search = (EditText) findViewById(R.id.et_search);
		btn_clear = (ImageView) findViewById(R.id.btn_clear);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_serach).setOnClickListener(this);
		ll_you_like_layout = (LinearLayout) findViewById(R.id.ll_you_like_layout);

		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridViewType = (GridView) findViewById(R.id.gridview_type);
		tv_option1 = findViewById(R.id.tv_option1);
		ll_option2 = findViewById(R.id.ll_option2);
		ll_option3 = findViewById(R.id.ll_option3);
		ll_price1 = findViewById(R.id.ll_price1);
		ll_price2 = findViewById(R.id.ll_price2);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		iv_option2 = (ImageView) findViewById(R.id.iv_option2);
		iv_option3 = (ImageView) findViewById(R.id.iv_option3);
		// Only "select" counts as open, so both dropdowns start closed.
		iv_option2.setTag("noraml");
		iv_option3.setTag("noraml");

		SortOnClickListener sortOnClickListener = new SortOnClickListener();
		tv_option1.setOnClickListener(sortOnClickListener);
		ll_option2.setOnClickListener(sortOnClickListener);
		ll_option3.setOnClickListener(sortOnClickListener);
		ll_price1.setOnClickListener(sortOnClickListener);
		ll_price2.setOnClickListener(sortOnClickListener);

		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Load-more starts off; the first JY0023 response decides whether it turns on.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		
		TextWatcher mTextWatcher = new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	            }
	            @Override
	            public void afterTextChanged(Editable s) {
	                // Non-empty text shows the clear button and moves the cursor to the end. This
	                // also applies when initView sets the keyword programmatically.
	                if(et_search.getText().toString() != null && !et_search.getText().toString().equals("")){
	                	btn_clear.setVisibility(View.VISIBLE);
	                	et_search.setSelection(et_search.getText().toString().length());
	                }else{
	                	btn_clear.setVisibility(View.INVISIBLE);
	                }
	            }
	     };
	     et_search.addTextChangedListener(mTextWatcher);
	     et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	     et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	            @Override  
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                // Handles both the IME search action and a hardware Enter key. Returning true
	                // consumes the event; other actions fall through to default handling.
	                if (actionId == EditorInfo.IME_ACTION_SEARCH  
	                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
	                    keywordSearchBusi();  
	                    return true;  
	                } 
	                return false;  
	            }  
	     });
	     btn_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which hides this button again.
				et_search.getText().clear();
			}
		});
	     
	     AppUtils.hideInput(BusinessSearchListActivity.this, et_search);
	}
	/**
	 * 初始化adapter并加载数据
	 */
	protected void initView() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must exist and carry "keyword" and "busiNo", plus "merchID" for the not-found
		// path. getExtras returns null when no extras were sent, and the getString call would then
		// throw.
		String keyword = bundle.getString("keyword");
		et_search.setText(keyword);

		myAdapter = new MyAdapter();
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(this);

		// The first page is requested with empty filters.
		loadData();
	}

	/**
	 * 重置分类
	 */
	private void reSet() {
		int selectColor = getResources().getColor(R.color.default_line_bg);
		int normalColor = getResources().getColor(R.color.item_bgColor6);

		// Restarting at page 0 and notifying right after clearing keeps stale rows off the grid
		// until the new first page arrives.
		pageCode = 0;
		busiLists.clear();
		myAdapter.notifyDataSetChanged();
		// Closes both dropdowns, highlights the default tab and puts both arrows back to closed.
		findViewById(R.id.ll_price).setVisibility(View.GONE);
		mGridViewType.setVisibility(View.GONE);
		((TextView) tv_option1).setTextColor(selectColor);
		((TextView) ll_option2.findViewById(R.id.tv_option2))
				.setTextColor(normalColor);
		((TextView) ll_option3.findViewById(R.id.tv_option3))
				.setTextColor(normalColor);
		iv_option3.setImageResource(R.drawable.arrow_bottom);
		iv_option3.setTag("normal");
		iv_option2.setImageResource(R.drawable.arrow_bottom);
		iv_option2.setTag("normal");
	}
	@Override
	public void onClick(View v) {
		// Back and search are ignored while a request is in flight.
		if(TranStampCall.isRunning()){
			return;
		}
			switch (v.getId()) {
			case R.id.iv_back:
				AppManager.getInstance().killActivity(this);
				break;
			case R.id.iv_serach:
				keywordSearchBusi();
				break;
			default:
				break;
			}
	}
	
	/**
	 * 商品查询
	 */
	private void keywordSearchBusi(){
		if(TranStampCall.isRunning()){
			return;
		}
		ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		String etSearch = et_search.getText().toString().trim();
		String hintString = getString(R.string.search_word_not_null);
		// A blank or whitespace-only keyword shows a toast and keeps the current results and
		// filters.
		if(TextUtils.isEmpty(etSearch)){
			ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, hintString, "");
			return;
		}else{
			// A new keyword drops any category and price order, so it starts unfiltered from page
			// 1.
			mMerchType = "";
			mSortFieldID = "";
			mSortType = "";
			reSet();
			loadData();
		}
	}
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Views and the list that MyAdapter reads are changed only inside this UI-thread runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject returnBody = null;

				try {
					// An unparseable response returns without touching any view.
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// 查询
				if(requestCode.equals(TranNumber.JY0023)){
					// 查询商品得到的信息
					//总个数
					int totalNum = returnBody.optInt("totalNum");
					// 查询到几条结果
					int recordNum = returnBody.optInt("recordNum");
					// 类型标识
					JSONArray merchTypes = returnBody.optJSONArray("merchType");
					//邮票商品处存编号
					JSONArray busiNos = returnBody.optJSONArray("busiNo");
					//邮票编号
					JSONArray merchIDs = returnBody.optJSONArray("merchID");
					// 邮票名称
					JSONArray merchNames = returnBody.optJSONArray("merchName");
					// 邮票价格
					JSONArray merchPrices = returnBody.optJSONArray("merchPrice");
					// 邮票图片编号
					JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
					// 邮票购买类型
					JSONArray merchSaleTypes = returnBody.optJSONArray("merchSaleType");
					// Each row reads the same index from every parallel array. For example, index
					// 2 of merchName pairs with index 2 of merchPrice. recordNum bounds the loop.
					List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();
					
					for (int i = 0; i < recordNum; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("merchType", merchTypes.optString(i));
						item.put("busiNo", busiNos.optString(i));
						item.put("merchID", merchIDs.optString(i));
						item.put("merchName", merchNames.optString(i));
						item.put("merchPrice", StringUtils.appendContent(merchPrices.optString(i)));
						item.put("merchPicID", merchPicIDs.optString(i));
						item.put("merchSaleType", merchSaleTypes.optString(i));
						tmpItems.add(item);
					}
					
					// Rows are appended because each response is the next page of the same query.
					busiLists.addAll(tmpItems);
					
					// The list is empty only when no page so far has returned a row. That leads to
					// the not-found text and the similar-goods request.
					if(busiLists.isEmpty()){
						notSearchBusiInfo();
						return;
					}
					ll_you_like_layout.setVisibility(View.GONE);
					// Earlier pages exist but this page came back empty, so a toast is shown and
					// load-more stops.
					if(recordNum == 0){
						ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0041", "");
						ErrorMsgChangeShow.showToastUniteTip(BusinessSearchListActivity.this, errorMsg, "", "");
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
					}else{
						// Example: totalNum 23 and page size 10. After pages 1 and 2 the list
						// holds 20 rows, which is less than 23, so load-more stays on. Page 3
						// brings it to 23 and turns load-more off.
						if(busiLists.size()>=totalNum) 
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						else
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						
						mPullToRefreshView.setVisibility(View.VISIBLE);
						tv_refresh.setVisibility(View.GONE);
						myAdapter.notifyDataSetChanged();
					}
					// 隐藏dialog
					stopFooterRefresh();
				}else if (requestCode.equals(TranNumber.JY0024)) {
					// Cleared first so a response replaces the categories instead of adding to
					// them.
					sortItems.clear();
					// 查询商品得到的信息
					//总个数
					int totalNum = returnBody.optInt("totalNum");
					// 查询到几条结果
					int recordNum = returnBody.optInt("recordNum");
					// 商品类型
					JSONArray merchTypes = returnBody.optJSONArray("merchType");
					// 商品类型名称
					JSONArray merchTypeNames = returnBody.optJSONArray("merchTypeName");
					// get(i) throws when the index is missing; the catch skips only that row.
					for (int i = 0; i < recordNum; i++) {
						try {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("merchType", merchTypes.get(i).toString());
							item.put("merchTypeName", merchTypeNames.get(i).toString());
							sortItems.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					//生产adapter
					simpleAdapter = new SimpleAdapter(BusinessSearchListActivity.this, sortItems, R.layout.class_item,
							new String[] { "merchTypeName" },
							new int[] { R.id.tv_class_name });
					mGridViewType.setAdapter(simpleAdapter);
					mGridViewType.setOnItemClickListener(sortOnItemClickListener);
				}else if (requestCode.equals(TranNumber.JY0027)) {
					// Old fallback views are removed so each response replaces the "you may like"
					// block.
					ll_you_like_layout.removeAllViews();
					ll_you_like_layout.addView(JYCommonRequest.addYouLikeView(returnBody, getLayoutInflater()));
					
					LoadingDialog.hidePopupWindow(mHandler);
				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, String clickType) {
		// The dialog is hidden at once, before the UI-thread work is posted.
		LoadingDialog.hidePopupWindow(mHandler);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(requestCode.equals(TranNumber.JY0023)){
					stopFooterRefresh();
					// Rolls back the increment loadData made, so the next pull asks for the same
					// page again. Example: page 3 fails, pageCode goes from 3 to 2, and the next
					// loadData requests 3.
					pageCode = pageCode - 1;
					// A failed first search with nothing shown falls back to the not-found view.
					if(busiLists.isEmpty()){
						notSearchBusiInfo();
					}
				}
			}
		});
	}
	
	//查不到商品时，提示并查询类似的商品
	private void notSearchBusiInfo(){
		// Hides the grid and shows the keyword in the message. It then asks for goods similar to
		// the intent's busiNo and merchID.
		LoadingDialog.hidePopupWindow(mHandler);
		tv_refresh.setVisibility(View.VISIBLE);
		mPullToRefreshView.setVisibility(View.GONE);
		String keyword = et_search.getText().toString().trim();
		tv_refresh.setText(getString(R.string.busidetails_not_serarch_name) + keyword);
		Bundle bundle = getIntent().getExtras();
		String busiNo = bundle.getString("busiNo");
	    String merchID = bundle.getString("merchID");
		JYCommonRequest.busiLikeDetails(busiNo, merchID,this);
	}

	/**
	 * stampBigtype 商品分类 busiNo
	 */
	private void typeData() {
		// Requests categories only while none are held. Later openings of option3 reuse sortItems.
		if(sortItems.isEmpty()){
			Bundle bundle = getIntent().getExtras();
			String busiNo = bundle.getString("busiNo");
			// An empty big type and page 1 are sent with pageNum as the page size.
			String stampBigtype = "";
			LinkedHashMap<String, Object> mapBody = BusinessGoodsQueryRequest
					.requestJY0024(busiNo, stampBigtype, String.valueOf(1), String.valueOf(pageNum));

			RequestParameter rp = new RequestParameter();

			rp.mapBody = mapBody;
			rp.mContext = this;
			rp.strFormName = TranNumber.JY0024;

			TranStampCall.callMsgReturn(rp, false);
		}
	}
	/**
	 * 查询商品列表 merchName 商品名称 pageCode 页码 pageNum 一页显示多少条数据
	 */
	private void loadData() {
		String merchName = et_search.getText().toString().trim();
		Bundle bundle = getIntent().getExtras();
		String busiNo = bundle.getString("busiNo");
		// Incremented before sending, so pageCode names the page now requested. errorCallBack
		// undoes this on failure.
		pageCode = pageCode + 1;
		LinkedHashMap<String, Object> mapBody = BusinessGoodsQueryRequest
				.requestJY0023(merchName,
						String.valueOf(pageCode), String.valueOf(pageNum));
		// The category and price order chosen in the sort bar go with the keyword.
		mapBody.put("merchType", mMerchType);
		mapBody.put("sortType", mSortType);
		mapBody.put("sortFieldID", mSortFieldID);
		RequestParameter rp = new RequestParameter();

		rp.mapBody = mapBody;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0023;

		TranStampCall.callMsgReturn(rp, true);
	}
	/**
	 * 查询完成，停止刷新
	 */
	private void stopFooterRefresh() {
		// Ends the footer loading animation and hides the loading dialog once a JY0023 response
		// has been handled.
		mPullToRefreshView.onFooterRefreshComplete();
		LoadingDialog.hidePopupWindow(mHandler);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the next page with the current keyword and filters.
		loadData();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (TranStampCall.isRunning()) {
			return;
		}

		// Adapter positions map one-to-one to busiLists indexes because MyAdapter reads that list
		// directly.
		HashMap<String, Object> item = busiLists.get(position);
		// 传递点击商品
		Bundle pBundle = new Bundle();
		String busiNo =  (String) item.get("busiNo");
		String merchID = (String) item.get("merchID");
		pBundle.putString("busiNo", busiNo);
		pBundle.putString("merchID", merchID);
		OpenActivity.openActivity(BusinessDetailsActivity.class,pBundle);
	}
	/**
	 * 排序
	 */
	class SortOnClickListener implements OnClickListener {
		/**
		 * Colors are read once, when the listener is built in findViewById.
		 */
		int selectColor = getResources().getColor(R.color.default_line_bg);
		int normalColor = getResources().getColor(R.color.item_bgColor6);
		@Override
		public void onClick(View v) {
			if (TranStampCall.isRunning()) {
				return;
			}

			// Clears category and price order like a fresh keyword search, then reloads page 1.
			if (v.getId() == R.id.tv_option1) {
				mMerchType = "";
				mSortFieldID = "";
				mSortType = "";
				reSet();
				loadData();
			} else if (v.getId() == R.id.ll_option2) {
				// Opening either dropdown closes the other one, so at most one of the price bar
				// and the category grid is visible.
				iv_option3.setImageResource(R.drawable.arrow_bottom);
				iv_option3.setTag("normal");

				mGridViewType.setVisibility(View.GONE);

				// When the bar is open, this click closes it and greys every tab. Otherwise it
				// opens the bar and highlights option2. No query runs until a price button is
				// tapped.
				if (iv_option2.getTag().equals("select")) {
					iv_option2.setImageResource(R.drawable.arrow_bottom);
					iv_option2.setTag("normal");
					findViewById(R.id.ll_price).setVisibility(View.GONE);

					((TextView) tv_option1).setTextColor(normalColor);
					((TextView) ll_option2.findViewById(R.id.tv_option2))
							.setTextColor(normalColor);
					((TextView) ll_option3.findViewById(R.id.tv_option3))
							.setTextColor(normalColor);
				} else {
					iv_option2.setImageResource(R.drawable.arrow_top);
					iv_option2.setTag("select");

					findViewById(R.id.ll_price).setVisibility(View.VISIBLE);
					((TextView) tv_option1).setTextColor(normalColor);
					((TextView) ll_option2.findViewById(R.id.tv_option2))
							.setTextColor(selectColor);
					((TextView) ll_option3.findViewById(R.id.tv_option3))
							.setTextColor(normalColor);
				}
			} else if (v.getId() == R.id.ll_option3) {
				iv_option2.setImageResource(R.drawable.arrow_bottom);
				iv_option2.setTag("normal");

				findViewById(R.id.ll_price).setVisibility(View.GONE);
				if (iv_option3.getTag().equals("select")) {
					iv_option3.setImageResource(R.drawable.arrow_bottom);
					iv_option3.setTag("normal");

					mGridViewType.setVisibility(View.GONE);
					((TextView) tv_option1).setTextColor(normalColor);
					((TextView) ll_option2.findViewById(R.id.tv_option2))
							.setTextColor(normalColor);
					((TextView) ll_option3.findViewById(R.id.tv_option3))
							.setTextColor(normalColor);
				} else {
					iv_option3.setImageResource(R.drawable.arrow_top);
					iv_option3.setTag("select");
					// Requests categories before showing the grid. On the first opening the grid
					// stays empty until the JY0024 response sets its adapter.
					typeData();

					mGridViewType.setVisibility(View.VISIBLE);
					((TextView) tv_option1).setTextColor(normalColor);
					((TextView) ll_option2.findViewById(R.id.tv_option2))
							.setTextColor(normalColor);
					((TextView) ll_option3.findViewById(R.id.tv_option3))
							.setTextColor(selectColor);
				}
			} else if (v.getId() == R.id.ll_price1) {
				tv_price1.setTextColor(selectColor);
				tv_price2.setTextColor(normalColor);
				ll_price1.findViewById(R.id.iv_price1).setVisibility(View.VISIBLE);
				ll_price2.findViewById(R.id.iv_price2).setVisibility(View.INVISIBLE);
				// mMerchType is left untouched, so this price order combines with any chosen
				// category.
				mSortType = "01";
				mSortFieldID = "01";
				// 按所选价格次序从第一页重新查询，收起价格栏
				pageCode = 0;
				busiLists.clear();
				myAdapter.notifyDataSetChanged();
				iv_option2.setImageResource(R.drawable.arrow_bottom);
				iv_option2.setTag("normal");
				findViewById(R.id.ll_price).setVisibility(View.GONE);
				loadData();
			} else if (v.getId() == R.id.ll_price2) {
				tv_price1.setTextColor(normalColor);
				tv_price2.setTextColor(selectColor);
				ll_price1.findViewById(R.id.iv_price1).setVisibility(View.INVISIBLE);
				ll_price2.findViewById(R.id.iv_price2).setVisibility(View.VISIBLE);
				// Same steps as ll_price1, but with order "02".
				mSortType = "02";
				mSortFieldID = "01";
				// 按所选价格次序从第一页重新查询，收起价格栏
				pageCode = 0;
				busiLists.clear();
				myAdapter.notifyDataSetChanged();
				iv_option2.setImageResource(R.drawable.arrow_bottom);
				iv_option2.setTag("normal");
				findViewById(R.id.ll_price).setVisibility(View.GONE);
				loadData();
			}
		}
	}

	/**
	 * 分类选中后，记录选中的商品类型
	 */
	OnItemClickListener sortOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			// 请求进行中，不可点击
			if (TranStampCall.isRunning()) {
				return;
			}
			// 设置选中选中效果
			for (int i = 0; i < parent.getCount(); i++) {
				View v = parent.getChildAt(i);
				if (position == i) {
					view.setBackgroundResource(R.drawable.class_item_select);
				} else if (v != null) {
					v.setBackgroundResource(R.drawable.class_item_normal);
				}
			}
			HashMap<String, Object> item = sortItems.get(position);
			// Stores the category's merchType and keeps the current price order. The query then
			// restarts from page 1.
			mMerchType = item.get("merchType").toString();
			// 按所选分类从第一页重新查询，收起分类栏
			pageCode = 0;
			busiLists.clear();
			myAdapter.notifyDataSetChanged();
			iv_option3.setImageResource(R.drawable.arrow_bottom);
			iv_option3.setTag("normal");
			mGridViewType.setVisibility(View.GONE);
			loadData();
		}
	};
	
	
	/**
	 * listview适配器，自定义
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows busiLists, so clearing it and notifying empties the grid.
			return busiLists.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return busiLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and recycled; the ViewHolder in the tag saves repeated
			// lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.busilist_item, null);

				viewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
				viewHolder.iv_merchSaleType = (ImageView) convertView.findViewById(R.id.iv_merchSaleType);
				viewHolder.tv_item_describe1 = (TextView) convertView.findViewById(R.id.tv_item_describe1);
				viewHolder.tv_item_price1 = (TextView) convertView.findViewById(R.id.tv_item_price1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind so a recycled row does not keep an earlier item's badge. The
			// badge shows only when merchSaleType is not "1".
			viewHolder.iv_merchSaleType.setVisibility(View.GONE);
			HashMap<String, Object> item = getItem(position);
			if (item != null) {
				String merchPicID =  (String) item.get("merchPicID");
				String merchName = (String) item.get("merchName");
				String merchPrice = (String) item.get("merchPrice");
				String merchSaleType = (String) item.get("merchSaleType");
				if(!merchSaleType.equals("1")){
					int merchSaleTypeDrawable = StringUtils.getMerchSaleTypeDrawable(merchSaleType);
					viewHolder.iv_merchSaleType.setImageResource(merchSaleTypeDrawable);
					viewHolder.iv_merchSaleType.setVisibility(View.VISIBLE);
				}
				
				// Loads the item picture by its merchPicID into the row's image view.
				SimpleImageDisplayer.displayerImage(merchPicID,merchPicID,viewHolder.iv_pic1);
				viewHolder.tv_item_describe1.setText(merchName);
				viewHolder.tv_item_price1.setText(merchPrice);
			}
			return convertView;
		}
		class ViewHolder {
			ImageView iv_pic1, iv_merchSaleType;
			TextView tv_item_describe1, tv_item_price1;
		}
	}
}
