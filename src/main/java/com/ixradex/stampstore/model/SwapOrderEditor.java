/*
 * Holds the values for changing an existing exchange, including the logistics company and tracking
 * number, and turns them into an ordered map keyed by wire names.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SwapOrderEditor {

	public String cstmNo;										// 客户号
	public String orderNo;										// 订单号
	public String exchangMerchNo;								// 交换编号
	public String modifyType;									// 调整类型
	public String applyReason;									// 申请原因
	public String applyMerchNum;								// 申请交换商品数量
	public ArrayList<String> linkMerchIDs;						// 交换商品ID
	public String applyPicNum;									// 申请交换商品图片数量
	public ArrayList<String> merchPicIDs;						// 交换商品图片ID
	public String logistCompany;								// 物流公司
	public String logistNum;									// 物流单号

	/**
	 * Builds a new LinkedHashMap on each call, so entry order follows these puts; unset fields
	 * appear with null values, and the two lists are stored as the same objects the fields point
	 * to, so later edits to them show in the returned map.
	 */
	public LinkedHashMap<String, Object> getSwapOrderEditorBodyMap(){
		LinkedHashMap<String, Object> swapOrderEditorBodyMapMap = new LinkedHashMap<String, Object>();
		swapOrderEditorBodyMapMap.put("cstmNo", cstmNo);
		swapOrderEditorBodyMapMap.put("orderNo", orderNo);
		swapOrderEditorBodyMapMap.put("exchangMerchNo", exchangMerchNo);
		swapOrderEditorBodyMapMap.put("modifyType", modifyType);
		swapOrderEditorBodyMapMap.put("applyReason", applyReason);
		swapOrderEditorBodyMapMap.put("applyMerchNum", applyMerchNum);
		swapOrderEditorBodyMapMap.put("linkMerchID", linkMerchIDs);
		swapOrderEditorBodyMapMap.put("applyPicNum", applyPicNum);
		swapOrderEditorBodyMapMap.put("merchPicID", merchPicIDs);
		swapOrderEditorBodyMapMap.put("logistCompany", logistCompany);
		swapOrderEditorBodyMapMap.put("logistNum", logistNum);
		return swapOrderEditorBodyMapMap;
	}

}
