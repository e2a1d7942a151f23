/*
 * Gathers an order's values in public fields and turns them into one ordered map keyed by wire
 * names. A few scalar fields start as empty strings, while every list field starts as null until
 * the caller assigns one, so an untouched order yields empty text for those scalars and null for
 * the lists. The getter builds a new map on each call from the current field values.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Order {
	
	/**
	 * The empty-string default means this key is sent with empty text even if the caller never
	 * sets it.
	 */
	public String orderBookNum = "";										// 订单簿号
	public ArrayList<String> prepNumbers;									// 货单号	
	public ArrayList<String> cstmNos;										// 客户号
	public ArrayList<String> busiNos;										// 任务号
	public ArrayList<String> shipTypes;										// 物流方式
	public ArrayList<String> shipModes;										// 物流配送方式
	public ArrayList<String> brchNos;										// 自提网点号
	public ArrayList<String> recvNames;										// 收件人
	public ArrayList<String> provCodes;										// 省编码
	public ArrayList<String> cityCodes;										// 市编码
	public ArrayList<String> countCodes;									// 县区编码
	public ArrayList<String> detailAddresss;								// 详细地址
	public ArrayList<String> mobileNos;										// 手机号
	public ArrayList<String> postCodes;										// 邮编
	public ArrayList<String> shipFees;										// 快递费用
	public ArrayList<String> orderAmts;										// 订单总金额
	public ArrayList<String> orderRemarks;									// 订单备注
	public ArrayList<String> invoiceTypes;									// 发票类型
	public ArrayList<String> invoiceTitles;									// 发票抬头
	/**
	 * Like orderBookNum, this starts empty, so its key carries null only if a caller assigns null.
	 */
	public String verificationCode = "";									// 验证码
	public String brchMobNum = "";											// 自提网点号码
	public String merchInfoNum = "";										// 商品信息数量
	public ArrayList<String> linkprepNumbers;								// 货单号
	public ArrayList<String> shoppingCartIDs;								// 购物行车号
	public ArrayList<String> merchIDs;										// 商品号
	public ArrayList<String> normsTypes;									// 规格型号
	public ArrayList<String> buyNums;										// 购买数量
	public ArrayList<String> merchPrices;									// 商品价格
	/**
	 * Has no label of its own; it goes out under buyPrice, next to merchPrice from merchPrices.
	 */
	public ArrayList<String> buyPrices;
	/**
	 * Puts each field under a key that drops the plural s, so detailAddresss becomes detailAddress
	 * and linkprepNumbers becomes linkprepNumber; the map keeps insertion order, so the entry
	 * order is fixed by these lines.
	 */
	public LinkedHashMap<String, Object> getOrderBodyMap(){
		LinkedHashMap<String, Object> OrderBodyMap = new LinkedHashMap<String, Object>();
		OrderBodyMap.put("orderBookNum", orderBookNum);
		OrderBodyMap.put("prepNumber", prepNumbers);
		OrderBodyMap.put("cstmNo", cstmNos);
		OrderBodyMap.put("busiNo", busiNos);
		OrderBodyMap.put("shipType", shipTypes);
		OrderBodyMap.put("shipMode", shipModes);
		OrderBodyMap.put("brchNo", brchNos);
		OrderBodyMap.put("recvName", recvNames);
		OrderBodyMap.put("provCode", provCodes);
		OrderBodyMap.put("cityCode", cityCodes);
		OrderBodyMap.put("countCode", countCodes);
		OrderBodyMap.put("detailAddress", detailAddresss);
		OrderBodyMap.put("mobileNo", mobileNos);
		OrderBodyMap.put("postCode", postCodes);
		OrderBodyMap.put("shipFee", shipFees);
		OrderBodyMap.put("orderAmt", orderAmts);
		OrderBodyMap.put("orderRemark", orderRemarks);
		OrderBodyMap.put("invoiceType", invoiceTypes);
		OrderBodyMap.put("invoiceTitle", invoiceTitles);
		OrderBodyMap.put("verificationCode", verificationCode);
		OrderBodyMap.put("brchMobNum", brchMobNum);
		OrderBodyMap.put("merchInfoNum", merchInfoNum);
		OrderBodyMap.put("linkprepNumber", linkprepNumbers);
		OrderBodyMap.put("shoppingCartID", shoppingCartIDs);
		OrderBodyMap.put("merchID", merchIDs);
		OrderBodyMap.put("normsType", normsTypes);
		OrderBodyMap.put("buyNum", buyNums);
		OrderBodyMap.put("merchPrice", merchPrices);
		OrderBodyMap.put("buyPrice", buyPrices);
		return OrderBodyMap;
	}

}
