/*
 * Collects the fields of a request as public values and turns them into an ordered map whose keys
 * are the wire names, ready to be used as a request body. Callers set the fields directly, then
 * call the getter once they are filled; the map is built fresh on each call and reflects the
 * fields as they are at that moment.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IndividuationCreate {
	
	public String cstmNo;												// 客户号
	public String templateId;											// 模板ID
	public String recordNum;											// 文本条数
	public ArrayList<String> contentIds;								// 文本内容ID
	public ArrayList<String> originals;									// 文本内容
	public ArrayList<String> types;										// 文本个数
	public String isEt;													// 是否是赠予邮票
	public String sxNo;													// 首销
	public String xzNo;													// 限制
	public String gxhMerchNum;											// 个性化商品数量
	public String addMerchNum;											// 附属商品数量
	public ArrayList<String> gxhMerchIDs;								// 个性化商品ID
	public ArrayList<String> gxhBiaozhis;								// 个性化商品标识
	
	/**
	 * Keys go in the order of the put calls, which a LinkedHashMap keeps; list fields are stored
	 * under singular keys, so contentIds becomes contentId and gxhMerchIDs becomes gxhMerchID.
	 */
	public LinkedHashMap<String, Object> getIndividuationCreateBodyMap(){
		LinkedHashMap<String, Object> IndividuationCreateBodyMap = new LinkedHashMap<String, Object>();
		IndividuationCreateBodyMap.put("cstmNo", cstmNo);
		IndividuationCreateBodyMap.put("templateId", templateId);
		IndividuationCreateBodyMap.put("recordNum", recordNum);
		IndividuationCreateBodyMap.put("contentId", contentIds);
		IndividuationCreateBodyMap.put("original", originals);
		IndividuationCreateBodyMap.put("type", types);
		IndividuationCreateBodyMap.put("isEt", isEt);
		IndividuationCreateBodyMap.put("sxNo", sxNo);
		IndividuationCreateBodyMap.put("xzNo", xzNo);
		IndividuationCreateBodyMap.put("gxhMerchNum", gxhMerchNum);
		IndividuationCreateBodyMap.put("addMerchNum", addMerchNum);
		IndividuationCreateBodyMap.put("gxhMerchID", gxhMerchIDs);
		IndividuationCreateBodyMap.put("gxhBiaozhi", gxhBiaozhis);
		return IndividuationCreateBodyMap;
	}

}
