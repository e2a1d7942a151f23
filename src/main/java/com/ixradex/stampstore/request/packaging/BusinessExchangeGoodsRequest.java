/*
 * Builds request bodies for the goods-exchange calls: checking whether an order can be exchanged,
 * looking up a delayed-exchange item, fetching display data, applying, and cancelling. The methods
 * taking plain strings build a new LinkedHashMap in field order. The two application methods take
 * a model object and return the map its getter builds, so their key set and order are defined by
 * SwapOrderApply and SwapOrderEditor, not here.
 */
package com.ixradex.stampstore.request.packaging;

import com.ixradex.stampstore.model.SwapOrderApply;
import com.ixradex.stampstore.model.SwapOrderEditor;

import java.util.LinkedHashMap;

public class BusinessExchangeGoodsRequest {

    /**
     * 当前是否可申请换货
     * @param cstmNo
     * @param orderNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0044(String cstmNo, String orderNo) {
        LinkedHashMap<String, Object> jy0044Map;

        jy0044Map = new LinkedHashMap<String, Object>();

        jy0044Map.put("cstmNo", cstmNo);
        jy0044Map.put("orderNo", orderNo);

        return jy0044Map;
    }

    /**
     * 获得是否属于延期换货的支持的商品信息
     * @param exchangMerchNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0045(String exchangMerchNo) {
        LinkedHashMap<String, Object> jy0045Map;

        jy0045Map = new LinkedHashMap<String, Object>();

        // The key is exchangMerchNo, spelled the same way in the cancel body below.
        jy0045Map.put("exchangMerchNo", exchangMerchNo);

        return jy0045Map;
    }

    /**
     * 获得客户换货申请支持显示信息
     * @param cstmNo
     * @param orderNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0057(String cstmNo, String orderNo) {
        LinkedHashMap<String, Object> jy0057Map;

        jy0057Map = new LinkedHashMap<String, Object>();

        jy0057Map.put("cstmNo", cstmNo);
        jy0057Map.put("orderNo", orderNo);

        return jy0057Map;
    }

    /**
     * 客户换货申请（换货时）
     * @param swapOrderApply
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0046(SwapOrderApply swapOrderApply) {
        // The map comes straight from the model's getter; a null argument throws
        // NullPointerException before anything is returned.
        LinkedHashMap<String, Object> jy0046Map = swapOrderApply.getSwapOrderBodyMap();

        return jy0046Map;
    }

    /**
     * 客户换货申请（延期换货时）
     * @param swapOrderApply
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0047(SwapOrderEditor swapOrderApply) {
        // Takes a SwapOrderEditor despite the parameter name, and the body is whatever
        // getSwapOrderEditorBodyMap returns.
        LinkedHashMap<String, Object> jy0047Map = swapOrderApply.getSwapOrderEditorBodyMap();

        return jy0047Map;
    }

    /**
     * 客户取消换货申请
     * @param cstmNo
     * @param orderNo
     * @param exchangMerchNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0048(String cstmNo, String orderNo, String exchangMerchNo) {
        LinkedHashMap<String, Object> jy0048Map;

        jy0048Map = new LinkedHashMap<String, Object>();

        jy0048Map.put("cstmNo", cstmNo);
        jy0048Map.put("orderNo", orderNo);
        jy0048Map.put("exchangMerchNo", exchangMerchNo);

        return jy0048Map;
    }
}
