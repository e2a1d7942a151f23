/*
 * Builds the request bodies for two mobile-number calls: one sends the number alone, and the other
 * adds a verification code. Each call returns a fresh LinkedHashMap, so the fields come out in the
 * order they are put.
 */
package com.ixradex.stampstore.request.packaging;

import java.util.LinkedHashMap;

public class BusinessBaseRequest {


    /**
     * 获取认证码
     *
     * @param mobileNo
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0053(String mobileNo) {
        LinkedHashMap<String, Object> jy0053Map;

        jy0053Map = new LinkedHashMap<String, Object>();

        jy0053Map.put("mobileNo", mobileNo);

        return jy0053Map;
    }

    /**
     * 获取提现验证码
     *
     * @param mobileNo,verificationCode
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0054(String mobileNo, String verificationCode) {
        LinkedHashMap<String, Object> jy0054Map;

        jy0054Map = new LinkedHashMap<String, Object>();

        jy0054Map.put("mobileNo", mobileNo);
        jy0054Map.put("verificationCode", verificationCode);

        return jy0054Map;
    }

}
