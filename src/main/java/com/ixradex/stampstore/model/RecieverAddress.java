/*
 * Holds one delivery address and offers it in two shapes: as JSON text from toString and as an
 * ordered map from getRecieverAddressMap, both with the same keys in the same order.
 */
package com.ixradex.stampstore.model;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

public class RecieverAddress {
	
	public String cstmNo;						// 客户号
	public String recvName;						// 收件人
	public String provCode;						// 省编码
	public String cityCode;						// 市编码
	public String countCode;					// 县区编码
	public String detailAddress;				// 详细地址
	public String mobileNo;						// 手机号
	public String postCode;						// 邮编
	public String isDefaultAddress;				// 是否默认地址
	
	@Override
	public String toString() {
		LinkedHashMap<String, Object> recieverAddressMap = new LinkedHashMap<String, Object>();
		recieverAddressMap.put("cstmNo", cstmNo);
		recieverAddressMap.put("recvName", recvName);
		recieverAddressMap.put("provCode", provCode);
		recieverAddressMap.put("cityCode", cityCode);
		recieverAddressMap.put("countCode", countCode);
		recieverAddressMap.put("detailAddress", detailAddress);
		recieverAddressMap.put("mobileNo", mobileNo);
		recieverAddressMap.put("postCode", postCode);
		recieverAddressMap.put("isDefaultAddress", isDefaultAddress);
		Gson gson = new Gson();
		return gson.toJson(recieverAddressMap);
	}
	
	/**
	 * Keys match the field names one to one, and null fields stay in the map as null values.
	 */
	public LinkedHashMap<String, Object> getRecieverAddressMap(){
		LinkedHashMap<String, Object> recieverAddressMap = new LinkedHashMap<String, Object>();
		recieverAddressMap.put("cstmNo", cstmNo);
		recieverAddressMap.put("recvName", recvName);
		recieverAddressMap.put("provCode", provCode);
		recieverAddressMap.put("cityCode", cityCode);
		recieverAddressMap.put("countCode", countCode);
		recieverAddressMap.put("detailAddress", detailAddress);
		recieverAddressMap.put("mobileNo", mobileNo);
		recieverAddressMap.put("postCode", postCode);
		recieverAddressMap.put("isDefaultAddress", isDefaultAddress);
		return recieverAddressMap;
	}

}
