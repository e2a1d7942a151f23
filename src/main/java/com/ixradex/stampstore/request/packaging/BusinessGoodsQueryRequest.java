/*
 * Builds request bodies for goods queries: fuzzy search by name, recommendations, filtered and
 * sorted listings, sale channels, pickup outlets, and a lookup of second-level serial numbers for
 * a list of goods. Each method makes a new LinkedHashMap, so entries come out in put order. Only
 * the last method derives a value rather than passing arguments straight through. Paging is
 * carried by the pageCode and pageNum strings the caller supplies.
 */
package com.ixradex.stampstore.request.packaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BusinessGoodsQueryRequest {

    /**
     * 商品模糊查询
     * @param merchName
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0023(String merchName, String pageCode, String pageNum) {
        LinkedHashMap<String, Object> jy0023Map;

        jy0023Map = new LinkedHashMap<String, Object>();

        jy0023Map.put("merchName", merchName);
        jy0023Map.put("pageCode", pageCode);
        // No paging check is made here; empty, null or non-numeric page values go into the body as
        // given.
        jy0023Map.put("pageNum", pageNum);

        return jy0023Map;
    }

    /**
     * 商品推荐
     * @param busiNo
     * @param parentNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0024(String busiNo, String parentNo, String pageCode,
                                                         String pageNum) {
        LinkedHashMap<String, Object> jy0024Map;

        jy0024Map = new LinkedHashMap<String, Object>();

        jy0024Map.put("busiNo", busiNo);
        jy0024Map.put("parentNo", parentNo);
        jy0024Map.put("pageCode", pageCode);
        jy0024Map.put("pageNum", pageNum);

        return jy0024Map;
    }

    /**
     * 商品模糊查询记录
     * @param busiNo
     * @param merchType
     * @param brchNo
     * @param sortType
     * @param sortFieldID
     * @param pageCode
     * @param pageNum
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0025(String busiNo, String merchType, String brchNo,
                                                         String sortType, String sortFieldID, String pageCode,
                                                         String pageNum) {
        LinkedHashMap<String, Object> jy0025Map;

        jy0025Map = new LinkedHashMap<String, Object>();

        // sortType and sortFieldID are passed through untouched, and no default is filled in when
        // they are null.
        jy0025Map.put("busiNo", busiNo);
        jy0025Map.put("merchType", merchType);
        jy0025Map.put("brchNo", brchNo);
        jy0025Map.put("sortType", sortType);
        jy0025Map.put("sortFieldID", sortFieldID);
        jy0025Map.put("pageCode", pageCode);
        jy0025Map.put("pageNum", pageNum);

        return jy0025Map;
    }

    /**
     * 获取商品可售销售渠道
     * @param busiNo
     * @param merchID
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0026(String busiNo, String merchID) {
        LinkedHashMap<String, Object> jy0026Map;

        jy0026Map = new LinkedHashMap<String, Object>();

        jy0026Map.put("busiNo", busiNo);
        jy0026Map.put("merchID", merchID);

        return jy0026Map;
    }

    /**
     * 查询商品自提网点
     * @param busiNo
     * @param merchID
     * @param pageCode
     * @param pageNum
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0027(String busiNo, String merchID, String pageCode,
                                                         String pageNum) {
        LinkedHashMap<String, Object> jy0027Map;
        jy0027Map = new LinkedHashMap<String, Object>();
        jy0027Map.put("busiNo", busiNo);
        jy0027Map.put("merchID", merchID);
        jy0027Map.put("pageCode", pageCode);
        jy0027Map.put("pageNum", pageNum);
        return jy0027Map;
    }

    /**
     * 根据商品列表,返回所属二级流水号
     * @param busiNos
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0055(ArrayList<String> busiNos) {
        LinkedHashMap<String, Object> jy0055Map;
        jy0055Map = new LinkedHashMap<>();
        // recordNum is derived, not passed in: it is the list size boxed as an Integer. With three
        // serial numbers, the body holds recordNum 3 next to the three-element list. A null list
        // throws NullPointerException here.
        jy0055Map.put("recordNum", busiNos.size());//客户个性化商品数量
        // The list object itself is stored, so changes made to it after this call also show in the
        // returned map.
        jy0055Map.put("busiNo", busiNos);//业务流水号

        return jy0055Map;
    }


}
