/*
 * Builds the JSON text sent for a transaction: sendMsgComp nests a header from getTranhead and the
 * caller's body under sendData, then serializes the whole map with Gson.
 */
package com.ixradex.stampstore.request;

import com.chinapost.publiclibrary.MsgReturn;
import com.ixradex.stampstore.global.base.SysBaseInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 交易报文拼装
 *
 */
public class TranMsgHanlde {

    public static MsgReturn recvMsgAnalyse(String recvData) {
        return null;

    }

    /**
     * 上送报文转换为JSON
     */
    public static String sendMsgComp(String tranNo, String memeberNo, SysBaseInfo sbInfo, LinkedHashMap body) {

        HashMap<String, Object> jsonMap = new HashMap<String, Object>();

        HashMap<String, Object> sendData = new HashMap<String, Object>();
        HashMap<String, Object> tranhead = getTranhead(sbInfo, tranNo, memeberNo);


        sendData.put("tranhead", tranhead);
        sendData.put("tranBody", body);
        jsonMap.put("sendData", sendData);

        // The result has the shape {"sendData":{"tranhead":{...},"tranBody":{...}}}; the HashMaps
        // give no key order, while the body keeps its LinkedHashMap insertion order.
        return new Gson().toJson(jsonMap);
    }

    private static HashMap<String, Object> getTranhead(SysBaseInfo sbInfo, String tranNo, String memberNo) {
        HashMap<String, Object> tranhead = new HashMap<String, Object>();

        // With a null sbInfo the header stays empty and serializes as {}, which drops even tranNo
        // and memberNo.
        if (sbInfo != null) {
            tranhead.put("tranNo", tranNo);
            tranhead.put("channelNo", sbInfo.channelNo);
            tranhead.put("termType", sbInfo.curTermType);
            tranhead.put("termNo", sbInfo.curTermNo);
            tranhead.put("IP", sbInfo.ip);
            tranhead.put("tranNum", sbInfo.tranNum);
            tranhead.put("memberNo", memberNo);
        }
        return tranhead;
    }
}
