/*
 * Builds request bodies for personalised goods: checking a merchandise ID, creating and editing an
 * item, deleting it in two forms, and listing face-value prices. Create and edit hand back the map
 * built by the IndividuationCreate or IndividuationModify getter, so those bodies are shaped by
 * the model. The other methods build a fresh LinkedHashMap from their string arguments in put
 * order.
 */
package com.ixradex.stampstore.request.packaging;

import com.ixradex.stampstore.model.IndividuationCreate;
import com.ixradex.stampstore.model.IndividuationModify;

import java.util.LinkedHashMap;

public class BusinessIndividuationGoodsRequest {


    /**
     * 校验新的预提编码是否可用
     * @param merchID
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0049(String merchID) {
        LinkedHashMap<String, Object> jy0049Map;

        jy0049Map = new LinkedHashMap<String, Object>();

        // Only merchID goes into this body; the customer is not identified.
        jy0049Map.put("merchID", merchID);

        return jy0049Map;
    }


    /**
     * 申请/检查个性化商品
     * @param individuationCreate
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0050(IndividuationCreate individuationCreate) {
        LinkedHashMap<String, Object> jy0050Map;

        // Calling the getter on a null argument throws NullPointerException; nothing here adds or
        // checks fields.
        jy0050Map = individuationCreate.getIndividuationCreateBodyMap();

        return jy0050Map;
    }

    /**
     * 编辑个性化商品信息
     * @param individuationModify
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0051(IndividuationModify individuationModify) {
        LinkedHashMap<String, Object> jy0051Map;

        jy0051Map = individuationModify.getIndividuationModifyBodyMap();

        return jy0051Map;
    }

    /**
     * 删除已申请的个性化商品
     * @param cstmNo
     * @param merchID
     * @param prepNumber
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0052(String cstmNo, String merchID, String prepNumber) {
        LinkedHashMap<String, Object> jy0052Map;

        jy0052Map = new LinkedHashMap<String, Object>();

        // This deletion carries the merchandise ID along with the customer and prep number, while
        // requestJY0061 below sends only the customer and prep number.
        jy0052Map.put("cstmNo",cstmNo);
        jy0052Map.put("merchID",merchID);
        jy0052Map.put("prepNumber",prepNumber);

        return jy0052Map;
    }

    /**
     * 删除已申请的个性化商品
     * @param cstmNo
     * @param prepNumber
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0061(String cstmNo, String prepNumber) {
        LinkedHashMap<String, Object> jy0061Map;

        jy0061Map = new LinkedHashMap<String, Object>();

        jy0061Map.put("cstmNo",cstmNo);
        jy0061Map.put("prepNumber",prepNumber);

        return jy0061Map;
    }

    /**
     * 查询个性化商品面值价格列表
     * @param templateId
     * @param sxNo
     * @param xzNo
     * @param etId
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0063(String templateId, String sxNo, String xzNo,
                                                              String etId) {
        LinkedHashMap<String, Object> jy0063Map;
        jy0063Map = new LinkedHashMap<String, Object>();
        // All four template and rule values are passed through as strings, and this method
        // enforces none of them.
        jy0063Map.put("templateId", templateId);//模板ID
        jy0063Map.put("sxNo", sxNo);//售邮规则
        jy0063Map.put("xzNo", xzNo);//象值规则
        jy0063Map.put("etId", etId);//添加要素
        return jy0063Map;
    }
}
