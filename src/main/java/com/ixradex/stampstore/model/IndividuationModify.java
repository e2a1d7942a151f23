/*
 * Holds the values of a modify request and copies them into an ordered map keyed by wire names;
 * fields are public and set by the caller before the getter runs.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IndividuationModify {
	
	public String cstmNo;												// 客户号
	public String merchID;												// 商品ID
	public String templateId;											// 模板ID
	public String recordNum;											// 文本条数
	public ArrayList<String> imageIDs;									// 图片ID
	public ArrayList<String> contentIds;								// 文本内容ID
	public ArrayList<String> originals;									// 文本内容
	public ArrayList<String> interPicURL1;								// 互联网图片
	public ArrayList<String> types;										// 文本个数
	
	/**
	 * Unset fields go in as null values rather than being skipped, and each list is stored by
	 * reference, so changing imageIDs after this call also changes what the returned map holds.
	 */
	public LinkedHashMap<String, Object> getIndividuationModifyBodyMap(){
		LinkedHashMap<String, Object> IndividuationModifyBodyMap = new LinkedHashMap<String, Object>();
		IndividuationModifyBodyMap.put("cstmNo", cstmNo);
		IndividuationModifyBodyMap.put("merchID", merchID);
		IndividuationModifyBodyMap.put("templateId", templateId);
		IndividuationModifyBodyMap.put("recordNum", recordNum);
		IndividuationModifyBodyMap.put("imageID", imageIDs);
		IndividuationModifyBodyMap.put("contentId", contentIds);
		IndividuationModifyBodyMap.put("original", originals);
		IndividuationModifyBodyMap.put("interPicURL1", interPicURL1);
		IndividuationModifyBodyMap.put("type", types);
		return IndividuationModifyBodyMap;
	}

}
