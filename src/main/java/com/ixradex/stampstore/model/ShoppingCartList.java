/*
 * Holds a list of cart lines together with a separate count, listNum, which three of its clearing
 * methods reset to zero.
 */
package com.ixradex.stampstore.model;

import java.util.ArrayList;

public class ShoppingCartList {
	
	public ArrayList<ShoppingCart> shoppingCarts;						// 购物车集合
	public int listNum;													// 集合总数

	// 重置购物车明细
	public void resetShoppingCart() {
		// Leaves listNum unchanged, unlike the methods below.
		if (shoppingCarts != null) {
			shoppingCarts.clear();
		}
	}
	
	// 清除行车集合
	public void clearShoppingCartList() {
		// When the list is null nothing happens, listNum included.
		if (shoppingCarts != null) {
			shoppingCarts.clear();
			listNum = 0;
		}
	}
	
	public void delShoppingCart() {
		if (shoppingCarts != null) {
			shoppingCarts.clear();
			listNum = 0;
		}
	}
	
	public void delAccountShoppingCart() {
		if (shoppingCarts != null) {
			shoppingCarts.clear();
			listNum = 0;
		}
	}
}
