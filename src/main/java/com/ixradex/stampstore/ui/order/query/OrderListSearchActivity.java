/*
 * Shows a paged list of the customer's orders, filtered by business category, time range, order
 * status and order number, and fetched through transaction JY0040. onCreate binds the views, reads
 * the launch extras and the dictionary lists, then sets up the category spinner and the status
 * grid. No query starts in onCreate itself: loads come from the spinner selection listener, the
 * confirm button, the time tabs, the footer pull and onRestart. loadData requests the next page,
 * and only one request is outstanding at a time because of isFun. successCallBack appends the
 * returned rows to busiLists, which MyAdapter renders, while errorCallBack rolls the page counter
 * back.
 */
package com.ixradex.stampstore.ui.order.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.model.OrderQuery;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.order.OrderDetailsActivity;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.DateUtils;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyListView;
import com.ixradex.stampstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表查询
 */

public class OrderListSearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener{
	/**
	 * ll_order_status_sort is the collapsible status-grid panel; the status tab toggles it, and
	 * reSet, a category change and a list-row tap hide it.
	 */
	private LinearLayout ll_time_chose,ll_order_status_sort;
    private TextView tv_month,tv_year,tv_all,tv_orderstatus;
    private EditText et_orderNo;
    private TextView tv_refresh;
    
    private MyListView mXListView;
    private PullToRefreshView mPullToRefreshView;
    private MyAdapter myAdapter;
	/**
	 * Page size sent with every request, so each JY0040 call asks for at most 10 rows.
	 */
	private static final int pageNum = 10;
	private Spinner busiSortSpinner;

	private BusiAdapter busiSortAdapter;
	
	/**
	 * Status SERVICECODE picked in the grid; it is sent only when mOrderStatusNum is "1".
	 */
	private String statusCode;
	/**
	 * Matched against the SERVICENAME column of busiSortItems and sent to the server as busiNo.
	 */
	private String busiCode;
	
    /**
     * Rows accumulated over all pages loaded so far; MyAdapter reads this list directly, and a
     * filter change empties it before page 1 is requested again.
     */
    private List<HashMap<String, Object>> busiLists = new ArrayList<HashMap<String, Object>>();
    private List<Map<String, String>> busiSortItems;//列表栏列表map对象
    /**
     * statusSortItems feeds the status grid, while orderStatusList only translates dealStatus
     * codes into display names in MyAdapter.
     */
    private List<Map<String, String>> statusSortItems;
    private List<Map<String, String>> orderStatusList;

