/*
 * Lists the signed-in customer's complaints ten per page through request JY0058, optionally
 * narrowed to one order passed in the intent. The shared state is items, which holds every loaded
 * row, and pageCode, the last page requested. loadData increments pageCode before each request,
 * and errorCallBack rolls it back after a failure. successCallBack turns the column-wise JSON
 * arrays into one map per row, appends them to items, and decides whether more pages exist and
 * whether to show the list or the empty tip. Pulling the footer calls onFooterRefresh and then
 * loadData. onRestart clears everything and reloads from page 1 after 500 ms. Tapping a row copies
 * its ten fields into a Bundle and opens ComplaintDetailsActivity.
 */
package com.ixradex.stampstore.ui.complaint;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessComplaintRequest;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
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
 * 投诉列表页面
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ComplaintListActivity extends BaseActivity implements View.OnClickListener,
											PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {
    /**ListView 控件*/
    private MyListView mXListView;
    /** 适配器 */
    private MyAdapter myAdapter;
    /** 上拉加载view */
    private PullToRefreshView mPullToRefreshView;
    /** 没有数据提示 */
    private TextView tv_refresh;
    
    /** list集合 */
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
    /** 每页显示个数 */
    private final static int pageNum = 10;
    /** 每页页码 */
    private int pageCode = 0;
    
    /**
     * Stays "" unless the intent supplies "orderNo". It is sent with every page request.
     */
    private String orderNo = "";

    /**投诉状态的集合*/
    private List<Map<String,String>> complainStatusList;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        findViewById();
        // initView uses mXListView and mPullToRefreshView, so findViewById must run first.
        initView();
    }
	/**
     * 回到本页面时重新加载列表
     */
	@Override
    protected void onRestart() {
		// Returning to this page, for example after a cancel on the details page, rebuilds the
		// list from scratch. Setting pageCode to 0 makes the next loadData request page 1.
		super.onRestart();
		// 重新加载
		pageCode = 0;
		items.clear();
		// The footer listener is registered again because the last-page branches in
		// successCallBack set it to null.
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Empties the visible list at once, before the reload arrives.
		myAdapter.notifyDataSetChanged();
		// The reload is posted to run 500 ms later.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
					loadData();
			}
		}, 500);
	}

    /**
     * 初始化控件
     */
	@Override
    protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.complaint_titlelist_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);

        mXListView = (MyListView) findViewById(R.id.xlistview);
    	tv_refresh = (TextView)findViewById(R.id.tv_refresh);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        
        mXListView.setOnItemClickListener(this);
        
        tv_refresh.setText(getString(R.string.xlistview_not_data_tslb));
        // 返回
    	ivBack.setOnClickListener(this);
    	
    	// Unlike the apply page, this page does not need extras and tolerates an intent without
    	// them.
    	if (getIntent() != null && getIntent().getExtras() !=null) {
			orderNo = getIntent().getExtras().getString("orderNo", "");
		}
    }

	@Override
    protected void initView() {
	    myAdapter = new MyAdapter();
        mXListView.setAdapter(myAdapter);
        // 上拉加载
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 设置是否禁止下拉刷新
        mPullToRefreshView.setEnablePullTorefresh(false);
        // Load-more stays off until the first reply shows that more pages exist.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        // 隐藏尾布局
        mPullToRefreshView.goneFooterView();
        
        loadData();
    }

	@Override
	public void onClick(View v) {
		// 防重复点击
        if (TranStampCall.isRunning()) {
            return;
        }
        switch (v.getId()) {
        // 返回
        case R.id.iv_public_left:
        	AppManager.getInstance().killActivity(ComplaintListActivity.this);
            break;
		default:	
			break;
		}
	}

	@Override
    public void successCallBack(final String requestCode, final String respond) {
        // 执行UI操作
        runOnUiThread(new Runnable() {
            public void run() {
                // On a parse failure the method returns before any view change or
                // stopFooterRefresh, and pageCode keeps its increment.
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // 投诉列表信息
                if (requestCode.equals(TranNumber.JY0058)) {
                	// optInt yields 0 when the key is missing, so a reply without counts behaves
                	// as an empty page.
                	int totalNum = returnBody.optInt("totalNum");
                	int recordNum = returnBody.optInt("recordNum");
                	
                	// The reply holds one array per field. Entry i of each array together forms
                	// row i.
                	JSONArray complaintNos = returnBody.optJSONArray("complaintNo");
                	JSONArray orderNos = returnBody.optJSONArray("orderNo");
                	JSONArray complaintStatuss = returnBody.optJSONArray("complaintStatus");
                	JSONArray errorReasons = returnBody.optJSONArray("errorReason");
                	JSONArray complaintTimes = returnBody.optJSONArray("complaintTime");
                	JSONArray cstmNames = returnBody.optJSONArray("cstmName");
                	JSONArray cstmPhones = returnBody.optJSONArray("cstmPhone");
                	JSONArray complaintContents = returnBody.optJSONArray("complaintContent");
                	JSONArray opinionContents = returnBody.optJSONArray("opinionContent");
                	JSONArray opinionTimes = returnBody.optJSONArray("opinionTime");

                	List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String,Object>>();
                	// The loop trusts recordNum. When recordNum is above 0 every array must be
                	// present, and optString returns "" for an index past an array's end.
                	for (int i=0; i<recordNum; i++) {
                		HashMap<String, Object> item = new HashMap<String, Object>();
                		// 投诉编号
                		item.put("complaintNo", complaintNos.optString(i));
                		item.put("orderNo", orderNos.optString(i));
                		item.put("complaintStatus", complaintStatuss.optString(i));
                		item.put("errorReason", errorReasons.optString(i));
                		item.put("complaintTime", complaintTimes.optString(i));
                		item.put("cstmName", cstmNames.optString(i));
                		item.put("cstmPhone", cstmPhones.optString(i));
                		item.put("complaintContent", complaintContents.optString(i));
                		item.put("opinionContent", opinionContents.optString(i));
                		item.put("opinionTime", opinionTimes.optString(i));
                		
                		tmpItems.add(item);
                    }
                	// New rows are appended after the pages already loaded.
                	items.addAll(tmpItems);
                	
                	// 判断有无数据
                    if (items.isEmpty()) {
                    	// 提示没有更多信息
                    	tv_refresh.setVisibility(View.VISIBLE);
                    	// 隐藏数据ListView
                        mPullToRefreshView.setVisibility(View.GONE);
                        // This early return also skips stopFooterRefresh at the end.
                        return;
                    } else {
						// 本页记录数 为0表示没有更多数据
                    	if (recordNum == 0) {
							// The list already has rows but this page came back empty. Tip "0041"
							// is shown and load-more is switched off. In this branch the adapter
							// is not notified.
							ErrorMsgChangeShow.showToastUniteTip(ComplaintListActivity.this,
									ErrorMsgChangeShow.getErrorMsg("0041", ""), "", "");
                        	// 没有下一页了
    						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
    						// 设置上拉侦听为空
    						mPullToRefreshView.setOnFooterRefreshListener(null);
    						// 隐藏加载更多布局
    						mPullToRefreshView.goneFooterView();
                    	} else {
                    		// 判断是否有下一页
							if (items.size() >= totalNum) {
								// 没有下一页了
								mPullToRefreshView
										.setEnablePullLoadMoreDataStatus(false);
								// 设置上拉侦听为空
								mPullToRefreshView
										.setOnFooterRefreshListener(null);
								// 隐藏加载更多布局
								mPullToRefreshView.goneFooterView();
							} else {
								// Example with totalNum 23: after page 1 there are 10 rows (10 <
								// 23, so more remain), after page 2 there are 20 (still more), and
								// after page 3 there are 23 (23 >= 23, so load-more turns off).
								mPullToRefreshView
										.setEnablePullLoadMoreDataStatus(true);
								// 显示加载更多布局
								mPullToRefreshView.visibleFooterView();
							}
							// 显示数据ListView
	                        mPullToRefreshView.setVisibility(View.VISIBLE);
	                        mXListView.setVisibility(View.VISIBLE);
	                        // 隐藏没有数据提示
	                        tv_refresh.setVisibility(View.GONE);
	                        // 刷新列表
	                        myAdapter.notifyDataSetChanged();
							
						}
                    }

                    // Ends the footer's loading state after either non-empty branch.
                    stopFooterRefresh();
                }
            }
        });

    }
	
	@Override
    public void errorCallBack(final String requestCode, final String clickType) {
        LoadingDialog.hidePopupWindow(mHandler);
        // 执行UI操作
        runOnUiThread(new Runnable() {
            // On a JY0058 failure the footer is stopped and pageCode is rolled back, so the next
            // loadData asks for the same page again. For example, if page 2 fails, pageCode
            // returns to 1 and the retry sends 2. If nothing has been loaded yet, the empty tip is
            // shown and the list is hidden.
            @Override
            public void run() {
             // 加载
                if (requestCode.equals(TranNumber.JY0058)) {
                    // 停止上拉加载
                    stopFooterRefresh();
                    // 加载失败的时候把pageCode 减回去
                    pageCode--;
                    // 判断有无数据
                    if (items.isEmpty()) { 
                    	tv_refresh.setVisibility(View.VISIBLE);
                        mXListView.setVisibility(View.GONE);
                    }
                }
            }
        });
	}
	
	 /**
     * 获取投诉列表
     */
    private void loadData() {
    	// The increment happens first, so the first call after pageCode 0 sends page "1".
    	pageCode++;
		// The page number and the page size are both sent as strings.
		LinkedHashMap<String, Object> body = BusinessComplaintRequest
				.requestJY0058(StampApplication.appCstmMsg.cstmNo,
						orderNo,String.valueOf(pageCode),
						String.valueOf(pageNum));
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = ComplaintListActivity.this;
        rp.strFormName = TranNumber.JY0058;//请求编码
        TranStampCall.callMsgReturn(rp, false);
    }
    
    /**
     * 上拉加载完成调用此方法
     */
    private void stopFooterRefresh() {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
    public void onFooterRefresh(PullToRefreshView view) {
    	// Each footer pull requests the next page.
    	loadData();
    }

	/**
     *  ListView 具体内容的 适配器
     */
    private class MyAdapter extends BaseAdapter {
    	@Override
        public int getCount() {
            // The adapter reads the shared items list directly, so any change to items needs
            // notifyDataSetChanged.
            return items.size();
        }
    	

		@Override
        public HashMap<String, Object> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row layout is inflated only when no recycled view is offered. Its views are cached
            // in a ViewHolder stored as the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.complaint_item, null);
                viewHolder.tv_orderNo = (TextView) convertView
                        .findViewById(R.id.tv_orderNo);
                viewHolder.tv_linkOrderNo = (TextView) convertView
                        .findViewById(R.id.tv_linkOrderNo);
                viewHolder.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                viewHolder.tv_orderStatus = (TextView) convertView
                        .findViewById(R.id.tv_orderStatus);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, Object> item = getItem(position);
            if (item != null) {
            	// toString is safe to call here because successCallBack puts every key, and
            	// optString never returns null.
            	String complaintNo = item.get("complaintNo").toString();
            	String orderNo = item.get("orderNo").toString();
            	String complaintContent = item.get("complaintContent").toString();
            	String complaintStatus = item.get("complaintStatus").toString();
            	
            	viewHolder.tv_orderNo.setText(complaintNo);
            	viewHolder.tv_linkOrderNo.setText(orderNo);
            	viewHolder.tv_content.setText(complaintContent);
            	// The status dictionary is queried on every bind. The first row's SERVICENAME is
            	// shown (blank when there is none), and the result also overwrites the
            	// complainStatusList field.
            	complainStatusList = DataDictionaryUtil.queryPM_ARRAYSERVICE(ComplaintListActivity.this,
            			"COMPLAINTSTATUS", complaintStatus);
            	String complainStatusText = "";
            	if (!complainStatusList.isEmpty()) {
            		complainStatusText = complainStatusList.get(0).get("SERVICENAME");
            	}
            	viewHolder.tv_orderStatus.setText(complainStatusText);
            }
            return convertView;
        }

        /**
         * tv_orderNo shows the complaint number and tv_linkOrderNo shows the related order number.
         */
        class ViewHolder {
        	TextView tv_orderNo;
        	TextView tv_linkOrderNo;
            TextView tv_content;
            TextView tv_orderStatus;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while a request is in flight.
		if (!TranStampCall.isRunning()) {
			HashMap<String, Object> item = items.get(position);
			
			Bundle bundle = new Bundle();
            bundle.putString("complaintNo", item.get("complaintNo").toString());
            bundle.putString("orderNo", item.get("orderNo").toString());
            bundle.putString("complaintStatus", item.get("complaintStatus").toString());
            bundle.putString("errorReason", item.get("errorReason").toString());
            bundle.putString("complaintTime", item.get("complaintTime").toString());
            bundle.putString("cstmName", item.get("cstmName").toString());
            bundle.putString("cstmPhone", item.get("cstmPhone").toString());
            bundle.putString("complaintContent", item.get("complaintContent").toString());
            bundle.putString("opinionContent", item.get("opinionContent").toString());
            bundle.putString("opinionTime", item.get("opinionTime").toString());
            
            // The bundle keys match exactly the keys ComplaintDetailsActivity.initData reads.
            OpenActivity.openActivity(this, ComplaintDetailsActivity.class, bundle);
		}
	}
}
