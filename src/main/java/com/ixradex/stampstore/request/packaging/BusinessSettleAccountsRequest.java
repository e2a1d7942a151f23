package com.ixradex.stampstore.request.packaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Request bodies for settlement lookups. busiNo, merchID and normsType are sent as lists under
 * singular keys.
 */
public class BusinessSettleAccountsRequest {
    /**
     * 根据流水号获取商品相关信息(结算中部分要素--集合)
     *
     * @param cstmNo     客户号
     * @param busiNos       业务流水号
     * @param merchIDs      二级商品流水号
     * @param normsTypes    规格型号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0028(String cstmNo, ArrayList<String> busiNos,
                                                              ArrayList<String>  merchIDs, ArrayList<String>  normsTypes) {
        LinkedHashMap<String, Object> jy0028Map;
        jy0028Map = new LinkedHashMap<String, Object>();
        jy0028Map.put("cstmNo", cstmNo);//客户号
        // recordNum is derived from busiNos, so a null list throws NullPointerException and an
        // empty one sends 0. With two busiNos, recordNum is 2 even if merchIDs or normsTypes
        // differ in length.
        jy0028Map.put("recordNum", busiNos.size());//总记录数
        jy0028Map.put("busiNo", busiNos);
        jy0028Map.put("merchID", merchIDs);
        jy0028Map.put("normsType", normsTypes);
        return jy0028Map;
    }

    /**
     * 请求新增收货地址时区域公用接口(结算用)
     *
     * @param cstmNo     客户号
     * @param provCode      省份代码
     * @param cityCode      城市代码
     * @param countCode     县市代码
     * @param recordNum     总记录数
     * @param busiNos       业务流水号
     * @param merchIDs      二级商品流水号
     * @param normsTypes    规格型号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0029(String cstmNo, String provCode, String cityCode, String countCode,
                                                              String recordNum, ArrayList<String>  busiNos, ArrayList<String>  merchIDs,
                                                              ArrayList<String>  normsTypes, String pageCode, String pageNum) {
        // Every key is put even when null, so area codes the caller leaves out arrive as null
        // values.
        LinkedHashMap<String, Object> jy0029Map;
        jy0029Map = new LinkedHashMap<String, Object>();
        jy0029Map.put("cstmNo", cstmNo);//客户号
        jy0029Map.put("provCode", provCode);//省级行政代码
        jy0029Map.put("cityCode", cityCode);//城市代码
        jy0029Map.put("countCode", countCode);//县市代码
        // Here recordNum is the caller's string and is not compared with busiNos.size().
        jy0029Map.put("recordNum", recordNum);//总记录数
        jy0029Map.put("busiNo", busiNos);
        jy0029Map.put("merchID", merchIDs);
        jy0029Map.put("normsType", normsTypes);
        jy0029Map.put("pageCode", pageCode);//查询起始位置
        jy0029Map.put("pageNum", pageNum);//本次查询记录数
        return jy0029Map;
    }

    /**
     * 获取客户提货信息（网点、自提点）-结算使用
     *
     * @param cstmNo        客户号
     * @param busiNos       业务流水号
     * @param merchIDs      二级商品流水号
     * @param normsTypes    规格型号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0030(String cstmNo, ArrayList<String>  busiNos, ArrayList<String>  merchIDs,
                                                              ArrayList<String>  normsTypes) {
        LinkedHashMap<String, Object> jy0030Map;
        jy0030Map = new LinkedHashMap<String, Object>();
        jy0030Map.put("cstmNo", cstmNo);//客户号
        // This uses the same derivation as JY0028: recordNum equals busiNos.size().
        jy0030Map.put("recordNum", busiNos.size());//总记录数
        jy0030Map.put("busiNo", busiNos);
        jy0030Map.put("merchID", merchIDs);
        jy0030Map.put("normsType", normsTypes);
        return jy0030Map;
    }

    /**
     * 获取订单价格信息
     *
     * @param cstmNo
     * @param cstmName
     * @param merchID
     * @param normsType
     * @param merchNum
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0031(String cstmNo, String cstmName, String merchID, String normsType, String merchNum) {
        LinkedHashMap<String, Object> jy0031Map;
        jy0031Map = new LinkedHashMap<String, Object>();
        // JY0031 prices a single item, so merchID, normsType and merchNum are plain strings, not
        // lists, and merchNum is not parsed.
        jy0031Map.put("cstmNo", cstmNo);//客户号
        jy0031Map.put("cstmName", cstmName);//客户名称
        jy0031Map.put("merchID", merchID);
        jy0031Map.put("normsType", normsType);
        jy0031Map.put("merchNum", merchNum);
        return jy0031Map;
    }
}
