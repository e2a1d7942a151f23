/*
 * Shows and edits the signed-in customer's profile, reading and writing the shared
 * StampApplication.appCstmMsg record. onCreate binds the views and calls setUserInfo, which fills
 * the edit boxes, the certification block, the sex spinner and the province/city/area spinners
 * from that record. onStart then sends a JY0008 query; its reply replaces the record and, through
 * mHandler message -1, runs setUserInfo again. The three address spinners cascade: picking a
 * province reloads the cities, picking a city reloads the areas, and each listener stores the
 * chosen name and code. Saving builds a new CstmMsg from the current selections and text and sends
 * it as JY0010; success shows a toast and failure closes the screen.
 */
package com.ixradex.stampstore.ui.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.db.AssemblySql;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.global.user.CstmMsg;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.spinner.CommonAdapter;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料
 */

public class UserInfoEditorActivity extends BaseActivity implements View.OnClickListener {

	private Spinner provinceSpinner;
	private Spinner citySpinner = null;
	private Spinner areaSpinner = null;
	/**
	 * Name and code of the latest province, city and area choice. Only the spinner listeners set
	 * them, so the codes stay null until the spinners have reported a selection, and the codes are
	 * what a save sends.
	 */
	private String currentProvince = null;
	private String currentCity = null;
	private String currentArea = null;
	private String currentProvinceCode;
	private String currentCityCode = null;
	private String currentAreaCode = null;
	private Spinner sp_sex = null;
	private Button btn_save;
	private EditText et_username, et_mobileno, et_email, et_salesman, et_address, et_postcode;
	private TextView tv_certification_msg, tv_cstmname, tv_identifycard, tv_certification_mobileno, tv_username, tv_sex, tv_mobileno, tv_email,
			tv_salesman, tv_address, tv_postcode;
	private LinearLayout ll_content_certification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		// Both request results reach the UI through this handler: -1 follows a JY0008 reply and
		// redraws everything from the refreshed appCstmMsg, while 1 follows a successful JY0010
		// save.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == -1) {
					setUserInfo();
				} else if (msg.what == 1) {// 保存用户信息
					ErrorMsgChangeShow.showToastUniteTip(UserInfoEditorActivity.this, ErrorMsgChangeShow.getErrorMsg("0036", "03"), "",
							TranNumber.JY0010);
				}
			}
		};
		// Order matters: initView uses the spinner fields that findViewById assigns, so swapping
		// the two calls would hit null views.
		findViewById();
		initView();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.userinfo_edit_user_info_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		provinceSpinner = (Spinner) this.findViewById(R.id.sp_province);
		citySpinner = (Spinner) this.findViewById(R.id.sp_city);
		areaSpinner = (Spinner) this.findViewById(R.id.sp_area);
		et_username = (EditText) findViewById(R.id.et_username);
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		et_mobileno = (EditText) findViewById(R.id.et_mobileno);
		et_email = (EditText) findViewById(R.id.et_email);
		et_salesman = (EditText) findViewById(R.id.et_salesman);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postcode = (EditText) findViewById(R.id.et_postcode);
		tv_certification_msg = (TextView) findViewById(R.id.tv_certification_msg);
		tv_cstmname = (TextView) findViewById(R.id.tv_cstmname);
		tv_identifycard = (TextView) findViewById(R.id.tv_identifycard);
		tv_certification_mobileno = (TextView) findViewById(R.id.tv_certification_mobileno);
		btn_save = (Button) findViewById(R.id.btn_save);
		ll_content_certification = (LinearLayout) findViewById(R.id.ll_content_certification);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_mobileno = (TextView) findViewById(R.id.tv_mobileno);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_salesman = (TextView) findViewById(R.id.tv_salesman);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_postcode = (TextView) findViewById(R.id.tv_postcode);

		// Only back and save get listeners here; the certification row's listener is set or
		// cleared in setUserInfo, depending on verification.
		ivBack.setOnClickListener(this);
		btn_save.setOnClickListener(this);

	}

	/**
	 * 初始化控件状态
	 */
	@Override
	protected void initView() {
		provinceSpinner.setPrompt("省/直辖市");
		citySpinner.setPrompt("城市");
		areaSpinner.setPrompt("区县");
		// Listeners are attached before setUserInfo loads the adapters, so the selections made
		// there drive the cascade.
		provinceSpinner.setOnItemSelectedListener(new ProvinceOnSelectedListener());
		areaSpinner.setOnItemSelectedListener(new AreaOnSelectedListener());
		citySpinner.setOnItemSelectedListener(new CityOnSelectedListener());

		setUserInfo();
	}

	/**
	 * 用户信息设置方法
	 */
	private void setUserInfo() {
		// Reads the shared record directly, and it reruns after each JY0008 reply, so every rerun
		// overwrites whatever the user had typed into the boxes.
		CstmMsg cstmMsg = StampApplication.appCstmMsg;

		// 初始化地址
		loadPCA(cstmMsg.provCode, cstmMsg.cityCode, cstmMsg.countCode);

		et_username.setText(cstmMsg.userName);
		et_mobileno.setText(cstmMsg.mobileNo);
		et_email.setText(cstmMsg.email);
		et_salesman.setText(cstmMsg.brchMobNum);
		et_address.setText(cstmMsg.detailAddress);
		et_postcode.setText(cstmMsg.postCode);

		// isAutonym "0" is the verified case: the masked name, masked ID number and verified
		// mobile are shown, and the row stops responding to clicks. Any other value, including
		// null, shows the warning icon and makes the row open CertificationActivity.
		if ("0".equals(cstmMsg.isAutonym)) {
			tv_certification_msg.setText(getString(R.string.userinfo_certification_pass_name));
			tv_cstmname.setText(StringUtils.hidePrivacytinfos(cstmMsg.cstmName, 0, 1));
			// certNo.length() is evaluated here, so certNo must be non-null in the verified case.
			tv_identifycard.setText(StringUtils.hidePrivacytinfos(cstmMsg.certNo, 4, cstmMsg.certNo.length() - 4));
			tv_certification_mobileno.setText(cstmMsg.verifiMobileNo);
			ll_content_certification.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_certification).setOnClickListener(null);
			tv_certification_msg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			Drawable icon_warn_certification = this.getResources().getDrawable(R.drawable.icon_warn_certification);
			tv_certification_msg.setCompoundDrawablesWithIntrinsicBounds(icon_warn_certification, null, null, null);
			findViewById(R.id.rl_certification).setOnClickListener(this);

			tv_certification_msg.setText(getString(R.string.userinfo_certification_not_pass_name));
			ll_content_certification.setVisibility(View.GONE);
		}

		// 性别
		List<Map<String, String>> sexlist = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "SEX");
		// Two parallel lists are built from the SEX dictionary; names and codes share indexes, so
		// spinner position i maps to sexCodeList.get(i).
		List<String> userSexList = new ArrayList<String>();
		final List<String> sexCodeList = new ArrayList<String>();
		for (int i = 0; i < sexlist.size(); i++) {
			Map<String, String> map = sexlist.get(i);
			userSexList.add(map.get("SERVICENAME"));
			sexCodeList.add(map.get("SERVICECODE"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1, userSexList);
		// 为adapter指定下拉列表的样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// An empty stored sex falls back to code "0" and is written back into the shared record.
		if (TextUtils.isEmpty(cstmMsg.userSex)) {
			cstmMsg.userSex = String.valueOf(0);
		}
		// The stored sex value is a dictionary code: the spinner shows the row of that code, and
		// the code, parsed as an int, is the value sent on save.
		int moren = sexCodeList.indexOf(cstmMsg.userSex);
		// Example: with dictionary codes "0" and "1" and a stored value of "1", moren is 1 and
		// userSexCode starts at 1 even if the user never touches the spinner.
		userSexCode = Integer.parseInt(cstmMsg.userSex);
		sp_sex.setAdapter(adapter);
		sp_sex.setSelection(moren);
		sp_sex.setPrompt("请选择性别");

		sp_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.getItemAtPosition(position).toString();
				// Keeps userSexCode in step with the visible choice; parseInt requires the
				// dictionary codes to be numeric strings.
				userSexCode = Integer.parseInt(sexCodeList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Sex code sent by changeUserInfoCommit; it is set in setUserInfo and then updated by the sex
	 * spinner listener.
	 */
	int userSexCode = 0;

	/**
	 * 省spinner选择监听器
	 */
	class ProvinceOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Items come from CommonAdapter as CommonItem objects; getPcode gives the code used
			// for the next lookup and for saving.
			currentProvince = ((CommonItem) parent.getItemAtPosition(position)).getName();
			currentProvinceCode = ((CommonItem) parent.getItemAtPosition(position)).getPcode();

			// Replacing the city adapter drops any earlier city choice, and the city spinner then
			// reports a new selection, which rebuilds the areas.
			List<CommonItem> city = AssemblySql.getCitySpinner(UserInfoEditorActivity.this, currentProvinceCode);
			CommonAdapter adapter = new CommonAdapter(UserInfoEditorActivity.this, city);
			citySpinner.setAdapter(adapter);
			boolean flag = true;
			// Selects the first city whose code equals the stored cityCode; flag stops later
			// matches. If none matches, for example after the user picks another province, the
			// spinner keeps its default position.
			for (int i = 0; i < city.size(); i++) {
				if (flag) {
					if (city.get(i).getPcode().equals(StampApplication.appCstmMsg.cityCode)) {
						citySpinner.setSelection(i);
						flag = false;
					}
				}
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 城市spinner选择监听器
	 */
	class CityOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			currentCity = ((CommonItem) parent.getItemAtPosition(position)).getName();
			currentCityCode = ((CommonItem) parent.getItemAtPosition(position)).getPcode();
			List<CommonItem> area = AssemblySql.getAreaSpinner(UserInfoEditorActivity.this, currentCityCode);
			CommonAdapter adapter = new CommonAdapter(UserInfoEditorActivity.this, area);
			areaSpinner.setAdapter(adapter);
			boolean flag = true;
			// Same first-match rule, applied against the stored countCode.
			for (int i = 0; i < area.size(); i++) {
				if (flag) {
					if (area.get(i).getPcode().equals(StampApplication.appCstmMsg.countCode)) {
						areaSpinner.setSelection(i);
						flag = false;
					}
				}
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 区县spinner选择监听器
	 */
	class AreaOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The end of the cascade: it only records the choice that a save will send.
			currentArea = ((CommonItem) parent.getItemAtPosition(position)).getName();
			currentAreaCode = ((CommonItem) parent.getItemAtPosition(position)).getPcode();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 点击事件处理：返回、实名认证、保存用户信息
	 */

	@Override
	public void onClick(View v) {
		// Clicks are ignored while a TranStampCall request is running, so a second save or
		// navigation cannot start on top of a pending call.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			case R.id.rl_certification:
				openActivity(CertificationActivity.class);
				break;
			case R.id.btn_save:
				// changeUserInfoCommit runs only when checkVereistContent returns true.
				if (checkVereistContent()) {
					changeUserInfoCommit();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交用户修改信息
	 */
	private void changeUserInfoCommit() {
		// A fresh CstmMsg carries the request fields. The customer and branch numbers come from
		// the shared record, while sex, email, address, postcode and salesman come from the
		// screen; the username and mobile boxes are not read.
		CstmMsg cstmMsg = new CstmMsg();
		cstmMsg.cstmNo = StampApplication.appCstmMsg.cstmNo;
		cstmMsg.userSex = String.valueOf(userSexCode);
		cstmMsg.email = et_email.getText().toString().trim();
		// These are the last codes the spinner listeners stored, not the values in appCstmMsg.
		cstmMsg.provCode = currentProvinceCode;
		cstmMsg.cityCode = currentCityCode;
		cstmMsg.countCode = currentAreaCode;
		cstmMsg.detailAddress = et_address.getText().toString().trim();
		cstmMsg.postCode = et_postcode.getText().toString().trim();
		cstmMsg.brchMobNum = et_salesman.getText().toString().trim();
		cstmMsg.sinceBrchNo = StampApplication.appCstmMsg.sinceBrchNo;
		cstmMsg.saleBrchNo = StampApplication.appCstmMsg.saleBrchNo;
		LinkedHashMap<String, Object> mapRequest = BusinessMemberRequest.requestJY0010(cstmMsg);
		RequestParameter param = new RequestParameter();
		param.mapBody = mapRequest;
		param.mContext = this;
		param.strFormName = TranNumber.JY0010;
		// The reply returns through successCallBack or errorCallBack with JY0010 as the request
		// code.
		TranStampCall.callMsgReturn(param, false);
	}

	/**
	 * 查询用户信息
	 */
	private void userStandardQuery() {
		// Queries with the cached customer number and username; successCallBack handles the reply
		// under JY0008.
		LinkedHashMap<String, Object> mapRequest = BusinessMemberRequest.requestJY0008(StampApplication.appCstmMsg.cstmNo,
				StampApplication.appCstmMsg.userName);
		RequestParameter param = new RequestParameter();
		param.mapBody = mapRequest;
		param.mContext = this;
		param.strFormName = TranNumber.JY0008;
		param.heapMsg = "";
		TranStampCall.callMsgReturn(param, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so returning from
		// CertificationActivity refetches the profile and redraws the form.
		userStandardQuery();
	}
	private void loadPCA(String provinceCode, String cityCode, String areaCode) {

		AssemblySql.codeOfName(UserInfoEditorActivity.this, "2", provinceCode);
		// The province selection uses the same first-match loop as the listeners.
		List<CommonItem> province = AssemblySql.getProvinceSpinner(UserInfoEditorActivity.this);
		CommonAdapter adapter = new CommonAdapter(UserInfoEditorActivity.this, province);
		provinceSpinner.setAdapter(adapter);
		boolean flag = true;
		for (int i = 0; i < province.size(); i++) {
			if (flag) {
				if (province.get(i).getPcode().equals(provinceCode)) {
					provinceSpinner.setSelection(i);
					flag = false;
				}
			}
		}

		// 市
		List<CommonItem> cityList = AssemblySql.getCitySpinner(UserInfoEditorActivity.this, provinceCode);
		// The city and area lists are filled here straight from the stored codes; the cascade
		// listeners replace these adapters once the spinners report their selections.
		CommonAdapter cityAdapter = new CommonAdapter(UserInfoEditorActivity.this, cityList);
		citySpinner.setAdapter(cityAdapter);

		// 区县
		List<CommonItem> areaList = AssemblySql.getAreaSpinner(UserInfoEditorActivity.this, cityCode);
		CommonAdapter areaAdapter = new CommonAdapter(UserInfoEditorActivity.this, areaList);
		areaSpinner.setAdapter(areaAdapter);

	}

	private boolean checkVereistContent() {
		return true;
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {

		// Moves the work to the UI thread before the shared record is touched and the handler is
		// messaged.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					// If parsing fails, returnBody stays null and, for JY0008, is still handed to
					// resetCstmMsg.
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The two request codes are checked separately; a reply that matches neither does
				// nothing.
				if (requestCode.equals(TranNumber.JY0008)) {
					StampApplication.appCstmMsg.resetCstmMsg(returnBody);
					mHandler.sendEmptyMessage(-1);
				}
				if (requestCode.equals(TranNumber.JY0010)) {
					mHandler.sendEmptyMessage(1);
				}
			}
		});

	}

	@Override
	public void errorCallBack(final String requestCode, String clickType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a failed save closes the screen; a failed JY0008 query leaves the form
				// showing the cached record.
				if (requestCode.equals(TranNumber.JY0010)) {
					AppManager.getInstance().killActivity(UserInfoEditorActivity.this);
				}
			}
		});

	}
}
