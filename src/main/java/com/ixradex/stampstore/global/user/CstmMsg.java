/*
 * Holds the signed-in member's profile, address and branch choices as public strings, with a login
 * test, a reset and an update from JSON. isLogin treats a non-empty cstmNo as logged in, and
 * clearCstmMsg empties cstmNo along with the other fields, so clearing also logs the member out.
 * resetCstmMsg copies a server JSON object into the shared StampApplication.appCstmMsg instance,
 * not into the object it is called on. It leaves cstmNo untouched and rebuilds the terminal list
 * from parallel arrays.
 */
package com.ixradex.stampstore.global.user;

import android.text.TextUtils;

import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.base.TermTypeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CstmMsg {
	public String certNo = "";// 实名认证证件号码
	public String cstmName = "";// 实名认证姓名
	public String cstmNo = "";// 用户号码
	public String cstmScore = "";// 积分
	public String email = "";// 电子邮箱
	public String isAutonym = "0";// 是否实名认证
	public String isStampMember = "";// 是否已绑定邮票会员
	public String mobileNo = "";// 手机号码
	/**
	 * Null until resetCstmMsg runs and again after clearCstmMsg, so readers see either null or a
	 * list, possibly empty.
	 */
	public ArrayList<TermTypeInfo> termTypeInfos = null;// 终端类型，终端编号
	public String userName = "";// 用户昵称
	public String userPicID = "";// 头像ID
	public String userPicUrl = "";//头像url
	public String userSex = "";// 用户性别
	public String verifiMobileNo = "";// 实名认证手机号码
	public String provCode = "";// 省份编
	public String cityCode = "";// 城市编码
	public String countCode = "";// 县编码
	public String detailAddress = "";// 详细地址
	public String postCode = "";// 邮编
	public String brchMobNum = "";
	
	/**
	 * The since* and sale* groups each hold a branch number, name and address, filled by
	 * resetCstmMsg from JSON keys of the same names.
	 */
	public String sinceBrchNo = "";
	public String sinceBrchName = "";
	public String sinceBrchAddress = "";
	
	public String saleBrchNo = "";
	public String saleBrchName = "";
	public String saleBrchAddress = "";
	
	/**
	 * 清空用户信息
	 */
	public void clearCstmMsg() {
		sinceBrchName = "";
		sinceBrchAddress = "";
		saleBrchName = "";
		saleBrchAddress = "";
		
		certNo = "";
		cstmName = "";
		cstmNo = "";
		cstmScore = "";
		email = "";
		isAutonym = "";
		isStampMember = "";
		mobileNo = "";
		termTypeInfos = null;
		userName = "";
		userPicID = "";
		userPicUrl = "";
		userSex = "";
		verifiMobileNo = "";
		provCode = "";
		cityCode = "";
		countCode = "";
		detailAddress = "";
		postCode = "";
		brchMobNum = "";
		sinceBrchNo = "";
		saleBrchNo = "";
		
	}
	
	/**
	 * 判断用户是否登陆
	 * 
	 * @return true表示已登陆
	 */
	public boolean isLogin() {
		// Only cstmNo decides login: TextUtils.isEmpty is true for null or an empty string, so a
		// member cleared by clearCstmMsg reads as logged out.
		return !TextUtils.isEmpty(cstmNo);
	}
	/**
	 * 更新会员信息
	 * @param jObj
	 */
	public void resetCstmMsg(JSONObject jObj){
		// optString returns an empty string for a missing key, so any field absent from jObj is
		// overwritten with an empty string rather than keeping its old value.
		String _userPicID = jObj.optString("userPicID");
		String _userName = jObj.optString("userName");
		String _mobileNo = jObj.optString("mobileNo");
		String _userSex = jObj.optString("userSex");
		String _email = jObj.optString("email");
		String _cstmScore = jObj.optString("cstmScore");
		String _isStampMember = jObj.optString("isStampMember");
		String _isAutonym = jObj.optString("isAutonym");
		String _cstmName = jObj.optString("cstmName");
		String _certNo = jObj.optString("certNo");
		String _verifiMobileNo = jObj.optString("verifiMobileNo");
		String _provCode = jObj.optString("provCode");
		String _cityCode = jObj.optString("cityCode");
		String _countCode = jObj.optString("countCode");
		String _detailAddress = jObj.optString("detailAddress");
		String _postCode = jObj.optString("postCode");
		String _brchMobNum = jObj.optString("brchMobNum");
		
		String _sinceBrchNo = jObj.optString("sinceBrchNo");
		String _sinceBrchName = jObj.optString("sinceBrchName");
		String _sinceBrchAddress = jObj.optString("sinceBrchAddress");
		
		String _saleBrchNo = jObj.optString("saleBrchNo");
		String _saleBrchName = jObj.optString("saleBrchName");
		String _saleBrchAddress = jObj.optString("saleBrchAddress");
		
		// Writes go to the application-wide instance; when this method is called on another
		// CstmMsg, that object is left unchanged.
		CstmMsg entiry = StampApplication.appCstmMsg;
		entiry.sinceBrchName = _sinceBrchName;
		entiry.sinceBrchAddress = _sinceBrchAddress;
		
		entiry.saleBrchName = _saleBrchName;
		entiry.saleBrchAddress = _saleBrchAddress;
		
		
		entiry.userPicID = _userPicID;
		entiry.userName = _userName;
		entiry.mobileNo = _mobileNo;
		entiry.userSex = _userSex;
		entiry.email = _email;
		entiry.cstmScore = _cstmScore;
		entiry.isStampMember = _isStampMember;
		entiry.isAutonym = _isAutonym;
		entiry.cstmName = _cstmName;
		entiry.certNo = _certNo;
		entiry.verifiMobileNo = _verifiMobileNo;
		
		entiry.provCode = _provCode;
		entiry.cityCode = _cityCode;
		entiry.countCode = _countCode;
		entiry.detailAddress = _detailAddress;
		entiry.postCode = _postCode;
		entiry.brchMobNum = _brchMobNum;
		
		entiry.sinceBrchNo = _sinceBrchNo;
		entiry.saleBrchNo = _saleBrchNo;
		
		
		ArrayList<TermTypeInfo> _termTypeInfos = new ArrayList<TermTypeInfo>();
		TermTypeInfo termTypeInfoEntiry;
		// optInt returns 0 when termNum is absent, so the loop runs no times and termTypeInfos
		// becomes an empty list.
		int termNums = jObj.optInt("termNum");
		// termNo and termType are parallel arrays read by index; termNum, not the array lengths,
		// sets how many pairs are built, and optString gives an empty string past an array's end.
		// For example termNum 2 with termNo [a, b] and termType [x] gives the pairs (a, x) and (b,
		// empty).
		JSONArray _termNoArray = jObj.optJSONArray("termNo");
		JSONArray _termTypeArray = jObj.optJSONArray("termType");
		for (int i = 0; i < termNums; i++) {
			termTypeInfoEntiry = new TermTypeInfo();
			String _termType = _termTypeArray.optString(i);
			String _termNo    =  _termNoArray.optString(i);
			termTypeInfoEntiry.termNo = _termNo;
			termTypeInfoEntiry.termType = _termType;
			_termTypeInfos.add(termTypeInfoEntiry);
		}
		// A fresh list replaces the old one rather than being appended to.
		entiry.termTypeInfos = _termTypeInfos;
		StampApplication.appCstmMsg = entiry;
		
	}
}
