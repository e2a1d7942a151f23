/*
 * Shows the signed-in customer's orders as a paged list. Each row lets the user open an exchange
 * record screen or an exchange apply screen for that order. loadData bumps pageCode and sends a
 * JY0040 request through TranStampCall. successCallBack turns the reply's parallel JSON arrays
 * into row maps, appends them to items and shows or hides the load-more footer by comparing
 * against totalNum. errorCallBack rolls pageCode back so the same page can be asked for again.
 * onRestart clears everything and starts over at page 1. MyAdapter renders items, so the callbacks
 * call notifyDataSetChanged after they change it.
 */
package com.ixradex.stampstore.ui.user;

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
import com.ixradex.stampstore.model.OrderQuery;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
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
 * Acts as its own click, footer-refresh and item-click listener. Each network result arrives
 * through the successCallBack and errorCallBack overrides.
 */
public class SwapGoodsActivity extends BaseActivity  implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {
    
    private MyListView mXListView;
    private TextView tv_refresh;
    private MyAdapter myAdapter;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Rows shared by the callbacks and MyAdapter, each a map keyed by response field name plus
     * "busiNoName". They are appended page by page and cleared only in onRestart.
     */
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    
    /**
     * Last page number requested, 0 before any load. loadData pre-increments it, so the first
     * request asks for page 1.
     */
    private int pageCode = 0;
    /**
     * Page size sent with every request as pageNum.
     */
    private static final int pageNum = 10;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        // Must run before initView, which uses the list and refresh views looked up here.
        findViewById();
        initView();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting to 0 makes the next loadData ask for page 1 again. Clearing and notifying at
        // once keeps old rows from showing while the request runs.
        pageCode = 0;
        items.clear();
        myAdapter.notifyDataSetChanged();
        // Re-attached because the callbacks set the footer listener to null once no more pages
        // remain.
        mPullToRefreshView.setOnFooterRefreshListener(this);
        loadData();
    }
    @Override
    protected void findViewById() {
        // The int-argument findViewById calls inside resolve to the Activity lookup, not to this
        // no-argument override.
        ImageView ivBack = (ImageView) this.findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);
        TextView tvTitleTextView = (TextView) this.findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(getString(R.string.my_exchange_goods_name));
        
        this.findViewById(R.id.tv_public_right).setVisibility(View.GONE);
        this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
        
        mXListView = (MyListView) this.findViewById(R.id.xlistview);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        tv_refresh.setText(getString(R.string.xlistview_not_data_hhlb));
        this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
        // onClick acts only on the back icon's id, so this button reaches the empty default
        // branch.
        this.findViewById(R.id.btn_confirm).setOnClickListener(this);
        
        ivBack.setOnClickListener(this);
    }
    @Override
    protected void initView() {
        myAdapter = new MyAdapter();
        mXListView.setAdapter(myAdapter);
        // Whole-row taps do nothing; only the two buttons inside each row respond.
        mXListView.setOnItemClickListener(null);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The footer stays hidden until the first reply shows whether a second page exists.
        mPullToRefreshView.setEnablePullTorefresh(false); //禁用下拉刷新
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.goneFooterView();
        
        loadData();
    }
    @Override
    public void onClick(View v) {
        // Taps, including back, are ignored while TranStampCall reports a request running.
        if (TranStampCall.isRunning()) return;
        
        switch (v.getId()) {
            case R.id.iv_public_left:
                AppManager.getInstance().killActivity(this);
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void successCallBack(final String requestCode, final String respond) {
        // Parsing and every view update run on the UI thread, since the callback thread is not
        // shown to be it.
        runOnUiThread(new Runnable() {
            
            @SuppressWarnings("unused")
            @Override
            public void run() {
                JSONObject returnBody = null;
                try {
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply returns here without touching items or ending the
                    // footer's loading state.
                    return;
                }
                
                // Only the JY0040 reply is handled; any other requestCode is ignored.
                if (requestCode.equals(TranNumber.JY0040)) {
                    
                    // optInt yields 0 for a missing key. A missing recordNum therefore adds no
                    // rows and takes the empty-page branch below.
                    int totalNum = returnBody.optInt("totalNum");
                    int recordNum = returnBody.optInt("recordNum");
                    
                    // These arrays run in parallel: row i takes element i of each. optString
                    // returns "" for an index past an array's end.
                    JSONArray orderNos = returnBody.optJSONArray("orderNo");
                    JSONArray busiNos = returnBody.optJSONArray("busiNo");
                    JSONArray orderAmts = returnBody.optJSONArray("orderAmt");
                    JSONArray bookDates = returnBody.optJSONArray("bookDate");
                    JSONArray payStatuss = returnBody.optJSONArray("payStatus");
                    JSONArray dealStatuss = returnBody.optJSONArray("dealStatus");
                    JSONArray channelNos = returnBody.optJSONArray("channelNo");
                    JSONArray isReplacings = returnBody.optJSONArray("isReplacing");//换货、补登状态
                    JSONArray changeTypes = returnBody.optJSONArray("changeType");//换货、补登类型
                    JSONArray changeAmounts = returnBody.optJSONArray("changeAmount");//换货、补登金额
                    JSONArray changeStatuss = returnBody.optJSONArray("changeStatus");//换货、补登状态
                    
                    List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String,Object>>();    
                    HashMap<String, Object> item;
                  //取出业务种类的字典数据
                    List<Map<String, String>> homepaseBusis = DataDictionaryUtil.queryPM_ARRAYSERVICE(SwapGoodsActivity.this, "HOMEPASEBUSI");
                    Map<String,String> map;
                    String SERVICENAME,busiNoName;
                    // Bounded by recordNum rather than any array's length.
                    for (int i = 0; i < recordNum; i++) {
                        item = new HashMap<String, Object>();
                        // A business number with no dictionary entry shows an empty name.
                        item.put("busiNoName", "");
                        // Scans every entry without stopping at a match, so when several
                        // SERVICENAMEs equal the busiNo, the last one's SERVICENAME_BACKUP1 wins.
                        for (int j=0; j<homepaseBusis.size(); j++){
                            map = homepaseBusis.get(j);
                            SERVICENAME = map.get("SERVICENAME");
                            busiNoName = map.get("SERVICENAME_BACKUP1");
                            //按业务编号匹配字典，设置业务名称
                            if (SERVICENAME.equals(busiNos.optString(i))){
                                item.put("busiNoName", busiNoName);
                            }
                        }

                        item.put("busiNo", busiNos.optString(i));
                        item.put("orderNo", orderNos.optString(i));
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
                    // Appending keeps earlier pages: after pages 1 and 2 of 10 rows each, items
                    // holds 20.
                    items.addAll(tmpItems);
                    // Empty after appending means nothing has loaded at all. The no-data text
                    // replaces the list, and this early return skips stopFooterRefresh.
                    if (items.isEmpty()) {
                        tv_refresh.setVisibility(View.VISIBLE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        return;
                    }
                    //假如从服务器端获得的订单列表信息为空
                    if (recordNum == 0) {
                        ErrorMsgChangeShow.showToastUniteTip(SwapGoodsActivity.this, ErrorMsgChangeShow.getErrorMsg("0041", ""), "","");
                        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        mPullToRefreshView.setOnFooterRefreshListener(null);
                        mPullToRefreshView.goneFooterView();
                    } else {
                        // Example with totalNum 23: page 1 gives 10 < 23 and page 2 gives 20 < 23,
                        // so the footer stays. Page 3 gives 23 >= 23, so the footer is hidden and
                        // its listener removed.
                        if (items.size() >= totalNum) {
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
                    // Ends the footer's loading state for both non-empty outcomes.
                    stopFooterRefresh();
                }
            }
        });
    }
    
    @Override
    public void errorCallBack(final String requestCode, String clickType) {
        // Hides the loading popup before the UI-thread work is queued.
        LoadingDialog.hidePopupWindow(mHandler);
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (requestCode.equals(TranNumber.JY0040)) {
                    stopFooterRefresh();
                    // Undoes loadData's increment so the next pull retries the same page. If page
                    // 2 fails, pageCode goes back to 1 and the next loadData asks for 2 again.
                    pageCode = pageCode - 1;
                    // When nothing has ever loaded, the failure looks the same as an empty result.
                    // After that, the footer leaves its loading state and can ask again.
                    if (items.isEmpty()) {
                        tv_refresh.setVisibility(View.VISIBLE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        mPullToRefreshView.goneFooterView();
                        mPullToRefreshView.setOnFooterRefreshListener(null);
                        return;
                    }
                }
            }
        });
        
    }
    private void loadData() {
        // Incremented before building the request. errorCallBack depends on this to step back one
        // page.
        pageCode = pageCode + 1;
        OrderQuery orderQuery = new OrderQuery();
        // Scopes the query to the customer held in StampApplication.appCstmMsg.
        orderQuery.cstmNo = StampApplication.appCstmMsg.cstmNo;
        // Empty strings and an empty status list leave these filters unset. The sort and flag
        // codes below are fixed values passed as they are.
        orderQuery.orderNo = "";
        orderQuery.busiNo = "";
        orderQuery.orderStatusNum = String.valueOf(0);
        orderQuery.orderStatuss = new ArrayList<String>();
        orderQuery.startDate = "";
        orderQuery.endDate = "";
        orderQuery.payType = "";
        orderQuery.sortType = "2";
        orderQuery.sortFieldID = "0";
        
        orderQuery.queryTypeFlag = "1";
        orderQuery.fundFlag = "";
        
        // Page number and size travel as strings in the request body.
        orderQuery.pageCode = String.valueOf(pageCode);
        orderQuery.pageNum = String.valueOf(pageNum);
        LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0040(orderQuery);
        
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = SwapGoodsActivity.this;
        rp.strFormName = TranNumber.JY0040;
        // The reply comes back to successCallBack or errorCallBack. Those pick it out by the same
        // JY0040 code set in strFormName.
        TranStampCall.callMsgReturn(rp, false);
    }
    private void stopFooterRefresh() {
        mPullToRefreshView.onFooterRefreshComplete();
    }
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Each footer pull asks for the page after pageCode.
        loadData();
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }
    /**
     * Reads the activity's items directly, with no copy. Any change to items needs a
     * notifyDataSetChanged call before the list is redrawn.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public HashMap<String, Object> getItem(int position) {
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Uses the position as the id; rows have no stable key.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HashMap<String, Object> item = getItem(position);
            
            final ViewHolder viewHolder;
            // Inflates and caches the child views once per recycled row view. Later binds reuse
            // them through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.swaporder_item, null);
    
                viewHolder.tv_busiName = (TextView) convertView.findViewById(R.id.tv_busiName);
                viewHolder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
                viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.tv_exchangeRecord = (TextView) convertView.findViewById(R.id.tv_exchangeRecord);
                viewHolder.tv_exchangeApplyfor= (TextView) convertView.findViewById(R.id.tv_exchangeApplyfor);
                
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each key read below is always put by successCallBack, and optString never yields
            // null. So toString here has a value to work on.
            if (item != null) {
                String busiNoName = item.get("busiNoName").toString();
                String orderNo = item.get("orderNo").toString();
                String bookDate = item.get("bookDate").toString();
                String orderAmt = item.get("orderAmt").toString();
                String isReplacing = item.get("isReplacing").toString();//换货、补登状态

                viewHolder.tv_busiName.setText(busiNoName);
                viewHolder.tv_orderNo.setText(orderNo);
                // bookDate and orderAmt are shown as reformatted by DateUtils and StringUtils, not
                // raw.
                viewHolder.tv_date.setText(DateUtils.transformDateFormat(bookDate));
                viewHolder.tv_money.setText(StringUtils.priceContent(orderAmt));

                // A new listener on every bind captures this position, so a recycled row's buttons
                // act on the row now shown.
                SwapGoodsOnClickListener swapGoodsOnClickListener = new SwapGoodsOnClickListener(position);
                viewHolder.tv_exchangeRecord.setOnClickListener(swapGoodsOnClickListener);
                viewHolder.tv_exchangeApplyfor.setOnClickListener(swapGoodsOnClickListener);

            }
            return convertView;
        }
        class ViewHolder {
            public TextView tv_busiName;
            public TextView tv_orderNo;
            public TextView tv_date;
            public TextView tv_money;
            public TextView tv_exchangeRecord;
            public TextView tv_exchangeApplyfor;

        }
        private class SwapGoodsOnClickListener implements View.OnClickListener {
            int position;
            
            public SwapGoodsOnClickListener(int position) {
                this.position = position;
            }
            
            @Override
            public void onClick(View v) {
                // Rechecks the bound position, since onRestart can clear items between binding and
                // a click.
                if (items.size()>position) {
                    HashMap<String, Object> item = items.get(position);
                    Bundle bundle ;
                    // Any id other than tv_exchangeRecord, including tv_exchangeApplyfor, opens
                    // the apply screen.
                    switch (v.getId()) {
                        case R.id.tv_exchangeRecord://换货记录
                            bundle = new Bundle();
                            // Only the order number is handed to the next screen, under the key
                            // "orderNo".
                            bundle.putString("orderNo",item.get("orderNo").toString());
                            OpenActivity.openActivity(SwapGoodsActivity.this, SwapGoodsRecordActivity.class,bundle);
                            break;
                        default:
                            bundle = new Bundle();
                            bundle.putString("orderNo",item.get("orderNo").toString());
                            OpenActivity.openActivity(SwapGoodsActivity.this, SwapGoodsApplyforActivity.class,bundle);
                            break;
                    }

                }
            }
        }
    }
}
