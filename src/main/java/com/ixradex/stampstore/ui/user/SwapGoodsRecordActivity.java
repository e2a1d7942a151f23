/*
 * Shows the exchange-goods records for one stamp order and opens a details screen for a tapped
 * record. onCreate binds the views and then initView turns off pull-to-refresh and load-more
 * before loadData sends a single JY0057 request built from the member number and the intent's
 * orderNo. successCallBack parses the reply into row maps in items, shared with MyAdapter, and
 * switches between the list and the empty-state text. Each row's click handler passes that row's
 * fields plus the whole response to SwapGoodsDetailsActivity, while errorCallBack shows only the
 * empty-state text.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessExchangeGoodsRequest;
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
 * 兑换商品记录
 */
public class SwapGoodsRecordActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Empty-state label, shown instead of the list when no records come back or the request fails.
	 */
	private TextView tv_refresh;
	private PullToRefreshView mPullToRefreshView;
	private MyListView mXListView;
	private MyAdapter myAdapter;
	/**
	 * Backing data for MyAdapter, one map per record; every value put into it is a String, which
	 * the toString calls and casts in getView rely on.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Last parsed response, kept so the whole body can be handed to the details screen as a
	 * string.
	 */
	private JSONObject returnBody = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		// Must run before initView, which uses mXListView and mPullToRefreshView.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);

		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.exchangerecord_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mXListView = (MyListView) findViewById(R.id.xlistview);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);

		mXListView.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);

		// Set up front so the label reads correctly whenever it becomes visible.
		tv_refresh.setText(getString(R.string.not_swapgoods_name));
	}

	@Override
	protected void initView() {
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		// The whole list arrives in one response, so the footer, pull-to-refresh and load-more are
		// all disabled and loadData runs only this once.
		mPullToRefreshView.setOnFooterRefreshListener(null);
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.goneFooterView();
		// Called after the adapter is attached, so the callback's notifyDataSetChanged reaches a
		// bound list.
		loadData();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while a request is in flight, so the back button cannot close the
		// screen mid-request.
		if(TranStampCall.isRunning()==false){
			switch (v.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(SwapGoodsRecordActivity.this);
				break;

			default:
				break;
			}	
		}
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Views are touched below, so the work is posted to the UI thread; a malformed reply is
		// logged and leaves items unchanged.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Only JY0057 replies fill the list; any other request code is parsed into
				// returnBody and otherwise ignored.
				if (requestCode.equals(TranNumber.JY0057)) {
					// The reply holds one array per field, and index i across all of them forms
					// one record; with recordNum 2, element 0 of every array builds row 0 and
					// element 1 builds row 1, and optString gives an empty string for a missing
					// index.
					int recordNum= returnBody.optInt("recordNum");

					JSONArray exchangMerchNos = returnBody.optJSONArray("exchangMerchNo");
					JSONArray linkOrderNos = returnBody.optJSONArray("linkOrderNo");
					JSONArray applyDates = returnBody.optJSONArray("applyDate");
					JSONArray dealStatuss = returnBody.optJSONArray("dealStatus");
					JSONArray userDescs = returnBody.optJSONArray("userDesc");
					JSONArray logistCompanys = returnBody.optJSONArray("logistCompany");
					JSONArray logistNums = returnBody.optJSONArray("logistNum");
					JSONArray refuseReasons = returnBody.optJSONArray("refuseReason");
					List<HashMap<String,Object>> tmpItems=new ArrayList<HashMap<String,Object>>();
					for (int i=0;i<recordNum;i++){
						HashMap<String,Object> item=new HashMap<String,Object>();
						item.put("exchangMerchNo",exchangMerchNos.optString(i));//兑换商品编号
						item.put("linkOrderNo",linkOrderNos.optString(i));//集邮订单号
						item.put("applyDate",applyDates.optString(i));//申请日期
						item.put("userDesc",userDescs.optString(i));//申请说明
						item.put("logistCompany",logistCompanys.optString(i));//物流公司
						item.put("logistNum",logistNums.optString(i));//物流单号
						item.put("refuseReason",refuseReasons.optString(i));//不同意兑换的原因
						// The status code is mapped to a display name through the EXCHAGESTATUS
						// data dictionary, and the first match's SERVICENAME is used (empty when the
						// code has no entry). Both code
						// and name are kept, because the list shows the name and the detail screen
						// receives both.
						List<Map<String,String>> exchagestatusList=DataDictionaryUtil.queryPM_ARRAYSERVICE(SwapGoodsRecordActivity.this, "EXCHAGESTATUS", dealStatuss.optString(i));
						String dealStatusName="";
						if (!exchagestatusList.isEmpty()) {
							dealStatusName=exchagestatusList.get(0).get("SERVICENAME");
						}
						item.put("dealStatusName",dealStatusName);//交易状态名称
						item.put("dealStatus",dealStatuss.optString(i));//交易状态
						tmpItems.add(item);
					}

					// Rows are appended, not replaced, so each JY0057 reply adds to what is
					// already shown.
					items.addAll(tmpItems);

					// An empty result shows the label; otherwise the list is shown and the adapter
					// is told to redraw.
					if (items.isEmpty()) {
						tv_refresh.setVisibility(View.VISIBLE);
						mXListView.setVisibility(View.GONE);
					}else {
						if (items.isEmpty()) {
							mXListView.setVisibility(View.GONE);
							tv_refresh.setVisibility(View.VISIBLE);
							tv_refresh.setText(getString(R.string.not_swapgoods_name));
						} else {
							mXListView.setVisibility(View.VISIBLE);
							tv_refresh.setVisibility(View.GONE);
							myAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		// The loading popup is hidden through mHandler before the UI switches to the empty state.
		LoadingDialog.hidePopupWindow(mHandler);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On any error the list is hidden and the label shown, even if rows were loaded
				// before.
				mXListView.setVisibility(View.GONE);
				tv_refresh.setVisibility(View.VISIBLE);
				tv_refresh.setText(getString(R.string.not_swapgoods_name));

			}
		});
	}



	/**
	 * Reads items directly, so it reflects whatever successCallBack has appended; row views are
	 * recycled through ViewHolder.
	 */
	private class MyAdapter extends BaseAdapter{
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated only when no recycled view is offered; otherwise its cached
			// TextViews are reused from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.swapgoodsrecord_item, null);

				viewHolder.tv_exchangMerchNo = (TextView) convertView
						.findViewById(R.id.tv_exchangMerchNo);
				viewHolder.tv_linkOrderNo = (TextView) convertView
						.findViewById(R.id.tv_linkOrderNo);
				viewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.tv_orderStatus = (TextView) convertView
						.findViewById(R.id.tv_orderStatus);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = getItem(position);
			if (item != null) {
				String exchangMerchNo = item.get("exchangMerchNo").toString();
				String linkOrderNo = item.get("linkOrderNo").toString();
				String applyDate = item.get("applyDate").toString();
				// An empty date is shown as blank text.
				if (TextUtils.isEmpty(applyDate)) {
					applyDate = "";
				}
				item.get("dealStatus").toString();
				String dealStatusName = item.get("dealStatusName").toString();


				viewHolder.tv_exchangMerchNo.setText(exchangMerchNo);
				viewHolder.tv_linkOrderNo.setText(linkOrderNo);
				viewHolder.tv_date.setText(applyDate);
				viewHolder.tv_orderStatus.setText(dealStatusName);

			}
			// The listener is replaced on every getView call, so a recycled view always captures
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirms the position is still within items before reading the row.
					if (items.size() > position){
						HashMap<String, Object> item = items.get(position);
						Bundle bundle=new Bundle();

						// The full response goes along with the row's fields, so the details
						// screen gets every array in the reply as well as this record.
						bundle.putString("returnBody", returnBody.toString());
						bundle.putString("exchangMerchNo", (String)item.get("exchangMerchNo"));
						bundle.putString("linkOrderNo", (String)item.get("linkOrderNo"));
						bundle.putString("dealStatus", (String)item.get("dealStatus"));
						bundle.putString("dealStatusName", (String)item.get("dealStatusName"));
						bundle.putString("userDesc", (String)item.get("userDesc"));
						bundle.putString("logistCompany", (String)item.get("logistCompany"));
						bundle.putString("logistNum", (String)item.get("logistNum"));
						bundle.putString("refuseReason", (String)item.get("refuseReason"));
						// The position matches the record's index in the response arrays carried
						// in returnBody.
						bundle.putInt("position",position);

						OpenActivity.openActivity(SwapGoodsRecordActivity.this, SwapGoodsDetailsActivity.class,bundle);
					}
				}
			});

			return convertView;
		}


		/**
		 * Caches the four row TextViews so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			TextView tv_exchangMerchNo;
			TextView tv_linkOrderNo;
			TextView tv_date;
			TextView tv_orderStatus;
		}
	}

	/**
	 * 访问网络--请求兑换记录
	 */
	private void loadData() {
		/**
		 * 第1步、组装报文和报文头
		 */
		String cstmNo= StampApplication.appCstmMsg.cstmNo;//会员号
		// The starting intent must carry extras; orderNo names the stamp order whose exchange
		// records are requested.
		Bundle bundle = getIntent().getExtras();
		String orderNo=bundle.getString("orderNo");//集邮订单号


		// BusinessExchangeGoodsRequest builds the JY0057 body from the member number and order
		// number.
		LinkedHashMap<String,Object> mapBody=BusinessExchangeGoodsRequest.requestJY0057(cstmNo,orderNo);
		/**
		 * 第2步、组装请求参数
		 */
		RequestParameter rp = new RequestParameter();
		rp.mapBody = mapBody;
		rp.mContext = this;
		// This form name is the requestCode successCallBack compares against JY0057 to decide
		// whether to fill the list.
		rp.strFormName = TranNumber.JY0057;

		/**
		 * 第3步、发送请求
		 */
		TranStampCall.callMsgReturn(rp, false);
	}


}
