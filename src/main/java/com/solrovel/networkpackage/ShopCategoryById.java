/*
 * Payload holding a shop category id string, timestamped at construction.
 */
package com.solrovel.networkpackage;

public class ShopCategoryById extends BaseData {
	String shopCategoryId;

	public ShopCategoryById(String shopCategoryId) {
		super();
		this.shopCategoryId = shopCategoryId;
	}
}
