/*
 * Runs the add-to-cart checks that the data dictionary lists for a rule key, and stops at the
 * first check that fails. shoppingUnionCheck reads CLASSNAME/FUNCNAME entries and sends each
 * matching entry to one static method of the nested AddShopping class, in the order the entries
 * are listed. Every AddShopping method reads its fields from the same shared parameter map, builds
 * a request body, and sends it through TranStampCall.jyTranCall with the application's base info
 * and customer message. A check only guards the steps listed after it. After a successful add,
 * stampAddShopping also pushes the new cart count to an open BusinessDetailsActivity through its
 * handler.
 */
package com.ixradex.stampstore.request.busi;

import android.app.Activity;
import android.os.Message;

import com.chinapost.publiclibrary.ErrorMsg;
import com.chinapost.publiclibrary.MsgReturn;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.model.IndividuationCreate;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.packaging.BusinessIndividuationGoodsRequest;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.request.packaging.BusinessSettleAccountsRequest;
import com.ixradex.stampstore.request.packaging.BusinessShoppingcCartRequest;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：加入购物车联合校验
 */

public class ShoppingUnionCheck {
    /**
     * 此方法可以通过配置进行规则配置,只需要在数据字典中做相应的配置即可对应分支规则.
     * @param ruleKey  在数据字典中查询校验规则所用的编号
     * @param map  存储要传入的参数,但都是所有网络请求的body部分所用到的数据.
     */
    public static MsgReturn shoppingUnionCheck(String ruleKey, LinkedHashMap map){
        //1.需要有一个集合从数据字典中获取ruleKey所配置的检查的规则类,以及相应的方法名
        List<Map<String, String>> funList = DataDictionaryUtil.queryPM_SHOPPINGCHECK(MainActivity.mainActivity,ruleKey);

        //2.其次,需要遍历集合的内部,按配置的类名和方法名依次调用对应的校验
        MsgReturn msgReturn = new MsgReturn();
        // Code "0048" is the result when the list is empty or when no entry names a known class
        // and function. Any check that runs replaces this value.
        msgReturn.errorMsg = ErrorMsgChangeShow.getErrorMsg("0048", "");
        if (!funList.isEmpty()){
            for (Map<String, String> listMap : funList){

                // An entry whose CLASSNAME is not "AddShopping" is skipped. An entry without a
                // CLASSNAME key throws a NullPointerException at toString.
                String className = listMap.get("CLASSNAME").toString();
                //1.判断字典列表中获取到的className是否匹配加入购物车时需要做的联合校验的class.(目前只有此一个校验class)
                if (className.equals(AddShopping.class.getSimpleName())){
                    // The four name tests below are separate ifs, and a given name matches at most
                    // one of them. An unknown FUNCNAME leaves msgReturn as it was.
                    String funcName = listMap.get("FUNCNAME").toString();
                    //2. 判断当前被遍历到的规则配置的funcName中是否有"shopNumCheck"（判断营业员的设定数量与顾客的购买及库存是否符合）
                    if (funcName.equals("shopNumCheck")){
                        msgReturn = AddShopping.shopNumCheck(map);
                        // Any code other than "0000" ends the loop at once. For example, with
                        // entries [shopNumCheck, stampAddShopping], a "0018" from shopNumCheck
                        // means JY0033 is never sent.
                        if (!msgReturn.errorMsg.errorCode.equals("0000")){
                            return msgReturn;
                        }
                    }
                    //3. 判断当前被遍历到的规则配置的funcName中是否有"shopQualiCheck"（判断是否有购买资格）
                    if (funcName.equals("shopQualiCheck")){
                        msgReturn = AddShopping.shopQualiCheck(map);
                        if (!msgReturn.errorMsg.errorCode.equals("0000")){
                            return msgReturn;
                        }
                    }
                    //4. 判断当前被遍历到的规则配置的funcName中是否有"stampAddShopping"
                    if (funcName.equals("stampAddShopping")){
                        msgReturn = AddShopping.stampAddShopping(map);
                        if (!msgReturn.errorMsg.errorCode.equals("0000")){
                            return msgReturn;
                        }
                    }
                    if (funcName.equals("gxhAddShopping")){
                        msgReturn = AddShopping.gxhAddShopping(map);
                        if (!msgReturn.errorMsg.errorCode.equals("0000")){
                            return msgReturn;
                        }
                    }
                }
            }
        }
        // If every configured check passes, this is the MsgReturn of the last check that ran, or
        // else the "0048" default.
        return msgReturn;
    }

