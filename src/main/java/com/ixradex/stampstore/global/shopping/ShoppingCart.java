/*
 * Plain holder for one shopping-cart line: every field, counts and prices included, is a public
 * String that starts empty.
 */
package com.ixradex.stampstore.global.shopping;

public class ShoppingCart {
	public String brchNo="";
	public String busiNo="";
	public String buyNum="";
	public String buyPrice="";
	public String gmtCreate="";
	public String gmtModify="";
	public String limitBuy="";
	public String merchID="";
	public String merchName="";
	public String merchPicID="";
	public String merchPicUrl="";
	public String normsType="";
	public String shoppingCartID="";
}
