/*
 * Shop and category id pair, stored in GetFavouriteListData's list.
 */
package com.solrovel.networkpackage;

public class ShopData {
	int shop_id;
	int cat_id;

	ShopData(int shop_id, int cat_id) {
		this.shop_id = shop_id;
		this.cat_id = cat_id;
	}
}
