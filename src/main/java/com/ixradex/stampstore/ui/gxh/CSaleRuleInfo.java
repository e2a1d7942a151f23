/*
 * Turns a customer's sales-rule string into the merchandise IDs to request and to preselect: each
 * position code points at one character of the rule, and a '0' there takes the matching ID. Call
 * initSaleRuleInfo first, then read the getters.
 */
package com.ixradex.stampstore.ui.gxh;

import android.text.TextUtils;

/** 
 * 功能描述: 销售规则bean, 用于把客户对象的销售规则初始化成邮品请求
 */ 
public class CSaleRuleInfo {
	private String[] strDefMerchID = null; //缺省选中的邮品id数组;
	private String[] strReqMerchID = null; //请求的邮品id数组；
	private boolean bIsLessSelOne = false; //是否至少选择一个；
	
	/**
	 *    功能描述: 初始化销售规则信息
	 *    @param oMerchID
	 *    @param odwgxh
	 *    @param oSaleRule
	 */
	public void initSaleRuleInfo(String[] oMerchID,String[] odwgxh,String oSaleRule){
		
		if(oMerchID == null || oMerchID.length == 0){
			setStrDefMerchID(null);
			setbIsLessSelOne(false);
		}else{
			setStrReqMerchID(null);
			setbIsLessSelOne(true);
		}
		
		// Position codes are 1-based: rule "01", codes {"1","2"} and IDs {"A","B"} give {"A",
		// null} in both arrays, since only character 0 is '0'; both arrays keep the length of the
		// code array.
		if(!TextUtils.isEmpty(oSaleRule)) {
			char[] bufsalerule = oSaleRule.toCharArray(); //完成转换;
			int index = 0; //初始化索引号;
			strReqMerchID = new String[odwgxh.length];
			strDefMerchID = new String[odwgxh.length];
			for(int i = 0; i < odwgxh.length; i++) {
				if(!TextUtils.isEmpty(odwgxh[i])) {
					index = Integer.parseInt(odwgxh[i]) - 1;
					if(bufsalerule[index] == '0' && oMerchID != null) {
						strReqMerchID[i] = oMerchID[i];
						strDefMerchID[i] = oMerchID[i];
					}
				}
			}
		// Only an empty code array reaches this: the first ID alone is requested.
		if(strReqMerchID.length ==0 && oMerchID != null && oMerchID.length > 0){
			setbIsLessSelOne(true);
			strReqMerchID = new String[1];
			strReqMerchID[0] = oMerchID[0];
			return;
		}
		}else{
			setbIsLessSelOne(false); 
		}
		
	}


	public String[] getStrDefMerchID() {
		return strDefMerchID;
	}


	public void setStrDefMerchID(String[] strDefMerchID) {
		this.strDefMerchID = strDefMerchID;
	}


	public String[] getStrReqMerchID() {
		return strReqMerchID;
	}


	public void setStrReqMerchID(String[] strReqMerchID) {
		this.strReqMerchID = strReqMerchID;
	}


	public boolean isbIsLessSelOne() {
		return bIsLessSelOne;
	}


	public void setbIsLessSelOne(boolean bIsLessSelOne) {
		this.bIsLessSelOne = bIsLessSelOne;
	}
	
	
}