    /**
     * Number of the last page requested: 0 before any request, incremented before each send and
     * decremented when a send fails.
     */
    private int pageCode = 0;
    /**
     * 1000 means no date range; the tabs set -1 or -6, which loadData passes to
     * DateUtils.getStartDate.
     */
    private int mMonth = 1000; // 时间按钮的值
	private GridView mGridViewType;
	private SimpleAdapter statusSortAdapter;// 订单状态的适配器
	private String mOrderStatusNum;
    /**
     * Index of the chosen status in statusSortItems, used to re-highlight the grid cell when the
     * panel is opened.
     */
    int mSelectPosition = 0; // 选中的订单状态项

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_search);
		// findViewById must run first because initView attaches the adapter to mXListView;
		// initView must then precede initData and statusSortInit, which read busiSortItems,
		// statusSortItems, busiCode and statusCode that initView fills.
		findViewById();
		initView();
		initData();
		statusSortInit();
	}

	@Override
	protected void findViewById() {
   		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);
		busiSortSpinner = (Spinner) findViewById(R.id.sp_title);

		//筛选
		ll_time_chose = (LinearLayout)findViewById(R.id.ll_time_chose);
		ll_order_status_sort = (LinearLayout)findViewById(R.id.ll_order_status_sort);
		
		tv_month = (TextView)findViewById(R.id.tv_month);
		tv_year = (TextView)findViewById(R.id.tv_year);
		tv_all = (TextView)findViewById(R.id.tv_all);
		tv_orderstatus = (TextView)findViewById(R.id.tv_orderstatus);

		//订单号
		et_orderNo = (EditText) findViewById(R.id.et_orderNo);
		// 订单列表
		mXListView = (MyListView) findViewById(R.id.xlistview);
		mGridViewType = (GridView) findViewById(R.id.gridview_type);
		tv_refresh = (TextView)findViewById(R.id.tv_refresh);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		
        SortOnClickListener clickListener = new SortOnClickListener();
        tv_month.setOnClickListener(clickListener);
        tv_year.setOnClickListener(clickListener);
        tv_all.setOnClickListener(clickListener);
        tv_orderstatus.setOnClickListener(clickListener);
        
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        ivBack.setOnClickListener(this);
        
        // 上拉加载
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 关闭下拉刷新
        mPullToRefreshView.setEnablePullTorefresh(false);
        // 暂不支持上拉加载
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.goneFooterView();
	}

    @Override
    protected void initView() {
        // 拿到传过来的数据
        Intent intent = getIntent();
        // The launching Intent must carry extras, since getExtras returns null when there are none
        // and the next line would then throw.
        Bundle extras = intent.getExtras();
        statusCode = extras.getString("statusCode");
        // Must be non-null, because loadData calls equals on it.
        mOrderStatusNum = extras.getString("orderStatusNum");
        busiCode = extras.getString("busiCode");

        // 获取业务品类信息
        if(MainActivity.mainActivity.homepaseBusis == null){
            //缓存中没有数据，从数据库中查询
            MainActivity.mainActivity.homepaseBusis = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "HOMEPASEBUSI");
        }
        busiSortItems = MainActivity.mainActivity.homepaseBusis;
        statusSortItems = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "ORDERQUERYSTATUS");
        orderStatusList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "ORDERSTATUS");
        // 订单列表
        myAdapter = new MyAdapter();
        mXListView.setAdapter(myAdapter);
        mXListView.setOnItemClickListener(this);
    }

	@Override
	public void onClick(View v) {
        // Taps are ignored while a transaction is in flight.
        if(!TranStampCall.isRunning()){
            switch (v.getId()) {
                case R.id.iv_public_left:
                    AppManager.getInstance().killActivity(this);
                    break;
                case R.id.btn_confirm:
                    //确定按钮
                    reSet();
                    loadData();
                    break;
                default:
                    break;
            }
        }
	}
	
	/**
	 * Returns the list to its empty page-0 state so the next loadData fetches page 1; it does not
	 * touch isFun or the footer listener.
	 */
	private void reSet(){
		//重置
		mXListView.setSelection(0);
		mPullToRefreshView.goneFooterView();
		pageCode = 0;
        busiLists.clear();
        myAdapter.notifyDataSetChanged();
        ll_order_status_sort.setVisibility(View.GONE);
	}

    @Override
    public void successCallBack(final String requestCode,final String respond) {
        // The callback may arrive off the main thread, so parsing and all view changes are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON is dropped and the list is left as it is.
                    return;
                }
                if(requestCode.equals(TranNumber.JY0040)){
                    // Clearing the guard lets the next loadData send a request.
                    isFun = false;
                    int totalNum = returnBody.optInt("totalNum");
                    int recordNum = returnBody.optInt("recordNum");
                    JSONArray orderNos = returnBody.optJSONArray("orderNo");
                    JSONArray busiNos = returnBody.optJSONArray("busiNo");
                    JSONArray orderAmts = returnBody.optJSONArray("orderAmt");
                    JSONArray bookDates = returnBody.optJSONArray("bookDate");
                    JSONArray payStatuss = returnBody.optJSONArray("payStatus");
                    JSONArray dealStatuss = returnBody.optJSONArray("dealStatus");
                    JSONArray channelNos = returnBody.optJSONArray("channelNo");
                    JSONArray isReplacings = returnBody.optJSONArray("isReplacing");
                    JSONArray changeTypes = returnBody.optJSONArray("changeType");
                    JSONArray changeAmounts = returnBody.optJSONArray("changeAmount");
                    JSONArray changeStatuss = returnBody.optJSONArray("changeStatus");
                    List<HashMap<String,Object>> tmpItems = new ArrayList<>();
                    // The response holds parallel arrays, one per column; row i is built from
                    // element i of each, and optString yields an empty string when i is past an
                    // array's end.
                    for (int i = 0; i < recordNum; i++) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("orderNo", orderNos.optString(i));
                        item.put("busiNo", busiNos.optString(i));
                        item.put("orderAmt", orderAmts.optString(i));
                        item.put("bookDate", bookDates.optString(i));
                        item.put("payStatus", payStatuss.optString(i));
                        item.put("dealStatus", dealStatuss.optString(i));
                        item.put("channelNo", channelNos.optString(i));
                        item.put("isReplacing", isReplacings.optString(i));
                        item.put("changeType", changeTypes.optString(i));
                        item.put("changeAmount", changeAmounts.optString(i));
                        item.put("changeStatus", changeStatuss.optString(i));
                        tmpItems.add(item);
                    }
                    busiLists.addAll(tmpItems);
                    // Still empty after appending means no rows exist at all for these filters, so
                    // the hint text replaces the list.
                    if (busiLists.isEmpty()) {
                        // 如果没有数据，显示提示文字
                        tv_refresh.setVisibility(View.VISIBLE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        tv_refresh.setText(getString(R.string.xlistview_not_data_mymessage));
                        //关闭进度框
                        LoadingDialog.hidePopupWindow(mHandler);
                    } else {
                        // The page came back empty although earlier rows exist, so a toast is
                        // shown and further paging is switched off.
                        if (recordNum == 0) {
                            ErrorMsgChangeShow.showToastUniteTip(OrderListSearchActivity.this, ErrorMsgChangeShow.getErrorMsg("0041", ""), "", "");
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            mPullToRefreshView.setOnFooterRefreshListener(null);
                            mPullToRefreshView.goneFooterView();
                        } else {
                            // Example: totalNum 23. After page 2, size 20 < 23 keeps the footer.
                            // After page 3, size 23 >= 23 hides it and removes the listener, which
                            // loadData registers again.
                            if (busiLists.size() >= totalNum) {
                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                                mPullToRefreshView.setOnFooterRefreshListener(null);
                                mPullToRefreshView.goneFooterView();
                            } else {
                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                                mPullToRefreshView.visibleFooterView();
                            }
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            tv_refresh.setVisibility(View.GONE);
                            myAdapter.notifyDataSetChanged();
                        }
                        // Ends the footer animation and hides the loading dialog for both
                        // non-empty outcomes; the empty branch hides the dialog itself.
                        stopFooterRefresh();
                    }
                }
            }

        });
    }

	@Override
	public void errorCallBack(final String requestCode,final String clickType) {
        // The dialog is hidden at once, before the rest of the error handling is posted.
        LoadingDialog.hidePopupWindow(mHandler);
        runOnUiThread(new Runnable() {
            public void run() {
                if (requestCode.equals(TranNumber.JY0040)) {
					isFun = false;
                    stopFooterRefresh();
                    // Undoes the increment made in loadData, so the failed page is requested
                    // again. Example: page 2 fails, pageCode goes from 2 to 1, and the next
                    // loadData sends 2.
                    pageCode = pageCode - 1;
                    if (busiLists.isEmpty()) {
                        // 如果没有数据，显示提示文字
                        mPullToRefreshView.goneFooterView();
                        tv_refresh.setText(getString(R.string.xlistview_not_data_mymessage));
                        tv_refresh.setVisibility(View.VISIBLE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        mPullToRefreshView.setOnFooterRefreshListener(null);
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
		// Returning to this screen restarts the query from page 1 with the current filters.
		reSet();
		loadData();
    }

    /**
     * Set while a JY0040 request is outstanding; both callbacks clear it, and any loadData call
     * made meanwhile does nothing.
     */
    boolean isFun = false;
    /** 加载数据 */
	private void loadData() {
		if (!isFun) {
			isFun = true;
			AppUtils.hideInput(this, et_orderNo);
			// Advanced before sending, so the first call after reSet sends pageCode "1".
			pageCode = pageCode + 1;
			OrderQuery orderQuery = new OrderQuery();
			orderQuery.cstmNo = StampApplication.appCstmMsg.cstmNo;
			orderQuery.orderNo = et_orderNo.getText().toString().trim();
			orderQuery.busiNo = busiCode;
			// The sentinel 1000 from the "all" tab sends empty dates, meaning no time filter.
			if (mMonth == 1000) {
				// 如果时间不选，那么开始时间和结束时间就为空
				orderQuery.startDate = "";
				orderQuery.endDate = "";
			} else {
				orderQuery.startDate = DateUtils.getStartDate(mMonth);
				orderQuery.endDate = DateUtils.getEndDate();
			}
			ArrayList<String> orderStatuss = new ArrayList<>();
			// "1" restricts the query to the single statusCode; any other value, such as "0" for
			// the first grid item, sends an empty status list.
			if (mOrderStatusNum.equals("1")) {
				orderStatuss.add(statusCode);
			}
			orderQuery.orderStatuss = orderStatuss;
			orderQuery.orderStatusNum = mOrderStatusNum;
			orderQuery.payType = "";// 支付方式
			orderQuery.sortType = "2";
			orderQuery.sortFieldID = "0";
			orderQuery.queryTypeFlag = "";
			orderQuery.fundFlag = "";
			orderQuery.pageCode = String.valueOf(pageCode);
			orderQuery.pageNum = String.valueOf(pageNum);
			// The request map is built from orderQuery and sent under JY0040; the response arrives
			// in successCallBack or errorCallBack.
			LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0040(orderQuery);
			RequestParameter rp = new RequestParameter();
			rp.mapBody = body;
			rp.mContext = this;
			rp.strFormName = TranNumber.JY0040;
			TranStampCall.callMsgReturn(rp, false);
			// Re-registered on every send because successCallBack and errorCallBack may remove the
			// listener once the list is complete or empty.
			mPullToRefreshView.setOnFooterRefreshListener(this);
		}
	}
		
    private void initData(){
		int position = 0;
		// Finds the spinner row whose SERVICENAME equals the busiCode passed in; the last match
		// wins, and row 0 is used when nothing matches.
		for (int i = 0; i < busiSortItems.size(); i++) {
			if (busiSortItems.get(i).get("SERVICENAME").equals(busiCode)) {
				position = i;
			}
		}
		busiSortSpinner.setPrompt("订单种类选择");
		busiSortAdapter = new BusiAdapter();
		busiSortSpinner.setAdapter(busiSortAdapter);
		busiSortSpinner.setOnItemSelectedListener(new BusiSortOnSelectedListener());
		// Selecting the row goes through BusiSortOnSelectedListener, which records busiCode and
		// starts a load when no transaction is running.
		busiSortSpinner.setSelection(position);
    }
    
    /**订单状态选择初始化*/
	private void statusSortInit() {
		// Each grid cell shows the SERVICENAME of one statusSortItems entry.
		statusSortAdapter = new SimpleAdapter(this, statusSortItems, R.layout.class_item, new String[] { "SERVICENAME" },
				new int[] { R.id.tv_class_name });
		for (int i = 0; i < statusSortItems.size(); i++) {
			// Preselects the grid cell whose SERVICECODE matches the statusCode passed in; the
			// last match wins, otherwise index 0 stays.
			if (statusSortItems.get(i).get("SERVICECODE").equals(statusCode)) {
				mSelectPosition = i;
			}
		}
		mGridViewType.setAdapter(statusSortAdapter);
		mGridViewType.setSelection(mSelectPosition);
		mGridViewType.setVisibility(View.VISIBLE);
		mGridViewType.setOnItemClickListener(statusSortOnItemClickListener);
	}
    
    // 订单状态点击事件
	AdapterView.OnItemClickListener statusSortOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			// Highlights the tapped cell, resets the other on-screen cells and records the choice;
			// no query starts here, and the new status takes effect on the next loadData, for
			// example after confirm.
			if (!TranStampCall.isRunning()) {
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (position == i) {
						view.setBackgroundResource(R.drawable.class_item_select);
					} else if (null != v) {
						v.setBackgroundResource(R.drawable.class_item_normal);
					}
				}
				// Relies on the dictionary rows being HashMap instances; a different Map type
				// would make this cast fail.
				HashMap<String, String> item = (HashMap<String, String>) statusSortItems.get(position);
				statusCode = item.get("SERVICECODE");
				mSelectPosition = position;
				// Grid position 0 is treated as "all statuses", so no status code is sent for it.
				if (position == 0) {
					// 如果选的全部,为不传代码
					mOrderStatusNum = "0";
				} else {
					mOrderStatusNum = "1";
				}
			}
		}
	};
		
	/**
	 * Finishes the footer's loading state and hides the loading dialog through the activity's
	 * handler.
	 */
	private void stopFooterRefresh(){
		mPullToRefreshView.onFooterRefreshComplete();
		LoadingDialog.hidePopupWindow(mHandler);
	}			
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadData();	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击进入详情页
        if(ll_order_status_sort.getVisibility() == View.VISIBLE){
            ll_order_status_sort.setVisibility(View.GONE);
        }
        // position indexes busiLists directly, since the list adapter reads from that same list.
        HashMap<String, Object> item = busiLists.get(position);
        Bundle bundle = new Bundle();
        //进入订单详情
        bundle.putString("orderNo", item.get("orderNo").toString());
        OpenActivity.openActivity(this, OrderDetailsActivity.class, bundle);
    }
	
	/** Spinner适配器 */
	public class BusiAdapter extends BaseAdapter {
		public int mPosition = -1;

		@Override
		public int getCount() {
			return busiSortItems.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return busiSortItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderItem holderItem;
			if (convertView == null) {
				holderItem = new HolderItem();
				convertView = getLayoutInflater().inflate(R.layout.busispinner_item, null);
				holderItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holderItem.iv_box = (ImageView) convertView.findViewById(R.id.iv_box);
				holderItem.rl_arrowRight = convertView.findViewById(R.id.rl_arrowRight);
				convertView.setTag(holderItem);
			} else {
				holderItem = (HolderItem) convertView.getTag();
			}

			// Recycled rows may still show the previous row's mark, so the mark is cleared before
			// the row is drawn.
			holderItem.iv_box.setVisibility(View.INVISIBLE);

			Map<String, String> item = getItem(position);
			if (null != item) {
				// The label comes from SERVICENAME_BACKUP1, while matching and the query use
				// SERVICENAME.
				holderItem.tv_name.setText(item.get("SERVICENAME_BACKUP1"));
				if (mPosition == position) {
					holderItem.rl_arrowRight.setVisibility(View.VISIBLE);
					holderItem.iv_box.setVisibility(View.VISIBLE);
					holderItem.iv_box.setImageResource(R.drawable.icon_price_select);
				} else {
					holderItem.rl_arrowRight.setVisibility(View.GONE);
					holderItem.iv_box.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		private class HolderItem {
			public TextView tv_name;
			public ImageView iv_box;
            public View rl_arrowRight;
		}
	}

	/**
	 * Restyles the chosen spinner view, records the new category and reloads from page 1; while a
	 * transaction runs, the selection changes visually but no reload happens.
	 */
	class BusiSortOnSelectedListener implements AdapterView.OnItemSelectedListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			if (!TranStampCall.isRunning()) {
				int whiteColor = getResources().getColor(R.color.white);
				TextView textView = (TextView) view.findViewById(R.id.tv_name);
				textView.setTextColor(whiteColor);
                View iv_arrowRight = view.findViewById(R.id.rl_arrowRight);
                iv_arrowRight.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_box);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_orderserarch_normal);

				// Records the selected row so BusiAdapter marks it in the dropdown.
				busiSortAdapter.mPosition = position;
				Map<String, String> item = busiSortItems.get(position);
				busiCode = item.get("SERVICENAME");

				//重新装载数据
				pageCode = 0;
                busiLists.clear();
                myAdapter.notifyDataSetChanged();
                ll_order_status_sort.setVisibility(View.GONE);
                loadData();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
	
	 /** 订单列表适配器 */
    private class MyAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.order_search_item, null);
                viewHolder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
                viewHolder.tv_orderMoney = (TextView) convertView.findViewById(R.id.tv_orderMoney);
                viewHolder.tv_payTime = (TextView) convertView.findViewById(R.id.tv_payTime);
                viewHolder.tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_orderStatus);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, Object> item = getItem(position);
            if (null != item) {
                String orderNo = item.get("orderNo").toString();//订单号
                String orderAmt = item.get("orderAmt").toString();//订单金额
                String bookDate = item.get("bookDate").toString();//下单日期
                String dealStatus = item.get("dealStatus").toString();//订单状态
                viewHolder.tv_orderNo.setText(orderNo);
                // The raw amount string is formatted by StringUtils.priceContent, and the date
                // string by DateUtils.transformDateYMD.
                viewHolder.tv_orderMoney.setText(StringUtils.priceContent(orderAmt));
                viewHolder.tv_payTime.setText(DateUtils.transformDateYMD(bookDate));
                // Replaces the dealStatus code with the name of the matching ORDERSTATUS entry; a
                // code with no match is shown unchanged.
                for (int j = 0; j < orderStatusList.size(); j++) {
                    Map<String, String> map = orderStatusList.get(j);
                    String SERVICECODE = map.get("SERVICECODE");
                    String SERVICENAME = map.get("SERVICENAME");
                    if (SERVICECODE.equals(dealStatus)) {
                        dealStatus = SERVICENAME;
                    }
                }
                viewHolder.tv_orderStatus.setText(dealStatus);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tv_orderNo,tv_orderMoney,tv_payTime,tv_orderStatus;
        }
    }

    /**
     * Colors are read once, when the listener is built inside findViewById, after setContentView.
     */
    class SortOnClickListener implements View.OnClickListener {
        int selectColor = getResources().getColor(R.color.default_line_bg);
        int normalColor = getResources().getColor(R.color.item_bgColor6);

        @Override
        public void onClick(View v) {
            if(!TranStampCall.isRunning()){
                // Each time tab sets mMonth, highlights itself, dims the others, then resets and
                // reloads from page 1. The month tab sends -1, the year tab sends -6, and the all
                // tab sends the no-date sentinel 1000.
                if (v.getId() == R.id.tv_month) {
                    mMonth = -1;
                    tv_month.setTextColor(selectColor);
                    tv_year.setTextColor(normalColor);
                    tv_all.setTextColor(normalColor);
                    tv_orderstatus.setTextColor(normalColor);
                    reSet();
                    loadData();
                } else if (v.getId() == R.id.tv_year) {
                    mMonth = -6;
                    tv_month.setTextColor(normalColor);
                    tv_year.setTextColor(selectColor);
                    tv_all.setTextColor(normalColor);
                    tv_orderstatus.setTextColor(normalColor);
                    reSet();
                    loadData();
                } else if (v.getId() == R.id.tv_all) {
                    mMonth = 1000;
                    tv_month.setTextColor(normalColor);
                    tv_year.setTextColor(normalColor);
                    tv_all.setTextColor(selectColor);
                    tv_orderstatus.setTextColor(normalColor);
                    reSet();
                    loadData();
                } else if (v.getId() == R.id.tv_orderstatus) {
                    tv_month.setTextColor(normalColor);
                    tv_year.setTextColor(normalColor);
                    tv_all.setTextColor(normalColor);
                    tv_orderstatus.setTextColor(selectColor);
                    //Gridview的颜色
					for (int i = 0; i < mGridViewType.getCount(); i++) {
						View view = mGridViewType.getChildAt(i);
						if (null != view) {
							if (mSelectPosition == i) {
								view.setBackgroundResource(R.drawable.class_item_select);
							} else {
								view.setBackgroundResource(R.drawable.class_item_normal);
							}
						}
					}
					// Toggles the panel: a second tap on the status tab closes it.
					if (ll_order_status_sort.getVisibility() == View.VISIBLE){
						ll_order_status_sort.setVisibility(View.GONE);
					} else {
						ll_order_status_sort.setVisibility(View.VISIBLE);
					}
                }
            }
        }
    }

}
