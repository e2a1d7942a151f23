/*
 * Builds request bodies for shopping-cart calls: listing the cart, pricing a product across
 * several specs, adding an item, deleting items, and fetching live cart and goods status. Each
 * method returns a new LinkedHashMap whose key order follows the put order. Two methods derive a
 * value instead of passing it through: requestJY0033 counts specs and converts quantities to
 * integers, and requestJY0035 counts the cart IDs.
 */
package com.ixradex.stampstore.request.packaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BusinessShoppingcCartRequest {


    /**
     * 查询购物车列表
     *
     * @param cstmNo 客户号
     * @param busiNo 业务流水号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0032(String cstmNo, String busiNo) {
        LinkedHashMap<String, Object> jy0032Map;
        jy0032Map = new LinkedHashMap<String, Object>();
        jy0032Map.put("cstmNo", cstmNo);//客户号
        jy0032Map.put("busiNo", busiNo);
        return jy0032Map;
    }

    /**
     * 查询购物车列表
     *
     * @param cstmNo     客户号
     * @param merchID    二级流水号
     * @param normsTypes 规格型号（集合，条数即总记录数）
     * @param merchNums  购买数量（集合）
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0033(String cstmNo, String busiNo, String merchID,
                                                              ArrayList<String>  normsTypes, ArrayList<String> merchNums) {
        LinkedHashMap<String, Object> jy0033Map;
        jy0033Map = new LinkedHashMap<String, Object>();
        jy0033Map.put("cstmNo", cstmNo);//客户号
        jy0033Map.put("busiNo", busiNo);
        jy0033Map.put("merchID", merchID);
        // recordNum is the Integer size of normsTypes, so three specs give 3. merchNums is not
        // counted, so the two lists may differ in length without any error here.
        jy0033Map.put("recordNum", normsTypes.size());
        jy0033Map.put("normsType", normsTypes);
        /** list 类型 int*/
        ArrayList<Integer> merchNumList = new ArrayList<>();
        // Each quantity string is parsed with Integer.parseInt, so "2" becomes 2. An empty, null
        // or non-numeric entry such as " 2" throws NumberFormatException and no map is returned,
        // and a value beyond the int range also throws.
        for (int i = 0; i < merchNums.size(); i++) {
            merchNumList.add(Integer.parseInt(merchNums.get(i)));
        }
        // The quantities go in as a new Integer list, while normsType keeps the caller's String
        // list.
        jy0033Map.put("merchNum", merchNumList);
        return jy0033Map;
    }

    /**
     * 添加购物车
     *
     * @param shoppingCartID 购物车ID
     * @param busiNo         业务流水号
     * @param merchID        二级商品流水号
     * @param normsType      规格型号
     * @param cstmNo         客户号
     * @param buyNum         购买数量
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0034(String shoppingCartID, String busiNo, String merchID, String normsType,
                                                              String cstmNo, String buyNum) {
        LinkedHashMap<String, Object> jy0034Map;
        jy0034Map = new LinkedHashMap<String, Object>();
        jy0034Map.put("shoppingCartID", shoppingCartID);
        jy0034Map.put("busiNo", busiNo);
        jy0034Map.put("merchID", merchID);
        jy0034Map.put("normsType", normsType);
        jy0034Map.put("cstmNo", cstmNo);
        // buyNum stays a string here, unlike the integer quantities of requestJY0033.
        jy0034Map.put("buyNum", buyNum);
        return jy0034Map;
    }

    /**
     * 删除购物车信息
     *
     * @param cstmNo          客户号
     * @param busiNo          业务流水号
     * @param shoppingCartIDs 购物车ID
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0035(String cstmNo, String busiNo, String recordNum,
                                                              ArrayList<String> shoppingCartIDs) {
        LinkedHashMap<String, Object> jy0035Map;
        jy0035Map = new LinkedHashMap<String, Object>();
        jy0035Map.put("cstmNo", cstmNo);
        jy0035Map.put("busiNo", busiNo);
        // The count sent is the size of shoppingCartIDs, so two IDs give recordNum 2; a null list
        // throws NullPointerException.
        jy0035Map.put("recordNum", shoppingCartIDs.size());
        jy0035Map.put("shoppingCartID", shoppingCartIDs);
        return jy0035Map;
    }

    /**
     * 实时获取购物车信息以及商品状态
     *
     * @param cstmNo 客户号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0036(String cstmNo) {
        LinkedHashMap<String, Object> jy0036Map;
        jy0036Map = new LinkedHashMap<String, Object>();
        jy0036Map.put("cstmNo", cstmNo);
        return jy0036Map;
    }
}
