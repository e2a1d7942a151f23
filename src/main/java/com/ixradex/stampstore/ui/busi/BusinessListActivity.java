/*
 * Shows a paged grid of goods for the business whose busiNo arrives in the intent extras, with
 * price sorting, a type filter and a tap-through to BusinessDetailsActivity. onCreate wires the
 * views, then initView seeds the type list with its single "全部" entry and calls loadData. loadData
 * sends JY0025. successCallBack appends that page to busiLists and decides whether more pages can
 * load, then typeDataRequest sends JY0024 while the type list still holds only that seed. Sorting,
 * filtering and refreshing each reset pageCode and busiLists before loading again, and most clicks
 * are ignored while TranStampCall.isRunning() reports a request in flight.
 */
package com.ixradex.stampstore.ui.busi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessGoodsQueryRequest;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BusinessListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener
{
		 
	/**
	 * Goods grid, drawn by MyAdapter straight from busiLists.
	 */
	private GridView mGridView;
	
	/**
	 * Type filter grid over sortItems, hidden until ll_option3 opens it, and closed again by most
	 * other actions.
	 */
	private GridView mGridViewType;
	
	/**
	 * Rows from every page loaded so far, each keyed by merchType, busiNo, merchID, merchName,
	 * merchPrice, merchPicID and merchSaleType; cleared whenever the sort or filter changes so
	 * paging restarts.
	 */
	private List<HashMap<String, Object>> busiLists = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Page size sent with both the goods request and the type request.
	 */
	private static final int pageNum = 10;
	private PullToRefreshView mPullToRefreshView;
	private MyAdapter myAdapter;
	
	private View tv_option1;
	private View ll_option2;
	private View ll_option3;
	
	private View ll_price1;
	private View ll_price2;
	private TextView tv_price1;
	private TextView tv_price2;
	private ImageView iv_option2;
	private ImageView iv_option3;
	
	private TextView tv_refresh;
	
	/**
	 * Last page requested, with 0 meaning none yet; loadData increments it before sending, so the
	 * first request asks for page 1.
	 */
	private int pageCode=0;
	/* 排序方式 */
	private String mSortType = "";
	/* 排序字段 */
	private String mSortFieldID = "";
	/* 商品类型 */
	private String mMerchType = "";
	
	private TextView tv_shopping_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busilist);		
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() 
	{
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		//获取要传送的数据
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getString is called on them directly;
		// busiNo is read from the same extras by loadData and typeDataRequest.
		String title = extras.getString("title");
		tvTitleTextView.setText(title);		
		findViewById(R.id.rl_backpage).setOnClickListener(this);
		tv_shopping_number = (TextView)findViewById(R.id.tv_shopping_number);
		// The cart count is shown only for a logged-in customer.
		tv_shopping_number.setVisibility(StampApplication.appCstmMsg.isLogin()?View.VISIBLE:View.GONE);
		//购物车判断
		findViewById(R.id.rl_scart).setVisibility(View.INVISIBLE);
		
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridViewType = (GridView) findViewById(R.id.gridview_type);
		
		tv_option1  = findViewById(R.id.tv_option1);
		ll_option2  = findViewById(R.id.ll_option2);
		ll_option3  = findViewById(R.id.ll_option3);
		ll_price1 = findViewById(R.id.ll_price1);
		ll_price2 = findViewById(R.id.ll_price2);
		
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		
		
		iv_option2 = (ImageView) findViewById(R.id.iv_option2);
		iv_option3 = (ImageView) findViewById(R.id.iv_option3);
		// Only the value "select" is tested later, so any other tag means the dropdown is closed.
		iv_option2.setTag("noraml");
		iv_option3.setTag("noraml");
		
		SortOnClickListener sortOnClickListener = new SortOnClickListener();
		tv_option1.setOnClickListener(sortOnClickListener);
		ll_option2.setOnClickListener(sortOnClickListener);
		ll_option3.setOnClickListener(sortOnClickListener);
		ll_price1.setOnClickListener(sortOnClickListener);
		ll_price2.setOnClickListener(sortOnClickListener);
		
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Pull-down refresh is off, and load-more stays off until a response shows more rows
		// exist.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mGridViewType.setVisibility(View.GONE);
	}
	@Override
	protected void initView(){
		myAdapter = new MyAdapter();
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(this);
		// While the type grid or the price panel is open, the first touch on the goods grid closes
		// it and consumes the event, so that tap does not also open an item.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGridViewType.getVisibility() == View.VISIBLE) {
					iv_option3.setImageResource(R.drawable.arrow_bottom);
					iv_option3.setTag("normal");
					mGridViewType.setVisibility(View.GONE);
					return true;
				} else if (findViewById(R.id.ll_price).getVisibility() == View.VISIBLE) {
					iv_option2.setImageResource(R.drawable.arrow_bottom);
					iv_option2.setTag("normal");
					findViewById(R.id.ll_price).setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
		
		// Leaving exactly one entry in sortItems makes typeDataRequest fetch the type list once
		// the first page arrives.
		sortClear();
		loadData();
	}
	
	/**
	 * Returns to the default view: scrolls to the top, clears loaded pages and all three filter
	 * fields, closes both dropdowns and highlights tv_option1; callers follow it with loadData.
	 */
	private void reSet() {
		int selectColor = getResources().getColor(R.color.default_line_bg);
		int normalColor = getResources().getColor(R.color.item_bgColor6);
		mGridView.setSelection(0);
		mPullToRefreshView.goneFooterView();
		pageCode = 0;
		busiLists.clear();
		
		findViewById(R.id.ll_price).setVisibility(View.GONE);
		mGridViewType.setVisibility(View.GONE);
		
		((TextView) tv_option1).setTextColor(selectColor);
		((TextView) ll_option2.findViewById(R.id.tv_option2)).setTextColor(normalColor);
		((TextView) ll_option3.findViewById(R.id.tv_option3)).setTextColor(normalColor);
		iv_option3.setImageResource(R.drawable.arrow_bottom);
		iv_option3.setTag("normal");
		iv_option2.setImageResource(R.drawable.arrow_bottom);
		iv_option2.setTag("normal");
		
		tv_price1.setTextColor(normalColor);
		tv_price2.setTextColor(normalColor);
		ll_price1.findViewById(R.id.iv_price1).setVisibility(View.INVISIBLE);
		ll_price2.findViewById(R.id.iv_price2).setVisibility(View.INVISIBLE);
		
		mMerchType = "";
    	mSortFieldID = "";
    	mSortType = "";
	}
    @Override
	public void onClick(View v) {
		// Ignored while a request runs, so a refresh cannot overlap a page load and double-advance
		// pageCode.
		if(!TranStampCall.isRunning()){
			switch (v.getId()) {		
			case R.id.tv_refresh:
				reSet();
				loadData();
				break;
			case R.id.rl_backpage:			
				AppManager.getInstance().killActivity(this);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				if(requestCode.equals(TranNumber.JY0025)) {
					// The body is column-oriented: index i across the parallel arrays forms one
					// row, recordNum counts rows in this page and totalNum counts rows across all
					// pages.
					int totalNum = returnBody.optInt("totalNum");
					int recordNum = returnBody.optInt("recordNum");

					JSONArray merchTypes = returnBody.optJSONArray("merchType");
					JSONArray busiNos = returnBody.optJSONArray("busiNo");
					JSONArray merchIDs = returnBody.optJSONArray("merchID");
					JSONArray merchNames = returnBody.optJSONArray("merchName");
					JSONArray merchPrices = returnBody.optJSONArray("merchPrice");
					JSONArray merchSaleTypes = returnBody.optJSONArray("merchSaleType");
					JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
					
					List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < recordNum; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("merchType", merchTypes.optString(i));
						item.put("busiNo", busiNos.optString(i));
						item.put("merchID", merchIDs.optString(i));
						item.put("merchName", merchNames.optString(i));
						// The price is stored already formatted by StringUtils.appendContent, so
						// getView shows it as is.
						item.put("merchPrice", StringUtils.appendContent(merchPrices.optString(i)));
						item.put("merchPicID", merchPicIDs.optString(i));
						item.put("merchSaleType", merchSaleTypes.optString(i));
						tmpItems.add(item);
					}
					
					busiLists.addAll(tmpItems);
					// Empty after appending means nothing at all matched, so the placeholder
					// replaces the grid; this branch returns before typeDataRequest, leaving the
					// type list unrequested.
					if (busiLists.isEmpty()) {
						//数据为空
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						mGridViewType.setVisibility(View.GONE);
						tv_refresh.setText(getString(R.string.xlistview_not_data_mymessage));
						
						// 关闭加载界面
						LoadingDialog.hidePopupWindow(mHandler);
						return ;
					}
					// No new rows while earlier pages exist means the end was passed, so a tip is
					// shown and load-more is turned off.
					if (recordNum == 0) {
						ErrorMsgChangeShow.showToastUniteTip(BusinessListActivity.this, ErrorMsgChangeShow.getErrorMsg("0041", ""), "", "");
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						// 关闭加载界面
						LoadingDialog.hidePopupWindow(mHandler);
					} else {
						// With totalNum 25, sizes after pages 1, 2 and 3 are 10, 20 and 25, giving
						// load-more on, on, then off.
						if (busiLists.size() >= totalNum) {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						} else {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						}
						
						mPullToRefreshView.setVisibility(View.VISIBLE);
						mGridViewType.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.GONE);
						
						myAdapter.notifyDataSetChanged();
					}
					
					// Ends the footer spinner on both the end-of-data and normal paths.
					stopFooterRefresh();
					
					
					//加载标签
					typeDataRequest();
					
				} else if (requestCode.equals(TranNumber.JY0024)) {
					
					LoadingDialog.hidePopupWindow(mHandler);
					
					// Rebuilds the list with "全部" first, so the fetched types follow it and
					// position 0 still clears the filter.
					sortClear();
					
					// totalNum is read but unused; only the first page of up to pageNum types was
					// requested.
					returnBody.optInt("totalNum");
					int recordNum = returnBody.optInt("recordNum");

					JSONArray merchTypes = returnBody.optJSONArray("merchType");
					JSONArray merchTypeNames = returnBody.optJSONArray("merchTypeName");
					
					
					
					// get() throws on a bad index, unlike the optString calls in the goods loop;
					// the catch skips just that entry.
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
					// A fresh adapter binds merchTypeName into tv_class_name for the enlarged
					// list.
					simpleAdapter = new SimpleAdapter(BusinessListActivity.this, sortItems, R.layout.class_item, new String[] {"merchTypeName"}, new int[] {R.id.tv_class_name});
					
					mGridViewType.setAdapter(simpleAdapter);
					mGridViewType.setOnItemClickListener(sortOnItemClickListener);
				}
				
			}
		});
	}
	
	
	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 关闭加载界面
				LoadingDialog.hidePopupWindow(mHandler);
				
				// Only a failed goods request rolls pageCode back: if page 2 fails, pageCode drops
				// from 2 to 1 and the next loadData asks for page 2 again.
				if(requestCode.equals(TranNumber.JY0025)){
					// 结束加载更多
					stopFooterRefresh();
					pageCode--;
					if (busiLists.isEmpty()) {
						tv_refresh.setText(getString(R.string.xlistview_not_data_mymessage));
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						mGridViewType.setVisibility(View.GONE);
					} 
				}
			}
		});
	}
	
	/**
	 * 类型数据请求
	 */
	private void typeDataRequest() {
		// A size of 1 means only the "全部" seed is present, so types have not been loaded yet;
		// later pages skip the request and just close the loading dialog.
		if (sortItems.size() == 1) {
			Bundle bundle = getIntent().getExtras();
			String busiNo = bundle.getString("busiNo");
			String parentNo = "";
			LinkedHashMap<String, Object> JY0024 = BusinessGoodsQueryRequest.requestJY0024(busiNo, parentNo, String.valueOf(1), String.valueOf(pageNum));
			RequestParameter rp = new RequestParameter();
			rp.mapBody = JY0024;
			rp.mContext = this;
			rp.strFormName = TranNumber.JY0024;
			TranStampCall.callMsgReturn(rp, false);
		} else {
			LoadingDialog.hidePopupWindow(mHandler);
		}
	}
	
	/**
	 * 数据请求
	 */
	private void loadData() {
		// Sends the current filter and sort fields with the next page number, as empty strings
		// after reSet or sortClear.
		Bundle bundle = getIntent().getExtras();
		String busiNo = bundle.getString("busiNo");
		String brchNo = "";
		// Advanced before sending; errorCallBack undoes it on failure.
		pageCode++;
		LinkedHashMap<String, Object> JY0025 = BusinessGoodsQueryRequest.requestJY0025(busiNo, mMerchType, brchNo, mSortType, mSortFieldID, String.valueOf(pageCode), String.valueOf(pageNum));
		RequestParameter rp = new RequestParameter();
		rp.mapBody = JY0025;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0025;
		TranStampCall.callMsgReturn(rp, true);
	}
	
	/**
	 * Type filter entries, always beginning with the "全部" entry whose merchType is empty.
	 */
	private List<HashMap<String, Object>> sortItems = new ArrayList<HashMap<String,Object>>();
	private SimpleAdapter simpleAdapter;
	/**
	 * Choosing a type marks the clicked cell, stores its merchType as the filter and reloads from
	 * page 1; the price sort fields are kept.
	 */
	AdapterView.OnItemClickListener sortOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
			if(!TranStampCall.isRunning()){
				// getChildAt counts visible children, so only views currently on screen are
				// repainted.
				for (int i = 0; i < parent.getCount(); i++) {
	        		View v = parent.getChildAt(i);
	        		if (position == i) {
	        			view.setBackgroundResource(R.drawable.class_item_select);
					} else if (v != null) {
						v.setBackgroundResource(R.drawable.class_item_normal);
					}
	        	}
				HashMap<String, Object> item = sortItems.get(position);
				// Position 0 gives an empty merchType, which drops the type filter.
				mMerchType = item.get("merchType").toString();
				
				pageCode = 0;
				busiLists.clear();
				iv_option3.setImageResource(R.drawable.arrow_bottom);
				iv_option3.setTag("normal");
				mGridViewType.setVisibility(View.GONE);
				loadData();
			}

		}
    
	};
	
	/**
	 * Drives the sort bar: option1 resets everything, option2 and option3 toggle the price panel
	 * and the type grid so that at most one is open, and the two price entries set a sort order
	 * and reload.
	 */
	class SortOnClickListener implements View.OnClickListener {
		
		/**
		 * Colors are resolved once, when the listener is built in findViewById.
		 */
		int selectColor = getResources().getColor(R.color.default_line_bg);
		int normalColor = getResources().getColor(R.color.item_bgColor6);
		
		@Override
		public void onClick(View v) {
			if (!TranStampCall.isRunning()) {
				if (v.getId() == R.id.tv_option1) {
					reSet();
					loadData();
				} 
				
				else if (v.getId() == R.id.ll_option2) {
					
					iv_option3.setImageResource(R.drawable.arrow_bottom);
					iv_option3.setTag("normal");
					
					mGridViewType.setVisibility(View.GONE);
					// Tapping the tab again while its panel is open closes it and clears all tab
					// highlights.
					if (iv_option2.getTag().equals("select")) {
						iv_option2.setImageResource(R.drawable.arrow_bottom);
						iv_option2.setTag("normal");
						findViewById(R.id.ll_price).setVisibility(View.GONE);
						((TextView) tv_option1).setTextColor(normalColor);
						((TextView) ll_option2.findViewById(R.id.tv_option2)).setTextColor(normalColor);
						((TextView) ll_option3.findViewById(R.id.tv_option3)).setTextColor(normalColor);
					} else {
						iv_option2.setImageResource(R.drawable.arrow_top);
						iv_option2.setTag("select");
						findViewById(R.id.ll_price).setVisibility(View.VISIBLE);
						((TextView) tv_option1).setTextColor(normalColor);
						((TextView) ll_option2.findViewById(R.id.tv_option2)).setTextColor(selectColor);
						((TextView) ll_option3.findViewById(R.id.tv_option3)).setTextColor(normalColor);
					}
				} 
				
				else if (v.getId() == R.id.ll_option3) {
					iv_option2.setImageResource(R.drawable.arrow_bottom);
					iv_option2.setTag("normal");
					findViewById(R.id.ll_price).setVisibility(View.GONE);
					if (iv_option3.getTag().equals("select")) {
						iv_option3.setImageResource(R.drawable.arrow_bottom);
						iv_option3.setTag("normal");
						mGridViewType.setVisibility(View.GONE);
						((TextView) tv_option1).setTextColor(normalColor);
						((TextView) ll_option2.findViewById(R.id.tv_option2)).setTextColor(normalColor);
						((TextView) ll_option3.findViewById(R.id.tv_option3)).setTextColor(normalColor);
					} else {
						iv_option3.setImageResource(R.drawable.arrow_top);
						iv_option3.setTag("select");
						mGridViewType.setVisibility(View.VISIBLE);
						((TextView) tv_option1).setTextColor(normalColor);
						((TextView) ll_option2.findViewById(R.id.tv_option2)).setTextColor(normalColor);
						((TextView) ll_option3.findViewById(R.id.tv_option3)).setTextColor(selectColor);
					}
				} 
				
				else if (v.getId() == R.id.ll_price1) {
					tv_price1.setTextColor(selectColor);
					tv_price2.setTextColor(normalColor);
					ll_price1.findViewById(R.id.iv_price1).setVisibility(View.VISIBLE);
					ll_price2.findViewById(R.id.iv_price2).setVisibility(View.INVISIBLE);
					
					// Both price entries send field "01" and differ only in sort type, "01" here
					// and "02" below; mMerchType is left unchanged so the type filter still
					// applies.
					mSortType = "01";
					mSortFieldID = "01";
			
					// Restarting at page 0 makes loadData request page 1 into an empty list.
					pageCode = 0;
					busiLists.clear();
					
					iv_option2.setImageResource(R.drawable.arrow_bottom);
					iv_option2.setTag("normal");
					findViewById(R.id.ll_price).setVisibility(View.GONE);
					loadData();
				} 
				
				else if (v.getId() == R.id.ll_price2) {
					tv_price1.setTextColor(normalColor);
					tv_price2.setTextColor(selectColor);
					ll_price1.findViewById(R.id.iv_price1).setVisibility(View.INVISIBLE);
					ll_price2.findViewById(R.id.iv_price2).setVisibility(View.VISIBLE);
					
					mSortType = "02";
					mSortFieldID = "01";
					
					pageCode = 0;
					busiLists.clear();
					
					iv_option2.setImageResource(R.drawable.arrow_bottom);
					iv_option2.setTag("normal");
					findViewById(R.id.ll_price).setVisibility(View.GONE);
					loadData();
					
				}
				
			}
		}
		
	}
	
	/**
	 * 清除标签
	 */
	private void sortClear() {
		
		// Rebuilds the type grid with only the "全部" entry and reattaches the click listener, which
		// is what lets typeDataRequest fetch the types again.
		sortItems.clear();
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("merchType", "");
		item.put("merchTypeName", "全部");
		sortItems.add(item);
		simpleAdapter= new SimpleAdapter(this, sortItems, R.layout.class_item, new String[] {"merchTypeName"}, new int[] {R.id.tv_class_name});
		mGridViewType.setAdapter(simpleAdapter);
		mGridViewType.setSelection(0);
		mGridViewType.setOnItemClickListener(sortOnItemClickListener);
		
	}

	/**
	 * PullToRefreshView刷新结束控制
	 */
	private void stopFooterRefresh() {
		// Ends the footer loading state; it is called after both success and failure of a goods
		// request.
		mPullToRefreshView.onFooterRefreshComplete();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the next page, with pageCode advanced inside loadData.
		loadData();
	}
	
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		if (!TranStampCall.isRunning()) {	
			// Position indexes busiLists directly, matching MyAdapter's getItemId.
			HashMap<String, Object> item = busiLists.get(position);
				//创建Bundle对象
			    Bundle pBundle = new Bundle();
			    //传入值
			    String busiNo = (String) item.get("busiNo");
			    // Only busiNo and merchID are passed to the details screen.
			    String merchID = (String) item.get("merchID");
			    pBundle.putString("busiNo", busiNo);
			    pBundle.putString("merchID", merchID);
			    //转向页面
			    OpenActivity.openActivity(BusinessDetailsActivity.class,pBundle);
		    }
	}
	
	//item内部类
	private class MyAdapter extends BaseAdapter{
		//item显示的条目数
		@Override
		public int getCount() 
		{			
			// Reads busiLists live, so notifyDataSetChanged is needed after rows are appended.
			return busiLists.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int position) 
		{
				
			return  busiLists.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			// A new cell is inflated only when there is no recycled view; its children are cached
			// in a ViewHolder stored as the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.busilist_item,null);
				//图片
				viewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
				//商品模式
				viewHolder.iv_merchSaleType = (ImageView) convertView.findViewById(R.id.iv_merchSaleType);
				
				//商品名称
				viewHolder.tv_item_describe1 = (TextView)convertView.findViewById(R.id.tv_item_describe1);
				
				//商品价格
				viewHolder.tv_item_price1 = (TextView)convertView.findViewById(R.id.tv_item_price1);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = getItem(position);
			// Hidden first because a recycled cell may still show the badge from an earlier row.
			viewHolder.iv_merchSaleType.setVisibility(View.GONE);
			if(item != null)
			{
				//图片ID
				String merchPicID = (String) item.get("merchPicID");
				//商品名称
				String merchName = (String) item.get("merchName");
				//商品价格
				String merchPrice = (String) item.get("merchPrice");
				//商品销售模式
				String merchSaleType = (String) item.get("merchSaleType");				
				// Sale type "1" shows no badge; any other value is mapped to a drawable by
				// StringUtils.
				if (!merchSaleType.equals("1")) {
					//显示商品销售模式
					int merchSaleTypeDrawable = StringUtils.getMerchSaleTypeDrawable(merchSaleType);
					viewHolder.iv_merchSaleType.setImageResource(merchSaleTypeDrawable);
					viewHolder.iv_merchSaleType.setVisibility(View.VISIBLE);
				}
				
				// The picture ID is passed as both the first and second argument.
				SimpleImageDisplayer.displayerImage(merchPicID, merchPicID, viewHolder.iv_pic1);
				
				viewHolder.tv_item_describe1.setText(merchName);
				viewHolder.tv_item_price1.setText(merchPrice);
			}
			
			return convertView;
		}
		/**
		 * Holds a cell's child views so rebinding skips repeated findViewById lookups.
		 */
		class ViewHolder{
			//商品销售模式
			ImageView iv_merchSaleType;
			//图片
			ImageView iv_pic1;
			//商品名称
			TextView tv_item_describe1;
			//商品价格
			TextView tv_item_price1;
		}	
	}

}
