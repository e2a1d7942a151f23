/*
 * Collects an exchange request's values and copies them into an ordered map keyed by wire names,
 * for use as a request body.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SwapOrderApply {
	
	public String cstmNo;										// 客户号
	public String linkOrderNo;									// 订单号
	public String applyReason;									// 申请原因
	public String applyMerchNum;								// 申请交换商品数量
	public ArrayList<String> linkMerchIDs;						// 交换商品ID	
	public ArrayList<String> merchNums;							// 商品数量
	public String applyPicNum;									// 申请交换商品图片数量
	public ArrayList<String> merchPicIDs;						// 交换商品图片ID
	
	/**
	 * List fields go in under singular keys, linkMerchIDs as linkMerchID and merchPicIDs as
	 * merchPicID; count fields such as applyPicNum are passed as given, with no check against list
	 * sizes.
	 */
	public LinkedHashMap<String, Object> getSwapOrderBodyMap(){
		LinkedHashMap<String, Object> swapOrderBodyMap = new LinkedHashMap<String, Object>();
		swapOrderBodyMap.put("cstmNo", cstmNo);
		swapOrderBodyMap.put("linkOrderNo", linkOrderNo);
		swapOrderBodyMap.put("applyReason", applyReason);
		swapOrderBodyMap.put("applyMerchNum", applyMerchNum);
		swapOrderBodyMap.put("linkMerchID", linkMerchIDs);
		swapOrderBodyMap.put("merchNum", merchNums);
		swapOrderBodyMap.put("applyPicNum", applyPicNum);
		swapOrderBodyMap.put("merchPicID", merchPicIDs);
		return swapOrderBodyMap;
	}

}
