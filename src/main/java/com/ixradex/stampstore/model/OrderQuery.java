/*
 * Carries the filters, sort and paging values of an order search and turns them into an ordered
 * map keyed by wire names. Every field but orderStatuss starts as an empty string, so an unfilled
 * query still gives text for each scalar key.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrderQuery {
	
	public String cstmNo = "";								// 客户号
	public String orderNo = "";								// 订单号
	public String busiNo = "";								// 任务号
	/**
	 * Kept as text beside the status list; no code here ties it to the size of orderStatuss, so
	 * the caller must keep the two in step.
	 */
	public String orderStatusNum = "";						// 订单状态数量
	public ArrayList<String> orderStatuss;					// 订单状态
	public String startDate = "";							// 开始时间
	public String endDate = "";								// 结束时间
	public String channelNo = "";							// 渠道号
	public String payType = "";								// 支付类型
	public String sortType = "";							// 排序类型
	public String sortFieldID = "";							// 排序字段ID
	public String queryTypeFlag = "";						// 模糊查询标志
	public String fundFlag = "";							// 快捷分组标志
	public String pageCode = "";							// 当前页数
	public String pageNum = "";								// 页数数量
	
	/**
	 * The status list is put under orderStatus and stays null unless the caller assigns one; the
	 * map holds the list itself, not a snapshot of it.
	 */
	public LinkedHashMap<String, Object> getOrderQueryBodyMap(){
		LinkedHashMap<String, Object> OrderQueryBodyMap = new LinkedHashMap<String, Object>();
		OrderQueryBodyMap.put("cstmNo", cstmNo);
		OrderQueryBodyMap.put("orderNo", orderNo);
		OrderQueryBodyMap.put("busiNo", busiNo);
		OrderQueryBodyMap.put("orderStatusNum", orderStatusNum);
		OrderQueryBodyMap.put("orderStatus", orderStatuss);
		OrderQueryBodyMap.put("startDate", startDate);
		OrderQueryBodyMap.put("endDate", endDate);
		OrderQueryBodyMap.put("channelNo", channelNo);
		OrderQueryBodyMap.put("payType", payType);
		OrderQueryBodyMap.put("sortType", sortType);
		OrderQueryBodyMap.put("sortFieldID", sortFieldID);
		OrderQueryBodyMap.put("queryTypeFlag", queryTypeFlag);
		OrderQueryBodyMap.put("fundFlag", fundFlag);
		OrderQueryBodyMap.put("pageCode", pageCode);
		OrderQueryBodyMap.put("pageNum", pageNum);
		return OrderQueryBodyMap;		
	}

}
