/*
 * Builds request bodies for order calls: pricing goods not yet ordered, submitting and querying
 * orders, fetching payment data, cancelling, and checking whether goods can be split. Most methods
 * copy arguments into a new LinkedHashMap in a fixed key order, while submit and query return the
 * map built by the Order or OrderQuery model. requestJY0037 also reads the shared
 * StampApplication.appCstmMsg, so that customer message must be set before it is called. List
 * arguments are stored as the same ArrayList objects, under singular key names.
 */
package com.ixradex.stampstore.request.packaging;

import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.model.Order;
import com.ixradex.stampstore.model.OrderQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BusinessOrderRequest {


    /**
     * 查询未提交订单商品信息
     *
     * @param cstmNo        客户号,购物车进入
     * @param busiNo        业务流水号,购物车进入
     * @param channelNo     渠道号,购物车进入
     * @param addressID     收货地址ID,购物车进入
     * @param cityCode      城市代码,购物车进入
     * @param mergeFlag     合并标记0、不进行合并（默认）1、合并相同商品,购物车进入
     * @param recordNum     总记录数,购物车进入
     * @param shoppingCartIDs      购物车ID,购物车进入
     * @param linkBusiNos   二级流水号,商品详情进入
     * @param merchIDs      商品编号,商品详情进入
     * @param merchNames    商品名称,商品详情进入
     * @param normsTypes    规格型号,商品详情进入
     * @param buyPrices     购买金额,商品详情进入
     * @param buyNums       购买数量,商品详情进入
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0037(String cstmNo, String busiNo, String channelNo,
                                                              String addressID, String cityCode, String mergeFlag,
                                                              String recordNum, ArrayList<String> shoppingCartIDs,
                                                              ArrayList<String> linkBusiNos, ArrayList<String> merchIDs,
                                                              ArrayList<String> merchNames, ArrayList<String> normsTypes,
                                                              ArrayList<String> buyPrices, ArrayList<String> buyNums) {
        LinkedHashMap<String, Object> jy0037Map;
        jy0037Map = new LinkedHashMap<>();
        // Every key is always put, even when the caller leaves it null, so this body always has
        // sixteen entries in the same order.
        jy0037Map.put("cstmNo", cstmNo);
        jy0037Map.put("busiNo", busiNo);
        jy0037Map.put("channelNo", channelNo);
        jy0037Map.put("addressID", addressID);
        jy0037Map.put("cityCode", cityCode);
        jy0037Map.put("mergeFlag", mergeFlag);
        // recordNum is the caller's string, not computed from the lists, so it is not checked
        // against their sizes.
        jy0037Map.put("recordNum", recordNum);
        // Plural list parameters go in under singular keys, and nothing here checks that the lists
        // have equal lengths.
        jy0037Map.put("shoppingCartID", shoppingCartIDs);
        jy0037Map.put("linkBusiNo", linkBusiNos);
        jy0037Map.put("merchID", merchIDs);
        jy0037Map.put("merchName", merchNames);
        jy0037Map.put("normsType", normsTypes);
        jy0037Map.put("buyPrice", buyPrices);
        jy0037Map.put("buyNum", buyNums);
        // Both branch numbers come from the global customer message, not from arguments. If
        // StampApplication.appCstmMsg is null this line throws NullPointerException, so it must be
        // set before this method is called.
        jy0037Map.put("sinceBrchNo", StampApplication.appCstmMsg.sinceBrchNo);
        jy0037Map.put("saleBrchNo", StampApplication.appCstmMsg.saleBrchNo);
        return jy0037Map;
    }

    /**
     * 提交订单
     *
     * @param order 接收的购物车信息
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0038(Order order) {
        LinkedHashMap<String, Object> jy0038Map;
        // The body is exactly what Order.getOrderBodyMap returns; a null order throws
        // NullPointerException.
        jy0038Map = order.getOrderBodyMap();
        return jy0038Map;
    }

    /**
     * 查询微信支付信息
     *
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0039(String cstmNo, String orderNoNum,
                                                              ArrayList<String> orderNos, String payType, String payMode) {
        LinkedHashMap<String, Object> jy0039Map;
        jy0039Map = new LinkedHashMap<>();
        jy0039Map.put("cstmNo", cstmNo);//客户号
        // Two counts are sent. orderNoNum is the caller's string, while recordNum is computed as
        // the Integer size of orderNos, so two orders give recordNum 2 whatever orderNoNum says. A
        // null list throws here.
        jy0039Map.put("orderNoNum", orderNoNum);//订单数
        jy0039Map.put("recordNum", orderNos.size());//订单数
        jy0039Map.put("orderNo", orderNos);//订单号
        jy0039Map.put("payType", payType);//支付方式（0卡券1积分）
        jy0039Map.put("payMode", payMode);//支付类型(0网银1信用卡2快捷3微信4支付宝）
        return jy0039Map;
    }

    /**
     * 查询客户订单信息接口
     *
     * @param orderQuery
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0040(OrderQuery orderQuery) {
        LinkedHashMap<String, Object> jy0040Map;
        jy0040Map = orderQuery.getOrderQueryBodyMap();
        return jy0040Map;
    }

    /**
     * 根据订单号查询订单信息接口
     *
     * @param cstmNo
     * @param orderNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0041(String cstmNo, String orderNo) {
        LinkedHashMap<String, Object> jy0041Map;
        jy0041Map = new LinkedHashMap<String, Object>();
        jy0041Map.put("cstmNo", cstmNo);
        jy0041Map.put("orderNo", orderNo);
        return jy0041Map;
    }

    /**
     * 取消订单
     *
     * @param cstmNo
     * @param orderNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0042(String cstmNo, String orderNo, String cancelReason) {
        LinkedHashMap<String, Object> jy0042Map;
        jy0042Map = new LinkedHashMap<String, Object>();
        jy0042Map.put("cstmNo", cstmNo);
        jy0042Map.put("orderNo", orderNo);
        // cancelReason is passed through as given; a null is stored as a null value, not dropped.
        jy0042Map.put("cancelReason", cancelReason);
        return jy0042Map;
    }

    /**
     * 查询商品所有订单的信息(自提/自购?)
     *
     * @param cstmNo
     * @param orderNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0043(String cstmNo, String orderNo) {
        LinkedHashMap<String, Object> jy0043Map;
        jy0043Map = new LinkedHashMap<String, Object>();
        jy0043Map.put("cstmNo", cstmNo);
        jy0043Map.put("orderNo", orderNo);
        return jy0043Map;
    }

    /**
     * 校验当前商品是否可被拆分
     *
     * @param cstmNo
     * @param recordNum
     * @param busiNos
     * @param merchIDs
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0064(String cstmNo, String recordNum, ArrayList<String> busiNos,
                                                              ArrayList<String>  merchIDs) {
        LinkedHashMap<String, Object> jy0064Map;
        jy0064Map = new LinkedHashMap<String, Object>();
        jy0064Map.put("cstmNo", cstmNo);
        // Unlike requestJY0039, recordNum here is taken from the caller rather than from
        // busiNos.size().
        jy0064Map.put("recordNum", recordNum);
        jy0064Map.put("busiNo", busiNos);
        jy0064Map.put("merchID", merchIDs);
        return jy0064Map;
    }
}