    /**
     * 定义一个AddShopping类，其类名与数据字典中配置的CLASSNAME对应.包含加入购物车时的各项校验及请求.
     */
    private static class AddShopping{
        /**
         * 向后台请求，判断营业员的设定数量与顾客的购买及库存是否符合
         * @param map 需要传入的map参数,其中都是所有参数
         */
        public static MsgReturn shopNumCheck(LinkedHashMap map){
            String cstmNo = map.get("cstmNo").toString();
            String checkMerchID = map.get("merchID").toString();
            LinkedHashMap<String,Object> body = BusinessMemberRequest.requestJY0020(cstmNo, checkMerchID);//1.请求JY0020交易查询顾客的购买及库存信息
            // The JY0020 reply carries the customer's past purchases, limits and stock for each
            // item of this product.
            MsgReturn returnMsg = TranStampCall.jyTranCall( StampApplication.appSysBaseInfo, StampApplication.appCstmMsg , TranNumber.JY0020,body);//请求网络
            ErrorMsg errorMsg = returnMsg.errorMsg;//2.对返回的数据data做逻辑判断
            // The reply body is only inspected on success. A failed transaction is returned as it
            // came.
            if(errorMsg.errorCode.equals("0000")){

                // 1 本次设定的商品品项数
                int settingQuantity = Integer.parseInt(map.get("recordNum").toString());
                // merchNum and normsType are parallel lists indexed by item position. recordNum
                // must not be larger than their sizes, or get(i) throws IndexOutOfBoundsException.
                ArrayList<String> merchNums = (ArrayList)map.get("merchNum");//各品项的设定数量
                ArrayList<String> normsTypes = (ArrayList)map.get("normsType");//各品项的normsType

                // 2 顾客购买数量（本次整数类型下的商品已购买数量）
                try{
                    JSONObject jsonObject = new JSONObject(returnMsg.map.get("KEY_RETURNBODY").toString());
                    // returnRecordNum sets how many positions are read from the parallel reply
                    // arrays buyNum, merchNorms, stockNum and limitNum.
                    int returnRecordNum = jsonObject.optInt("recordNum",0);// 返回的本次整数类型下的指定商品种数
                    // This table maps SERVICECODE to SERVICENAME. It is used only to put the
                    // failing item's display name into errorDesc.
                    List<Map<String, String>> normsTypeList= DataDictionaryUtil.queryPM_ARRAYSERVICE(MainActivity.mainActivity,"NORMSTYPE");

                    for (int i = 0; i < settingQuantity; i++) {
                        int merchNum = Integer.parseInt(merchNums.get(i));//本次设定的normsTypeId和merchNum
                        int normsType = Integer.parseInt(normsTypes.get(i));

                        // Each configured item is compared with every returned position. The match
                        // is made on the normsType value, not on the index.
                        for (int j = 0; j < returnRecordNum; j++) {
                            JSONArray buyNums = jsonObject.optJSONArray("buyNum");//已经购买某一品项的数量
                            JSONArray arrayMerchNorms = jsonObject.optJSONArray("merchNorms");//规格类型
                            JSONArray arrayStockNum = jsonObject.optJSONArray("stockNum");//商品品项库存
                            JSONArray limitNums = jsonObject.optJSONArray("limitNum");//顾客一个商品品项最高购买数量

                            // optInt gives 0 when the position is missing or not a number. Such a
                            // position can then match only a normsType of 0.
                            int judgeNormsType = arrayMerchNorms.optInt(j, 0);

                            if(normsType == judgeNormsType){
                                int buyNum = buyNums.optInt(j, 0);
                                int stockNum = arrayStockNum.optInt(j, 0);
                                int limitNum = limitNums.optInt(j, 0);

                                //判断顾客购买的品项商品数量 是否大于允许顾客购买的商品品项最高数量
                                if (merchNum + buyNum > limitNum){
                                    // The whole list is scanned, so if several entries share the
                                    // code the last one wins. If none matches, errorDesc keeps the
                                    // reply's own text.
                                    for (int k = 0; k < normsTypeList.size(); k++) {
                                        Map<String, String> serviceMap = normsTypeList.get(k);
                                        String serviceCode =  serviceMap.get("SERVICECODE");
                                        if (serviceCode.equals(String.valueOf(normsType))){
                                            String serviceName =  serviceMap.get("SERVICENAME");
                                            errorMsg.errorDesc = serviceName;
                                        }
                                    }
                                    // errorMsg is the reply's own ErrorMsg object, so the code is
                                    // overwritten on the result that is returned.
                                    errorMsg.errorCode = "0018";//超过商品限购上限
                                    returnMsg.errorMsg = errorMsg;
                                    return returnMsg;
                                }else if ( merchNum > stockNum){ // 判断营业员为某商品品项设定的数量是否大于商品品项库存
                                    for (int k = 0; k < normsTypeList.size(); k++) {
                                        Map<String, String> serviceMap = normsTypeList.get(k);
                                        String serviceCode =  serviceMap.get("SERVICECODE");
                                        if (serviceCode.equals(String.valueOf(normsType))){
                                            String serviceName =  serviceMap.get("SERVICENAME");
                                            errorMsg.errorDesc = serviceName;
                                        }
                                    }
                                    errorMsg.errorCode = "0021";//超过品项库存上限
                                    returnMsg.errorMsg = errorMsg;
                                    return returnMsg;
                                }
                            }
                        }
                    }
                }catch (JSONException e){
                    // A parse failure is only printed. The method then returns the JY0020 result
                    // with its "0000" code.
                    e.printStackTrace();
                }
                returnMsg.errorMsg = errorMsg;
            }
            return returnMsg;
        }
        /**
         * 向后台请求，判断是否有此集邮品的购买资格
         * @param map 需要传入的map参数,其中都是所有参数
         */
        public static MsgReturn shopQualiCheck(LinkedHashMap map){
            // Only the first normsType and merchNum entries are sent to JY0031. Any further items
            // in those lists are not checked for qualification.
            String clientNo = map.get("cstmNo").toString();
            String clientName = map.get("cstmName").toString();
            String merchID = map.get("merchID").toString();
            ArrayList<String> normsTypes = (ArrayList)map.get("normsType");
            ArrayList<String> merchNums = (ArrayList)map.get("merchNum");
            String normsType = normsTypes.get(0);//商品品项id
            String merchNum = merchNums.get(0);//购买数量

            LinkedHashMap<String,Object> body = BusinessSettleAccountsRequest.requestJY0031(clientNo,clientName,merchID,normsType,merchNum);//1.请求JY0031交易判断是否可以加入购物车
            // The server's code decides the outcome directly. No local checks are made on the
            // reply.
            MsgReturn returnMsg = TranStampCall.jyTranCall( StampApplication.appSysBaseInfo, StampApplication.appCstmMsg , TranNumber.JY0031,body);//请求网络
            ErrorMsg errorMsg = returnMsg.errorMsg;
            return returnMsg;
        }
        /**
         * 向后台请求，普通集邮品加入购物车
         * @param map 需要传入的map参数,其中都是所有参数
         */
        public static MsgReturn stampAddShopping(LinkedHashMap map){
            String clientNo = map.get("cstmNo").toString();
            // The value under busiNo is sent as the second argument, and merchID is passed
            // separately.
            String checkMerchID = map.get("busiNo").toString();
            String merchID = map.get("merchID").toString();
            ArrayList<String> normsTypes = (ArrayList)map.get("normsType");
            ArrayList<String> merchNums = (ArrayList)map.get("merchNum");

            // The full normsType and merchNum lists are sent, so every item is added in one JY0033
            // request.
            LinkedHashMap<String,Object> body = BusinessShoppingcCartRequest.requestJY0033(clientNo,checkMerchID,merchID,normsTypes,merchNums);//1.请求JY0033交易加入购物车
            MsgReturn returnMsg = TranStampCall.jyTranCall( StampApplication.appSysBaseInfo, StampApplication.appCstmMsg , TranNumber.JY0033,body);//请求网络
            ErrorMsg errorMsg = returnMsg.errorMsg;//2.对返回的数据data做逻辑判断
            if(errorMsg.errorCode.equals("0000")){

                //1.获取返回数据并解析
                String returnBody = returnMsg.map.get("KEY_RETURNBODY").toString();

                try {
                    JSONObject jsonObject = new JSONObject(returnBody);
                    // recordNum in the reply is taken as the new cart total. A value of 0, or no
                    // value at all, skips the screen update.
                    int recordNum = jsonObject.optInt("recordNum", 0);
                    //2.在营业点详情页面需要修改集邮品购物车总数
                    // 通过向BusinessDetailsActivity中的handler发送Message来对shoppingCart的数量赋值
                    if(recordNum !=0 ) {
                        //用于向DetailsActivity发信号
                        Activity activity = AppManager.getInstance().getActivity(BusinessDetailsActivity.class);
                        // The count is sent only if AppManager currently holds a
                        // BusinessDetailsActivity. Otherwise the add still succeeds and no screen
                        // is changed.
                        if (activity != null && activity instanceof BusinessDetailsActivity) {
                            BusinessDetailsActivity businessDetailsActivity = (BusinessDetailsActivity) AppManager.getInstance().getActivity(BusinessDetailsActivity.class);
                            // msg.what is the activity's GET_SHOPPINGCARTCOUNT code and msg.obj is
                            // the boxed recordNum, which is read by that activity's handler.
                            Message msg = new Message();
                            msg.what = businessDetailsActivity.GET_SHOPPINGCARTCOUNT;//购物车数量更新
                            msg.obj = recordNum;
                            // sendMessage only queues the message, so the cart count changes on
                            // the handler's looper after this method returns.
                            businessDetailsActivity.mHandler.sendMessage(msg);
                        }
                    }
                }catch (JSONException e) {
                    // If the body cannot be parsed, the cart count is not updated, but the
                    // successful JY0033 result is still returned.
                    e.printStackTrace();
                }
            }
            return returnMsg;
        }
        /**
         * 向后台请求，个性化集邮品加入购物车
         * @param map 需要传入的map参数,其中都是所有参数
         */
        public static MsgReturn gxhAddShopping(LinkedHashMap map){
            // Every scalar key read below must be in the map, or toString throws a
            // NullPointerException. The list values are cast from the map without any checks.
            IndividuationCreate individCreate = new IndividuationCreate();
            individCreate.cstmNo = map.get("cstmNo").toString();
            individCreate.templateId = map.get("templateId").toString();
            individCreate.recordNum = map.get("recordNum").toString();
            individCreate.contentIds = (ArrayList)map.get("contentId");
            individCreate.originals = (ArrayList)map.get("original");
            individCreate.types = (ArrayList)map.get("type");
            individCreate.isEt = map.get("isEt").toString();
            individCreate.sxNo = map.get("sxNo").toString();
            individCreate.xzNo = map.get("xzNo").toString();
            individCreate.gxhMerchNum = map.get("gxhMerchNum").toString();
            individCreate.addMerchNum = map.get("addMerchNum").toString();
            individCreate.gxhMerchIDs = (ArrayList)map.get("gxhMerchID");
            individCreate.gxhBiaozhis = (ArrayList)map.get("gxhBiaozhi");

            // All personalised content, template and product fields go to JY0050 in one body built
            // from individCreate.
            LinkedHashMap<String,Object> body = BusinessIndividuationGoodsRequest.requestJY0050(individCreate);// 1.请求JY0050交易加入购物车
            MsgReturn returnMsg = TranStampCall.jyTranCall( StampApplication.appSysBaseInfo, StampApplication.appCstmMsg , TranNumber.JY0050,body);//请求网络
            ErrorMsg errorMsg = returnMsg.errorMsg;
            // The JY0050 result is returned unchanged, so its code alone decides whether
            // shoppingUnionCheck continues.
            return returnMsg;
        }
    }


}
