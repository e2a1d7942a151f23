package com.ixradex.stampstore.request;

/**
 * Each field's value equals its name. JYCommonRequest puts them in RequestParameter.strFormName as
 * the transaction code.
 */
public class TranNumber {

	/**
	 * These fields are not final, so they are not compile-time constants and cannot serve as
	 * switch case labels.
	 */
	public static String JY0001="JY0001"; 	//登录
	public static String JY0002="JY0002";	//提交个人信息
	public static String JY0003="JY0003";	//Vip再处理确认/取消
	public static String JY0004="JY0004";	//查看积分
	public static String JY0005="JY0005";	//积分抽奖
	public static String JY0006="JY0006";	//集约化首页-查询类别
	public static String JY0007="JY0007";	//集约化首页-商品查询类
	public static String JY0008="JY0008";	//集约化首页-商品类
	public static String JY0009="JY0009";	//集约化首页-优惠券类
	public static String JY0010="JY0010";	//积分兑换-历史商品
	public static String JY0011="JY0011";	//积分兑换-兑换商品
	public static String JY0012="JY0012";	//交易规则
	public static String JY0013="JY0013";	//积分商品条款
	public static String JY0014="JY0014";	//实物商品条款
	/**
	 * JY0056 sits among the other terms codes, out of numeric order, so the order of this list
	 * carries no meaning.
	 */
	public static String JY0056="JY0056";	//邮票商品条款
	public static String JY0015="JY0015";	//抽奖记录
	public static String JY0016="JY0016";	//抽奖条件查看
	public static String JY0017="JY0017";	//抽奖
	public static String JY0018="JY0018";	//取消登录||退出登录
	public static String JY0019="JY0019";	//登录查询商品查询
	public static String JY0020="JY0020";	//抵扣订单处理
	public static String JY0021="JY0021";	//商品领券订单处理
	public static String JY0022="JY0022";	//查询券状态
	public static String JY0023="JY0023";	//结算无订单处理
	public static String JY0024="JY0024";	//邮票管理页
	public static String JY0025="JY0025";	//邮票详情页
	public static String JY0026="JY0026";	//邮票上下架
	public static String JY0027="JY0027";	//邮票详情-看了又看
	public static String JY0028="JY0028";	//结算页-订单信息页
	public static String JY0029="JY0029";	//创建订单
	public static String JY0030="JY0030";	//申请退款
	public static String JY0031="JY0031";	//查看物流信息
	public static String JY0032="JY0032";	//查询购物车
	public static String JY0033="JY0033";	//删除购物车记录
	public static String JY0034="JY0034";	//购物车编辑
	public static String JY0035="JY0035";	//购物车结算
	public static String JY0036="JY0036";	//更改商品购买数量
	public static String JY0037="JY0037";	//勾选商品
	public static String JY0038="JY0038";	//全选商品
	public static String JY0039="JY0039";	//生成订单
	public static String JY0040="JY0040";	//合单结算
	public static String JY0041="JY0041";	//拆单结算
	public static String JY0042="JY0042";	//查询地址
	public static String JY0043="JY0043";	//保存地址
	public static String JY0044="JY0044";	//默认地址
	public static String JY0045="JY0045";	//取消订单
	public static String JY0046="JY0046";	//催单管理
	public static String JY0047="JY0047";	//搜索关键字
	public static String JY0048="JY0048";	//搜索关键字-查询订单状态
	public static String JY0049="JY0049";	//搜索关键字-查询物流信息
	public static String JY0050="JY0050";	//搜索关键字-删除订单
	public static String JY0051="JY0051";	//搜索关键字-申请退款
	public static String JY0052="JY0052";	//搜索关键字-确认收货
	public static String JY0053="JY0053";	//搜索关键字-去评价
	public static String JY0054="JY0054";	//搜索关键字-提醒发货
	public static String JY0055="JY0055";	//搜索关键字-取消订单
	/**
	 * JY0056 is listed above, which is why the sequence jumps from JY0055 to JY0057 here.
	 */
	public static String JY0057="JY0057";	//查询会员类优惠券信息
	public static String JY0058="JY0058";	//急速领券查询会员等级
	public static String JY0059="JY0059";	//检测兑换码是否使用配置 
	public static String JY0060="JY0060";	//实名认证
	/**
	 * JY0061 carries the same description as JY0042, but they are separate codes; choose by the
	 * code, not by the comment.
	 */
	public static String JY0061="JY0061";	//查询地址
	public static String JY0062="JY0062";	//更新收货地址
	public static String JY0063="JY0063";	//获取发货方式
	public static String JY0064="JY0064";    //APP 大厅
}
