/*
 * Lets the user pick a branch from server results filtered by province, city and area. The region
 * codes come from the intent extras or, if none were passed, from the customer profile. loadPCA
 * fills the province spinner from local data, the province listener then fills the city spinner,
 * and the city and area listeners clear the list and request page one of JY0029 through
 * TranStampCall. successCallBack appends the returned rows and turns the footer "load more" on or
 * off, and each footer pull asks for the next page. Tapping a row, or its check box, returns the
 * branch map, the region codes and the row position with RESULT_OK, then closes the screen.
 */
package com.ixradex.stampstore.ui.other;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.db.AssemblySql;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessSettleAccountsRequest;
import com.ixradex.stampstore.spinner.CommonAdapter;
import com.ixradex.stampstore.spinner.CommonItem;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ToThePointActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnFooterRefreshListener {
	private TextView tv_refresh;
	private ListView mListView;// 列表展示数据ListView
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page size, sent as the last request argument; each response may add up to this many rows.
	 */
	private static final int pageNum = 10;
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private MyAdapter myAdapter;

	/**
	 * Index of the last requested page: loadData increments it before sending, so the first
	 * request after reSet asks for page 1.
	 */
	private int pageCode = 0;
	private Intent intent;
	private Bundle extras;
	private String mSinceProvComp;

	private Spinner provinceSpinner = null;// 省/直辖市
	private Spinner citySpinner = null;// 城市
	private Spinner areaSpinner = null;// 区县
	private CommonAdapter provinceAdapter = null;
	private CommonAdapter cityAdapter = null;

	private String currentProvince = null; // 当前省/直辖市
	private String currentCity = null; // 当前城市
	private String currentArea = null; // 当前区县

	/**
	 * initView replaces both defaults in either branch, and loadPCA then sets the province code
	 * again from the spinner data.
	 */
	private String currentProvinceCode = "110000"; // 当前省/直辖市编码
	private String currentProvinceRegionClass = "";// 当前省/直辖市地域类型
	private String currentCityCode = "110100"; // 当前城市编码
	/**
	 * Stays "" until the area listener sets it, and is sent to the server as it is.
	 */
	private String currentAreaCode = ""; // 当前区县编码

	private String mSinceCityComp;// 城市
	private HashMap<String, Object> selectItem;
	/**
	 * Row to show as checked, with -1 meaning none; it is read from the extras so a branch chosen
	 * earlier is marked again when the screen reopens.
	 */
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StampApplication.isRunning = false;
		setContentView(R.layout.activity_tothepoint);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.willcall_chose_name));
		TextView tv_public_right = (TextView) findViewById(R.id.tv_public_right);
		tv_public_right.setText(getString(R.string.dialog_confirm_name));
		tv_public_right.setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		// 列表信息
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// 列表数据
		mListView = (ListView) findViewById(R.id.xlistview);
		// 暂无数据,点击刷新
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);

		provinceSpinner = (Spinner) findViewById(R.id.sp_province);
		citySpinner = (Spinner) findViewById(R.id.sp_city);
		areaSpinner = (Spinner) findViewById(R.id.sp_area);
		
		// Pull-down refresh is off, and load-more stays off until a response shows that more
		// records exist than have been loaded.
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		// 设置是否可以下拉显示刷新页面
		mPullToRefreshView.setEnablePullTorefresh(false);
		// 默认不显示加载更多数据
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		// 暂时隐藏下拉控件
		mPullToRefreshView.goneFooterView();
		// 设置列表的点击事件
		mListView.setOnItemClickListener(this);
		// 设置点击事件
		tv_refresh.setText(getString(R.string.xlistview_not_data_mymessage));
		tv_public_right.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected void initView() {

		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		intent = getIntent();
		extras = intent.getExtras();
		String tmpProvinceCode = extras.getString("currentProvinceCode", "");
		String tmpCityCode = extras.getString("currentCityCode", "");
		String tmpAreaCode = extras.getString("currentAreaCode", "");
		mSinceProvComp = extras.getString("sinceProvComp", "");
		mSinceCityComp = extras.getString("sinceCityComp", "");// 城市
		// Passing the values back unchanged in the result lets the caller reopen this screen with
		// the same region and checked row.
		mPosition = extras.getInt("mPosition", -1);
		// An empty province code from the caller means the customer profile supplies both the
		// province and city codes; otherwise both come from the extras.
		if (!TextUtils.isEmpty(tmpProvinceCode)) {
			currentProvinceCode = tmpProvinceCode;
			currentCityCode = tmpCityCode;
		} else {
			currentProvinceCode = StampApplication.appCstmMsg.provCode;
			currentCityCode = StampApplication.appCstmMsg.cityCode;
		}

		// This fills the province spinner and selects the matching entry. The spinner reports that
		// selection later during layout, after the listeners below are set, so the province
		// listener fills the cities and the city listener starts the first load.
		loadPCA(currentProvinceCode, currentCityCode, currentAreaCode);

		provinceSpinner.setPrompt("省/直辖市");
		citySpinner.setPrompt("城市");
		areaSpinner.setPrompt("区县");

		provinceSpinner
				.setOnItemSelectedListener(new ProvinceOnSelectedListener());
		citySpinner.setOnItemSelectedListener(new CityOnSelectedListener());
		areaSpinner.setOnItemSelectedListener(new AreaOnSelectedListener());

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while a request is running, so back cannot close the screen
		// mid-request.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {

		// The body touches views, so it runs on the UI thread; a response that is not valid JSON
		// is dropped after printing the stack trace.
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
				if (requestCode.equals(TranNumber.JY0029)) {
					// 查询门店返回
					int totalNum = returnBody.optInt("totalNum");
					int recordNum = returnBody.optInt("recordNum");
					JSONArray brchNos = returnBody.optJSONArray("brchNo");
					JSONArray brchNames = returnBody.optJSONArray("brchName");
					JSONArray brchAddresss = returnBody
							.optJSONArray("brchAddress");
					JSONArray brchTeles = returnBody.optJSONArray("brchTele");
					List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();
					// optString returns "" for a missing index, so a shorter array leaves blank
					// fields instead of throwing.
					for (int i = 0; i < recordNum; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						String brchNo = brchNos.optString(i);
						String brchName = brchNames.optString(i);
						String brchAddress = brchAddresss.optString(i);
						String brchTele = brchTeles.optString(i);

						item.put("brchNo", brchNo);
						item.put("brchName", brchName);
						item.put("brchAddress", brchAddress);
						item.put("brchTele", brchTele);

						tmpItems.add(item);
					}
					// Rows are appended, not replaced, so pages build up; only reSet clears them
					// before a new filter.
					items.addAll(tmpItems);

					if (items.isEmpty()) {
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					} else {
						// An empty page after earlier pages shows the message looked up for code
						// "0041" and stops further load-more.
						if (recordNum == 0) {
							ErrorMsgChangeShow.showToastUniteTip(
									ToThePointActivity.this, ErrorMsgChangeShow
											.getErrorMsg("0041", ""), "", "");
							mPullToRefreshView
									.setEnablePullLoadMoreDataStatus(false);
							mPullToRefreshView.goneFooterView();
						} else {
							// With totalNum 25 and a page size of 10, pages 1 and 2 give 20 rows
							// and the footer stays; page 3 brings the count to 25 and the footer
							// is hidden.
							if (items.size() >= totalNum) {
								mPullToRefreshView
										.setEnablePullLoadMoreDataStatus(false);
								mPullToRefreshView.goneFooterView();
							} else {
								mPullToRefreshView
										.setEnablePullLoadMoreDataStatus(true);
								mPullToRefreshView.visibleFooterView();
							}
							mPullToRefreshView.setVisibility(View.VISIBLE);
							tv_refresh.setVisibility(View.GONE);
							myAdapter.notifyDataSetChanged();
						}
						// Stops the footer's loading indicator whether or not load-more stays on.
						stopFooterRefresh();
					}

				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		// The loading dialog is hidden before the UI work is queued.
		LoadingDialog.hidePopupWindow(mHandler);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (requestCode.equals(TranNumber.JY0029)) {
					stopFooterRefresh();
					// Undoes the increment from loadData, so the next footer pull asks for the
					// same page again: a failed page 3 sets pageCode to 2, and the retry sends 3.
					pageCode--;
					if (items.isEmpty()) {
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Called before each new region query; the adapter is not notified here, so the list redraws
	 * only when the next success arrives.
	 */
	private void reSet() {
		pageCode = 0;
		items.clear();
	}

	private void loadData() {
		// Product filters from the extras; the size of busiNos is sent as a string count together
		// with the three lists.
		ArrayList<String> busiNos = extras.getStringArrayList("busiNos");// 业务产品大类
		ArrayList<String> merchIDs = extras.getStringArrayList("merchIDs");// 贺卡/纪念币类型ID
		ArrayList<String> normsTypes = extras.getStringArrayList("normsTypes");// 规格ID

		pageCode++;
		LinkedHashMap<String, Object> body = BusinessSettleAccountsRequest
				.requestJY0029(StampApplication.appCstmMsg.cstmNo,
						currentProvinceCode, currentCityCode, currentAreaCode,
						String.valueOf(busiNos.size()), busiNos, merchIDs,
						normsTypes, String.valueOf(pageCode),
						String.valueOf(pageNum));
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0029;
		// The reply is handled in successCallBack or errorCallBack under the request code JY0029.
		TranStampCall.callMsgReturn(rp, false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadData();
	}

	/**
	 * 停止列表刷新
	 */
	private void stopFooterRefresh() {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * The tapped row's data is the map that getView stored in the title's tag; if no map is there,
	 * nothing is returned and the screen stays open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!TranStampCall.isRunning()) {
			MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) view
					.getTag();
			selectItem = (HashMap<String, Object>) viewHolder.tv_Title.getTag();
			mPosition = position;
			if (selectItem != null) {
				Intent intent = new Intent();
				intent.putExtra("selectItem", selectItem);
				intent.putExtra("currentProvinceCode", currentProvinceCode);
				intent.putExtra("currentCityCode", currentCityCode);
				intent.putExtra("currentAreaCode", currentAreaCode);
				intent.putExtra("mPosition", mPosition);
				setResult(RESULT_OK, intent);
				AppManager.getInstance().killActivity(this);
			}
		}
	}

	// 装载省信息
	List<CommonItem> provinces = null;
	List<CommonItem> cityCommonItems = null;

	/**
	 * Loads the province list, filtered by mSinceProvComp when it is non-blank. It presets the
	 * current fields from the first province, then selects the first entry whose code equals
	 * pCode; if none matches, the spinner keeps its default selection. The list must hold at least
	 * one entry, because get(0) is read before the loop.
	 */
	private void loadPCA(String pCode, String cCode, String aCode) {
		if (TextUtils.isEmpty(mSinceProvComp.trim())) {
			provinces = AssemblySql.getZiTiProvinceSpinner(this);
		} else {
			provinces = AssemblySql.getZiTiProvinceSpinner(this, mSinceProvComp);
		}
		CommonItem commonItem = provinces.get(0);
		currentProvince = commonItem.getName();
		currentProvinceCode = commonItem.getPcode();
		currentProvinceRegionClass = commonItem.getBack1();
		provinceAdapter = new CommonAdapter(this, provinces);
		provinceSpinner.setAdapter(provinceAdapter);

		boolean flag = true;
		// flag stops the loop at the first match, so a duplicate code later in the list is
		// ignored.
		for (int i = 0; i < provinces.size() && flag; i++) {
			if (provinces.get(i).getPcode().equals(pCode)) {
				provinceSpinner.setSelection(i);
				flag = false;
			}
		}
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * Gets one check box per row view that is actually inflated, not one per data position, so
		 * a click can reset every visible box.
		 */
		private ArrayList<ImageView> selectImages = new ArrayList<ImageView>();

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.tothepoint_item, null);
				viewHolder.iv_box = (ImageView) convertView
						.findViewById(R.id.iv_box);
				viewHolder.tv_Title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_constans_phone = (TextView) convertView
						.findViewById(R.id.tv_constans_phone);
				viewHolder.tv_detail_address = (TextView) convertView
						.findViewById(R.id.tv_detail_address);
				convertView.setTag(viewHolder);
				selectImages.add(viewHolder.iv_box);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = getItem(position);
			// The box is reset on each bind because views are recycled, and it is set to selected
			// only when mPosition equals this position.
			viewHolder.iv_box.setImageResource(R.drawable.icon_box_normal);
			if (item != null) {
				String brchName = item.get("brchName").toString();// 门店名称
				String brchTele = item.get("brchTele").toString();// 门店电话
				String brchAddress = item.get("brchAddress").toString();// 门店地址

				viewHolder.tv_Title.setText(brchName);
				viewHolder.tv_constans_phone.setText(brchTele);
				viewHolder.tv_detail_address.setText(brchAddress);

				// The row's map is stored in the title's tag so that both click paths can read it
				// back.
				viewHolder.tv_Title.setTag(item);

				// A new listener is made on each bind, so it captures the position the recycled
				// view shows now.
				SelectOnClickListener selectOnClickListener = new SelectOnClickListener(
						viewHolder, position);
				viewHolder.iv_box.setOnClickListener(selectOnClickListener);

				if (mPosition == position) {
					viewHolder.iv_box.setImageResource(R.drawable.icon_box_select);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView iv_box;
			TextView tv_Title;
			TextView tv_constans_phone;
			TextView tv_detail_address;
		}
		
		private class SelectOnClickListener implements OnClickListener {
			ViewHolder viewHolder;
			int position;

			public SelectOnClickListener(ViewHolder viewHolder, int position) {
				this.viewHolder = viewHolder;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					selectItem = (HashMap<String, Object>) viewHolder.tv_Title
							.getTag();
					mPosition = position;
					// v is the box itself, and View.findViewById returns the view when its own ID
					// matches.
					ImageView imageView = (ImageView) v
							.findViewById(R.id.iv_box);

					// Every known box is cleared and then only the tapped one is marked; the
					// result and close then match onItemClick.
					for (int i = 0; i < selectImages.size(); i++) {
						selectImages.get(i).setImageResource(
								R.drawable.icon_box_normal);
					}
					imageView.setImageResource(R.drawable.icon_box_select);
					Intent intent = new Intent();
					intent.putExtra("selectItem", selectItem);
					intent.putExtra("currentProvinceCode", currentProvinceCode);
					intent.putExtra("currentCityCode", currentCityCode);
					intent.putExtra("currentAreaCode", currentAreaCode);
					intent.putExtra("mPosition", mPosition);
					setResult(RESULT_OK, intent);
					AppManager.getInstance().killActivity(
							ToThePointActivity.this);
				}
			}
		}
	}

	class ProvinceOnSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// back1 must hold integer text, because it is parsed as the region class for the city
			// query. When mSinceCityComp is non-blank, a separate query filters the cities by it.
			CommonItem commonItem = provinces.get(position);
			currentProvince = commonItem.getName();// 当前省份
			currentProvinceCode = commonItem.getPcode(); // 当前省份编码

			currentProvinceRegionClass = commonItem.getBack1();// 地域分类
			if (TextUtils.isEmpty(mSinceCityComp.trim())) {
				cityCommonItems = AssemblySql.getZiTiProvinceSpinner(
						ToThePointActivity.this,
						Integer.parseInt(currentProvinceRegionClass),
						currentProvinceCode);
			} else {
				cityCommonItems = AssemblySql.getZiTiCitySpinner(
						ToThePointActivity.this,
						Integer.parseInt(currentProvinceRegionClass),
						currentProvinceCode, mSinceCityComp);
			}
			// When the province has no cities, the list is reloaded at once with the new province
			// code and the city code left as it was.
			if (cityCommonItems.size() > 0) {
				CommonItem cityItem = cityCommonItems.get(0);
				if (cityItem != null) {
					// The city passed in by the caller (or the one shown before) is selected if
					// this province has it.
					for (int i = 0; i < cityCommonItems.size(); i++) {
						// The loop has no break, so the last matching code wins; with no match,
						// cityItem stays at the first city.
						if (cityCommonItems.get(i).getPcode().equals(currentCityCode)) {
							cityItem = cityCommonItems.get(i);
						}
					}
					currentCity = cityItem.getName();// 当前城市
					currentCityCode = cityItem.getPcode(); // 当前城市编码
					cityAdapter = new CommonAdapter(ToThePointActivity.this,
							cityCommonItems);
					citySpinner.setAdapter(cityAdapter);
					citySpinner.setSelection(cityCommonItems.indexOf(cityItem));
					// The new city adapter reports its selection to the city listener, which
					// starts the first load.
					return;
				}
			}
			
			reSet();
			loadData();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	class CityOnSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// Only the city fields change, and the current area code stays as it was for the new
			// query.
			CommonItem commonItem = cityCommonItems.get(position);
			currentCity = commonItem.getName();
			currentCityCode = commonItem.getPcode();
			reSet();
			loadData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	class AreaOnSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// The area entry is read from the spinner's own adapter through parent, not from a
			// list field.
			currentArea = ((CommonItem) parent.getItemAtPosition(position)).getName();
			currentAreaCode = ((CommonItem) parent.getItemAtPosition(position))
					.getPcode();
			reSet();
			loadData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
