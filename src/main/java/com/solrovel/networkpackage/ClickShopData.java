/*
 * Payload recording a user id, shop id and category id, timestamped at construction by BaseData.
 */
package com.solrovel.networkpackage;

public class ClickShopData extends BaseData {
	int user_id;
	int shop_id;
	int cat_id;

	public ClickShopData(int userID, int shopID, int catID) {
		super();
		user_id = userID;
		shop_id = shopID;
		cat_id = catID;
	}
}
