/*
 * Builds request bodies for the complaint calls: listing a customer's complaints page by page,
 * filing one against an order, adding content to a complaint, and withdrawing it. Each static
 * method creates a new LinkedHashMap, puts the caller's strings under fixed keys in a fixed order
 * and returns it. No state is shared between calls.
 */
package com.ixradex.stampstore.request.packaging;

import java.util.LinkedHashMap;

public class BusinessComplaintRequest {


    /**
     * 客户所有投诉记录查询
     */
    public static LinkedHashMap<String, Object> requestJY0058(String cstmNo,
                                                              String orderNo, String pageCode, String pageNum) {
        // pageCode and pageNum are passed through as strings with no check. Null values are kept,
        // since LinkedHashMap accepts null values.
        LinkedHashMap<String, Object> jy0058Map;
        jy0058Map = new LinkedHashMap<String, Object>();
        jy0058Map.put("cstmNo", cstmNo);
        jy0058Map.put("orderNo", orderNo);
        jy0058Map.put("pageCode", pageCode);
        jy0058Map.put("pageNum", pageNum);
        return jy0058Map;
    }

    /**
     * 客户提交投诉
     */
    public static LinkedHashMap<String, Object> requestJY0059(String cstmNo,
                                                              String orderNo, String cstmName, String cstmPhone, String complaintContent) {
        LinkedHashMap<String, Object> jy0059Map;
        jy0059Map = new LinkedHashMap<String, Object>();
        jy0059Map.put("cstmNo", cstmNo);
        jy0059Map.put("orderNo", orderNo);
        jy0059Map.put("cstmName", cstmName);
        jy0059Map.put("cstmPhone", cstmPhone);
        jy0059Map.put("complaintContent", complaintContent);
        return jy0059Map;
    }

    /**
     * 客户追加新的投诉内容
     * @param complaintNo
     * @param complaintContent
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0060(String complaintNo, String complaintContent) {
        LinkedHashMap<String, Object> jy0060Map;
        jy0060Map = new LinkedHashMap<String, Object>();
        // Only the complaint number identifies the record here and in the withdrawal body below;
        // no customer number is sent.
        jy0060Map.put("complaintNo", complaintNo);
        jy0060Map.put("complaintContent", complaintContent);
        return jy0060Map;
    }

    /**
     * 客户撤销投诉
     * @param complaintNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0062(String complaintNo) {
        LinkedHashMap<String, Object> jy0062Map;
        jy0062Map = new LinkedHashMap<String, Object>();
        jy0062Map.put("complaintNo", complaintNo);
        return jy0062Map;
    }
}
