package com.ixradex.stampstore.request.packaging;

import com.ixradex.stampstore.global.user.CstmMsg;
import com.ixradex.stampstore.model.RecieverAddress;

import java.util.LinkedHashMap;

/**
 * Request bodies for member and account codes. Each method returns a new LinkedHashMap, except
 * those that take a model object, which return the model's map.
 */
public class BusinessMemberRequest {

    /**
     * 校验昵称是否可用
     *
     * @param userName 待验证的昵称
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0001(String userName) {
        LinkedHashMap<String, Object> jy0001Map;

        jy0001Map = new LinkedHashMap<String, Object>();

        jy0001Map.put("userName", userName);

        return jy0001Map;
    }

    /**
     * 校验账号是否可用
     *
     * @param mobileNo 待验证的手机号码
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0002(String mobileNo) {
        LinkedHashMap<String, Object> jy0002Map;

        jy0002Map = new LinkedHashMap<String, Object>();

        jy0002Map.put("mobileNo", mobileNo);

        return jy0002Map;
    }

    /**
     * 注册账户（手机）
     *
     * @param userName         用户昵称
     * @param mobileNo         手机号码（同用户账号）
     * @param passWord         账户密码
     * @param verificationCode 验证码
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0003(String userName, String mobileNo, String passWord, String verificationCode) {
        LinkedHashMap<String, Object> jy0003Map;

        jy0003Map = new LinkedHashMap<String, Object>();

        // The password and verification code go into the map exactly as given; nothing here
        // hashes, trims or checks them.
        jy0003Map.put("userName", userName);
        jy0003Map.put("mobileNo", mobileNo);
        jy0003Map.put("passWord", passWord);
        jy0003Map.put("verificationCode", verificationCode);

        return jy0003Map;
    }

    /**
     * 账号登录
     *
     * @param loginNo  登录号码（【loginType】账号+邮箱+手机号）
     * @param passWord 账户密码
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0004(String loginNo, String passWord) {
        LinkedHashMap<String, Object> jy0004Map;

        jy0004Map = new LinkedHashMap<String, Object>();

        // loginNo may be an account, email or mobile number. No loginType key is sent, so the body
        // does not say which kind was given.
        jy0004Map.put("loginNo", loginNo);
        jy0004Map.put("passWord", passWord);

        return jy0004Map;
    }

    /**
     * 找回密码
     *
     * @param mobileNo         用户手机
     * @param newPassWord      新密码
     * @param verificationCode 验证码
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0005(String mobileNo, String newPassWord, String verificationCode) {
        LinkedHashMap<String, Object> jy0005Map;

        jy0005Map = new LinkedHashMap<String, Object>();

        // Password recovery identifies the account by mobileNo, not cstmNo, and pairs it with the
        // verification code.
        jy0005Map.put("mobileNo", mobileNo);
        jy0005Map.put("newPassWord", newPassWord);
        jy0005Map.put("verificationCode", verificationCode);

        return jy0005Map;
    }

    /**
     * 修改密码
     *
     * @param cstmNo      客户号
     * @param oldPassWord 原密码
     * @param newPassWord 新密码
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0006(String cstmNo, String oldPassWord, String newPassWord) {
        LinkedHashMap<String, Object> jy0006Map;

        jy0006Map = new LinkedHashMap<String, Object>();

        // Changing a password needs both the old and new values alongside cstmNo, and both are
        // sent as plain strings.
        jy0006Map.put("cstmNo", cstmNo);
        jy0006Map.put("oldPassWord", oldPassWord);
        jy0006Map.put("newPassWord", newPassWord);

        return jy0006Map;
    }

    /**
     * 实名认证
     *
     * @param cstmNo   客户号
     * @param cstmName 实名姓名
     * @param certNo   身份证号
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0007(String cstmNo, String cstmName, String certNo) {
        LinkedHashMap<String, Object> jy0007Map;

        jy0007Map = new LinkedHashMap<String, Object>();

        // The real-name check sends the name and ID number with cstmNo, with no format check on
        // certNo.
        jy0007Map.put("cstmNo", cstmNo);
        jy0007Map.put("cstmName", cstmName);
        jy0007Map.put("certNo", certNo);

        return jy0007Map;
    }

    /**
     * 换绑手机（yanzheng原手机）
     *
     * @param cstmNo   客户号
     * @param mobileNo 原手机号码（不放入请求包）
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0008(String cstmNo, String mobileNo) {
        LinkedHashMap<String, Object> jy0008Map;

        jy0008Map = new LinkedHashMap<String, Object>();

        jy0008Map.put("cstmNo", cstmNo);

        return jy0008Map;
    }

    /**
     * 换绑手机（绑新手机）
     *
     * @param cstmNo           客户号
     * @param mobileNo         新手机号码
     * @param verificationCode 验证码
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0009(String cstmNo, String mobileNo, String verificationCode) {
        LinkedHashMap<String, Object> jy0009Map;

        jy0009Map = new LinkedHashMap<String, Object>();

        // Binding a new phone sends the new mobileNo with its verification code; the old number is
        // not part of this body.
        jy0009Map.put("cstmNo", cstmNo);
        jy0009Map.put("mobileNo", mobileNo);
        jy0009Map.put("verificationCode", verificationCode);

        return jy0009Map;
    }

    /**
     * 更新客户信息
     *
     * @param cstmMsg 接收到的客户信息
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0010(CstmMsg cstmMsg) {
        LinkedHashMap<String, Object> jy0010Map;

        jy0010Map = new LinkedHashMap<String, Object>();

        // This reads CstmMsg fields directly, so a null cstmMsg throws NullPointerException here.
        // Only these eleven fields are sent, in this order.
        jy0010Map.put("cstmNo", cstmMsg.cstmNo);
        jy0010Map.put("userSex", cstmMsg.userSex);
        jy0010Map.put("email", cstmMsg.email);
        jy0010Map.put("provCode", cstmMsg.provCode);
        jy0010Map.put("cityCode", cstmMsg.cityCode);
        jy0010Map.put("countCode", cstmMsg.countCode);
        jy0010Map.put("detailAddress", cstmMsg.detailAddress);
        jy0010Map.put("postCode", cstmMsg.postCode);
        jy0010Map.put("brchMobNum", cstmMsg.brchMobNum);
        jy0010Map.put("sinceBrchNo", cstmMsg.sinceBrchNo);
        jy0010Map.put("saleBrchNo", cstmMsg.saleBrchNo);

        return jy0010Map;
    }

    /**
     * 客户收货地址信息列表查询
     *
     * @param cstmNo           客户号
     * @param isDefaultAddress 是否默认地址
     * @param pageCode         分页编号
     * @param pageNum          总页数
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0011(String cstmNo, String isDefaultAddress,
                                                              String pageCode, String pageNum) {
        LinkedHashMap<String, Object> jy0011Map;

        jy0011Map = new LinkedHashMap<String, Object>();

        // All four keys are always put, so filters the caller leaves out arrive as null values.
        jy0011Map.put("cstmNo", cstmNo);
        jy0011Map.put("isDefaultAddress", isDefaultAddress);
        jy0011Map.put("pageCode", pageCode);
        jy0011Map.put("pageNum", pageNum);

        return jy0011Map;
    }

    /**
     * 增加收货地址
     *
     * @param recieverAddress 接受到的收货地址信息类
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0012(RecieverAddress recieverAddress) {
        LinkedHashMap<String, Object> jy0012Map;
        // The address body is the map built by getRecieverAddressMap; no keys are added or changed
        // here.
        jy0012Map = recieverAddress.getRecieverAddressMap();
        return jy0012Map;
    }

    /**
     * 删除收货地址记录
     *
     * @param cstmNo    客户号
     * @param addressID 收货地址ID
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0013(String cstmNo, String addressID) {
        LinkedHashMap<String, Object> jy0013Map;
        jy0013Map = new LinkedHashMap<String, Object>();
        jy0013Map.put("cstmNo", cstmNo);
        jy0013Map.put("addressID", addressID);
        return jy0013Map;
    }

    /**
     * 查询订单数、收藏数、购物车数
     *
     * @param cstmNo    客户号
     * @param recordNum 总记录数
     * @param infoType  要查询的信息类型（0 订单;1 收藏 ;2购物车）
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0014(String cstmNo, String recordNum, String infoType) {
        LinkedHashMap<String, Object> jy0014Map;
        jy0014Map = new LinkedHashMap<String, Object>();
        jy0014Map.put("cstmNo", cstmNo);
        jy0014Map.put("recordNum", recordNum);
        jy0014Map.put("infoType", infoType);
        // Putting recordNum a second time replaces it with the same value and keeps its first
        // position. The body still has one recordNum, placed second.
        jy0014Map.put("recordNum", recordNum);
        return jy0014Map;
    }

    /**
     * 查询客户标签信息
     *
     * @param cstmNo       客户号
     * @param sortFieldID  排序信息字段（	1倒序0升序）
     * @param pageCode     分页编号
     * @param pageNum      总页数
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0056(String cstmNo, String sortFieldID,
                                                              String pageCode, String pageNum) {
        LinkedHashMap<String, Object> jy0056Map;
        jy0056Map = new LinkedHashMap<String, Object>();
        jy0056Map.put("cstmNo", cstmNo);
        jy0056Map.put("sortFieldID", sortFieldID);
        jy0056Map.put("pageCode", pageCode);
        jy0056Map.put("pageNum", pageNum);
        return jy0056Map;
    }

    /**
     * 根据客户号查询随机的4个标签
     *
     * @param cstmNo       客户号
     * @return 返回请求包数组
     */
    public static LinkedHashMap<String, Object> requestJY0015(String cstmNo) {
        LinkedHashMap<String, Object> jy0015Map;
        jy0015Map = new LinkedHashMap<String, Object>();
        // The body is only cstmNo; nothing in this request sets how many tags come back.
        jy0015Map.put("cstmNo", cstmNo);
        return jy0015Map;
    }

