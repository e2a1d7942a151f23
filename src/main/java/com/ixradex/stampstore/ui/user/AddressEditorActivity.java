/*
 * Shows a receiving address read-only when the launching intent carries extras, or an editable
 * form for adding one when it does not. The province, city and area spinners cascade: loadPCA
 * fills all three and selects the province, the province listener refills the city spinner and
 * picks a city, and the city listener refills the area spinner, with each listener storing its
 * selection in the current* fields. Saving validates the fields in a fixed order, then sends a
 * JY0012 request built from those codes and the trimmed text through TranStampCall. The success
 * callback shows a tip passed "0035", and the error callback closes the screen when its request
 * code is "0035".
 */
package com.ixradex.stampstore.ui.user;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.db.AssemblySql;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.global.user.CstmMsg;
import com.ixradex.stampstore.model.RecieverAddress;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.spinner.CommonAdapter;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.utils.mbutils.AppUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改收货地址页面
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class AddressEditorActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_address, et_postcode; // 
	private Button btn_save ; //
	private Spinner citySpinner = null ;//城市
	private Spinner areaSpinner = null ;//区县
	private Spinner provinceSpinner; //省份
	
	private ImageView iv_default_address ;//默认地址
	
	private EditText et_username ,et_mobileno ; // 名称,// 电话
	private TextView tv_username ,tv_mobileno , tv_address, tv_postcode ; // 电话
	private TextView tv_default_address ;//设为默认地址
	
	private String currentProvince = null ; 
	private String currentCity = null ;
	private String currentArea = null ;
	
	/**
	 * Only the three selection listeners write these codes, and addAddressCommit sends them as
	 * they are. They hold whatever each spinner last reported and stay null until its listener has
	 * fired.
	 */
	private String currentProvinceCode = null ; 
	private String currentCityCode = null ;
	private String currentAreaCode = null ;
	
	/**
	 * The launching intent. Both findViewById and setAddressData check whether it has extras to
	 * choose between detail mode and new-address mode.
	 */
	private Intent data;
	// 查看详情时为所查看地址的市、区县编码，新增地址时为空（按客户的编码选中）
	private String addressCityCode = null ;
	private String addressAreaCode = null ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		
		// The intent is stored before findViewById runs, because findViewById reads it to pick the
		// title. initView then needs the spinners that findViewById has found.
		data = getIntent();
		
		findViewById();
		initView();

	}
	@Override
	protected void findViewById() {
		// The shared header is reused here: the left icon becomes the back button, and the right
		// text and icon are hidden.
		ImageView iv_public_left = (ImageView) findViewById(R.id.iv_public_left);
		iv_public_left.setImageResource(R.drawable.icon_public_back);
		TextView tv_public_title = (TextView) findViewById(R.id.tv_public_title);
		TextView tv_public_right = (TextView) findViewById(R.id.tv_public_right);
		tv_public_right.setVisibility(View.GONE);
		
		ImageView iv_public_right = (ImageView) findViewById(R.id.iv_public_right);
		iv_public_right.setVisibility(View.GONE);
		
		provinceSpinner = (Spinner)this.findViewById(R.id.sp_province) ;
		citySpinner = (Spinner)this.findViewById(R.id.sp_city) ;
		areaSpinner = (Spinner)this.findViewById(R.id.sp_area) ;
		et_username = (EditText) findViewById(R.id.et_username);
		et_mobileno = (EditText) findViewById(R.id.et_mobileno);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postcode = (EditText) findViewById(R.id.et_postcode);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_mobileno = (TextView) findViewById(R.id.tv_mobileno);
		tv_address= (TextView) findViewById(R.id.tv_address);
		tv_postcode = (TextView) findViewById(R.id.tv_postcode);
		
		iv_default_address = (ImageView) findViewById(R.id.iv_default_address);
		tv_default_address = (TextView) findViewById(R.id.tv_default_address);
		
		iv_public_left.setOnClickListener(this);
		
		btn_save.setOnClickListener(this);
		
		// This is the same extras test that setAddressData uses, so the title always matches the
		// mode chosen there.
		if (data != null && data.getExtras() != null){
			tv_public_title.setText(getString(R.string.receipt_address_detail_name)) ;
		}else{
			tv_public_title.setText(getString(R.string.receipt_new_address_name)) ;
		}
		
		

	}

	@Override
	protected void initView() {
		
		provinceSpinner.setPrompt("省/直辖市") ;
		citySpinner.setPrompt("城市") ;
		areaSpinner.setPrompt("区县") ;
		
		// The listeners are attached before setAddressData sets the adapters, so the selections
		// made there reach them and drive the city and area cascade.
		provinceSpinner.setOnItemSelectedListener(new ProvinceOnSelectedListener()) ;
		areaSpinner.setOnItemSelectedListener(new AreaOnSelectedListener()) ;
		citySpinner.setOnItemSelectedListener(new CityOnSelectedListener()) ;
		
		setAddressData();
	
	}

	/**添加收件地址之前，提交参数
	 * 
	 */
	private void addAddressCommit(){
		CstmMsg cstmMsg= new CstmMsg();
		cstmMsg.cstmNo = StampApplication.appCstmMsg.cstmNo;
		cstmMsg.provCode = currentProvinceCode;
		cstmMsg.cityCode = currentCityCode;
		cstmMsg.countCode = currentAreaCode;
		cstmMsg.detailAddress =  et_address.getText().toString().trim();
		cstmMsg.postCode = et_postcode.getText().toString().trim();
		cstmMsg.sinceBrchNo = StampApplication.appCstmMsg.sinceBrchNo;
		cstmMsg.saleBrchNo = StampApplication.appCstmMsg.saleBrchNo;
		
		//包装的数据类
		RecieverAddress recieverAddress = new RecieverAddress();
		// These values come from the current selection codes and the trimmed field text.
		// isDefaultAddress is the image tag, "0" or "1", as toggled in setAddressData.
		recieverAddress.cstmNo = StampApplication.appCstmMsg.cstmNo;
		recieverAddress.provCode = currentProvinceCode;
		recieverAddress.cityCode = currentCityCode;
		recieverAddress.countCode = currentAreaCode;
		recieverAddress.detailAddress = et_address.getText().toString().trim();
		recieverAddress.postCode = et_postcode.getText().toString().trim();
		recieverAddress.recvName =et_username.getText().toString().trim() ;
		recieverAddress.mobileNo = et_mobileno.getText().toString().trim() ;
		// The tag is set only in new-address mode. In detail mode the save button is hidden, so
		// this method is not reached with an unset tag.
		recieverAddress.isDefaultAddress = iv_default_address.getTag().toString();

		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0012(recieverAddress);

		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0012;
		// The request is sent under form name JY0012, and successCallBack checks for that same
		// code.
		TranStampCall.callMsgReturn(rp, false) ;

	}

	/**
	 * 1.设置没有进行修改时，地址空间的数值，根据intent数据判断是为查看详情地址，还是新增地址。<br>
	 * 2.新增地址时，设置默认的地区编码
	 */

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void setAddressData(){
		if (data != null && data.getExtras() != null){
			Bundle bundle = data.getExtras();

			// Each key defaults to "", so a missing extra gives an empty string and never null.
			// For example, an absent isDefaultAddress falls to the not-default text below.
			String name = bundle.getString("name","");
			String mobileNo = bundle.getString("mobileNo","");
			String provCode = bundle.getString("provCode","");
			String cityCode = bundle.getString("cityCode","");
			String countCode = bundle.getString("countCode","");
			String detailAddress = bundle.getString("detailAddress","");
			String detailAddressSimple = bundle.getString("detailAddressSimple","");
			String postCode = bundle.getString("postCode","");
			String  isDefaulAddress = bundle.getString("isDefaultAddress","");


			// Only the province selection depends on provCode here. The city and area selections
			// are later chosen by the listeners from the address's own codes kept here.
			addressCityCode = cityCode ;
			addressAreaCode = countCode ;
			// In detail mode addressCityCode and addressAreaCode are non-null, so the listeners
			// select this address's city and area instead of the customer's.
			loadPCA(provCode, cityCode, countCode) ;
			et_username.setText(name);
			et_mobileno.setText(mobileNo);
			et_address.setText(detailAddressSimple);
			et_postcode.setText(postCode);

			// Every input is disabled, and the default toggle and save button are hidden, so this
			// mode can only display the address.
			et_username.setEnabled(false);
			et_mobileno.setEnabled(false);
			et_address.setEnabled(false);
			et_postcode.setEnabled(false);

			provinceSpinner.setEnabled(false);
			citySpinner.setEnabled(false);
			areaSpinner.setEnabled(false);

			iv_default_address.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);

			// Only "0" shows the default-address text. Any other value, including the "" default,
			// shows the not-default text.
			if(isDefaulAddress.equals("0")){
				tv_default_address.setText(getString(R.string.receipt_item_yes_default_address_name)) ;
			}else{
				tv_default_address.setText(getString(R.string.receipt_item_not_default_address_name)) ;
			}

		} else {
			// These are fixed starting codes for a new address. The address codes stay null here,
			// so the listeners choose the city and area from the customer's own codes.
			String provCode = "110000";
			String cityCode = "110100" ;
			String countCode = "110101";

			loadPCA(provCode, cityCode, countCode) ;
			
			//设置是否默认地址 默认设置为默认地址。
			iv_default_address.setTag("0");
			iv_default_address.setImageResource(R.drawable.icon_receipt_box_select);
			iv_default_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (iv_default_address.getTag().equals("0")) {
						iv_default_address.setTag("1");
						iv_default_address.setImageResource(R.drawable.icon_receipt_box_normal);
					} else {
						iv_default_address.setTag("0");
						iv_default_address.setImageResource(R.drawable.icon_receipt_box_select);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while TranStampCall reports a request running, so neither save nor
		// back acts while a request is in flight.
		if(!TranStampCall.isRunning()){
			switch(v.getId()){
				case R.id.btn_save://保存地址
					// The request is built and sent only after every check in checkVereistContent
					// passes.
					if(checkVereistContent()){
						addAddressCommit();
					}
					break;
				case R.id.iv_public_left://返回
					AppManager.getInstance().killActivity(this);
					break ;
					
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each time the activity restarts from the stopped state, it sends a JY0008 query with the
		// customer number and user name.
		userStandardQuery();

	}
	/**
	 * 个人客户标准信息列表查询
	 
	 */
	private void userStandardQuery(){
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0008(
				StampApplication.appCstmMsg.cstmNo,
				StampApplication.appCstmMsg.userName);
			
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0008;
		rp.heapMsg = "";
		TranStampCall.callMsgReturn(rp, false);
	}
	
	private void loadPCA(String pCode, String cCode, String aCode){
		
		AssemblySql.codeOfName(this, "2", pCode);
		List<CommonItem> provinceList = AssemblySql.getProvinceSpinner(this) ;
		
		
		//省项目默认设置，将省listSpinner设置item个数为列表，在setSelection中设置id，获取的编码，
		//在数据中找相同的，在列表中从零开始对比，编码相同时，就修改列表，对比结束。
		CommonAdapter provinceAdapter = new CommonAdapter(this, provinceList);
		provinceSpinner.setAdapter(provinceAdapter) ;
		boolean isSetItemProvince = true ;
		// The loop stops at the first province whose code equals pCode. If none matches, no
		// setSelection call is made and the spinner keeps its initial position.
		for (int i = 0; i<provinceList.size() && isSetItemProvince ; i++){
			if (provinceList.get(i).getPcode().equals(pCode)){				
				provinceSpinner.setSelection(i);
				isSetItemProvince = false ;
				
			}
		}
		
		//市级项目，将市listSpinner设置为该省下的市列表
		List<CommonItem> cityList = AssemblySql.getCitySpinner(this,pCode);
		// These city and area adapters come from pCode and cCode. The province listener later
		// replaces the city adapter, and the city listener then replaces the area adapter.
		CommonAdapter cityAdapter = new CommonAdapter(this, cityList);
		citySpinner.setAdapter(cityAdapter) ;
		
		//区县项目，将区县listSpinner设置为该市下的区县列表
		List<CommonItem> areaList = AssemblySql.getAreaSpinner(this,cCode);
		CommonAdapter areaAdapter = new CommonAdapter(this, areaList);
		areaSpinner.setAdapter(areaAdapter) ;
	}
	
	/**
	 * 检查必填项目的内容
	 * @return 是否正确
	 */
	private boolean checkVereistContent(){
		
		String username = et_username.getText().toString().trim();
		// The label TextViews supply the field names that are put into the error message.
		String usernameTitle = tv_username.getText().toString().trim() ;
		String mobileno = et_mobileno.getText().toString().trim();
		String mobileTitle = tv_mobileno.getText().toString().trim() ;
		String address = et_address.getText().toString().trim();
		String addressTitle = tv_address.getText().toString().trim() ;
		String postCode = et_postcode.getText().toString().trim();
		String postcodeTitle = tv_postcode.getText().toString().trim() ;
		
		boolean isError = false ;
		
		//做错误提示内容
		ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		String replaceValue = ""; 
		
		boolean isPh;
		// The mobile check is computed up front, but it only matters after the name and
		// mobile-empty checks have passed.
		isPh = AppUtils.isMobileNO2(mobileno);
		
		// Only the first failing check is reported. For example, an empty name together with an
		// invalid mobile gives code "0001" with the name label, and the mobile error is not shown.
		if(TextUtils.isEmpty(username)){
			isError = true;
			mErrorMsg.errorCode = "0001";
			replaceValue = usernameTitle;
		} else if (TextUtils.isEmpty(mobileno)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			replaceValue = mobileTitle;
		}else if(!isPh){
			isError = true;
			mErrorMsg.errorCode = "0071";
			replaceValue = mobileTitle;
		} else if (TextUtils.isEmpty(address)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			replaceValue = addressTitle;
		}else if (TextUtils.isEmpty(postCode)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			replaceValue = postcodeTitle;
		}
		
		if(isError){
			// Colons are stripped from the label before it is shown, so a label such as "Mobile:"
			// is shown as "Mobile".
			ErrorMsgChangeShow.showToastUniteTip(this, mErrorMsg, replaceValue.replaceAll("\\:", ""), "");
			return false ;
		}else{
			return true ;
		}
	}
	
	
	/* (非 Javadoc) 
	 * successCallBack(收到数据成功回调函数)
	 * @param requestCode 请求交易码
	 * @param respond 返回数据
	 */
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// The body runs on the UI thread because it shows toasts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject oRespond = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// Only JY0012 is handled here. The tip comes from getErrorMsg("0035", "03"), with
				// "0035" passed as its last argument.
				if(requestCode.equals(TranNumber.JY0012)){

					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0035", "03");
					ErrorMsgChangeShow.showToastUniteTip(AddressEditorActivity.this, mErrorMsg,  "","0035");

				}
				
			}
		});
		
	}

	/* (非 Javadoc) 
	 * errorCallBack(收到错误提示回调函数)
	 * @param requestCode 请求交易码
	 * @param clickType 点击的按钮样式
	 */
	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// "0035" is the same code passed as the last argument of the save-success tip. Any
				// other request code leaves the screen open.
				if(requestCode.equals("0035")){

					AppManager.getInstance().killActivity(AddressEditorActivity.this) ;
					
				}
			}
		});
		
	}

	
	
	//省的监听器
	class ProvinceOnSelectedListener implements AdapterView.OnItemSelectedListener{
 
        /**
         * Stores the province's name and code, then swaps in a city adapter for that code. The new
         * adapter leads on to CityOnSelectedListener.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
        	currentProvince = ((CommonItem)parent.getItemAtPosition(pos)).getName() ;
        	currentProvinceCode = ((CommonItem)parent.getItemAtPosition(pos)).getPcode() ;
        	// The city list is queried by the just-selected province code, so changing the
        	// province discards the previous city choice.
        	List<CommonItem> cityList = AssemblySql.getCitySpinner(AddressEditorActivity.this,currentProvinceCode);
 
    		CommonAdapter cityAdapter = new CommonAdapter(AddressEditorActivity.this, cityList);
    		citySpinner.setAdapter(cityAdapter) ;

			//修改市的选择选项，在所有的市编码中，查找与地址（新增时为客户）市编码相等的列表项目并选中
			boolean isSetItemCity = true;
			// The loop stops after the first match.
			for(int i = 0; i< cityList.size() && isSetItemCity; i++){
				// The city preselected is the code of the address being shown, or the logged-in
				// customer's city code for a new address. If it is absent from the list, position 0
				// stays selected.
				if(cityList.get(i).getPcode().equals(addressCityCode != null ? addressCityCode : StampApplication.appCstmMsg.cityCode)){
					citySpinner.setSelection(i);
					isSetItemCity = false;
				}
			}
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
	
	//市的监听器
	class CityOnSelectedListener implements AdapterView.OnItemSelectedListener{
 
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
        	// Stores the city's name and code and rebuilds the area list from that code, which
        	// resets currentAreaCode through AreaOnSelectedListener.
        	currentCity = ((CommonItem)parent.getItemAtPosition(pos)).getName() ;
        	currentCityCode = ((CommonItem)parent.getItemAtPosition(pos)).getPcode() ;
        	List<CommonItem> areaList = AssemblySql.getAreaSpinner(AddressEditorActivity.this,currentCityCode);
    		CommonAdapter areaAdapter = new CommonAdapter(AddressEditorActivity.this, areaList);
			areaSpinner.setAdapter(areaAdapter) ;

			boolean isSetItemArea = true;
			for(int i = 0; i< areaList.size() && isSetItemArea; i++){
				// This works like the city search, using the address's or the customer's county code.
				// With no match the first area stays selected.
				if(areaList.get(i).getPcode().equals(addressAreaCode != null ? addressAreaCode : StampApplication.appCstmMsg.countCode)){
					areaSpinner.setSelection(i);
					isSetItemArea = false;
				}
			}
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

	class AreaOnSelectedListener implements AdapterView.OnItemSelectedListener{
	 
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// This is the last link of the cascade. It only records the area, and that code is the
			// one addAddressCommit sends as countCode.
			AddressEditorActivity.this.currentArea = ((CommonItem)parent.getItemAtPosition(pos)).getName() ;
			AddressEditorActivity.this.currentAreaCode = ((CommonItem)parent.getItemAtPosition(pos)).getPcode() ;
			
		}
 
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}  
	
}
