/*
 * Holds one shopping cart line as public text fields, numbers and flags included, and can blank
 * them all in one call.
 */
package com.ixradex.stampstore.model;

public class ShoppingCart {
	
	public String recordNum;										// 记录数
	public String prepNumber;										// 货单号
	public String shoppingCartID;									// 购物行车号
	public String busiNo;											// 任务号
	public String merchID;											// 商品id
	public String merchPicID;										// 商品图片id
	public String merchName;										// 商品名称
	public String brchNo;											// 网点编码
	public String normsType;										// 规格型号
	/**
	 * The price is kept as text, so any arithmetic on it needs a parse first.
	 */
	public String buyPrice;										// 商品价格
	public String buyNum;											// 商品数量
	public String limitBuy;											// 限制购买数量
	public String gmtCreate;										// 创建时间
	public String gmtModify;										// 修改时间
	public String isNeedAutonymCheck;								// 是否实名认证
	public String isNeedMobileCheck;								// 是否手机验证
	public String isCanPost;										// 是否邮寄
	public String isCurAccount;										// 是否活期帐户
	
	/**
	 * Sets every field to an empty string, not null, so code that reads a field after a reset gets
	 * empty text instead of null; the same object stays in use.
	 */
	public void clearShoppingCart(){
		recordNum = "";										
		prepNumber = "";									
		shoppingCartID = "";								
		busiNo = "";										
		merchID = "";										
		merchPicID = "";									
		merchName = "";									
		brchNo = "";										
		normsType = "";									
		buyPrice = "";										
		buyNum = "";											
		limitBuy = "";										
		gmtCreate = "";										
		gmtModify = "";									
		isNeedAutonymCheck = "";							
		isNeedMobileCheck = "";							
		isCanPost = "";										
		isCurAccount = "";
	}

}
