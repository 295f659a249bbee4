/*
 * Payload that accumulates shop and category id pairs as ShopData entries; the list starts empty
 * and keeps duplicates.
 */
package com.solrovel.networkpackage;

import java.util.ArrayList;

public class GetFavouriteListData extends BaseData {
	ArrayList shops = new ArrayList();

	public void addShop(int shop_id, int cat_id) {
		shops.add(new ShopData(shop_id, cat_id));
	}

}