    /**
     * 查询客户购物车商品信息列表
     *
     * @param cstmNo   客户号
     * @param busiNo   业务流水号
     * @param pageCode
     * @param pageNum
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0016(String cstmNo, String busiNo, String pageCode, String pageNum) {
        LinkedHashMap<String, Object> jy0016Map;
        jy0016Map = new LinkedHashMap<String, Object>();
        // The cart list query pages with pageCode and pageNum, unlike JY0017, which targets one
        // merchID.
        jy0016Map.put("cstmNo", cstmNo);
        jy0016Map.put("busiNo", busiNo);
        jy0016Map.put("pageCode", pageCode);
        jy0016Map.put("pageNum", pageNum);
        return jy0016Map;
    }

    /**
     * 查询客户购物车商品详细信息
     *
     * @param cstmNo 客户号
     * @param busiNo 业务流水号
     * @param merchID 商品编号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0017(String cstmNo, String busiNo, String merchID) {
        LinkedHashMap<String, Object> jy0017Map;
        jy0017Map = new LinkedHashMap<String, Object>();
        // JY0017 and JY0018 build identical bodies from cstmNo, busiNo and merchID.
        jy0017Map.put("cstmNo", cstmNo);
        jy0017Map.put("busiNo", busiNo);
        jy0017Map.put("merchID", merchID);
        return jy0017Map;
    }

    /**
     * 查询客户收藏商品信息列表
     *
     * @param cstmNo 客户号
     * @param busiNo 业务流水号
     * @param merchID 商品编号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0018(String cstmNo, String busiNo, String merchID) {
        LinkedHashMap<String, Object> jy0018Map;
        jy0018Map = new LinkedHashMap<String, Object>();
        jy0018Map.put("cstmNo", cstmNo);
        jy0018Map.put("busiNo", busiNo);
        jy0018Map.put("merchID", merchID);
        return jy0018Map;
    }

    /**
     * 查询客户常用自提点信息列表
     *
     * @param cstmNo 客户号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0019(String cstmNo) {
        LinkedHashMap<String, Object> jy0019Map;
        jy0019Map = new LinkedHashMap<String, Object>();
        jy0019Map.put("cstmNo", cstmNo);
        return jy0019Map;
    }

    /**
     * 删除客户收藏商品
     *
     * @param cstmNo 客户号
     * @return
     */
    public static LinkedHashMap<String, Object> requestJY0020(String cstmNo, String merchID) {
        LinkedHashMap<String, Object> jy0020Map;
        jy0020Map = new LinkedHashMap<String, Object>();
        // Deleting a favourite sends one merchID at a time; there is no list form here.
        jy0020Map.put("cstmNo", cstmNo);
        jy0020Map.put("merchID", merchID);
        return jy0020Map;
    }
}
