/*
 * Payload pairing a shop id with a category id, passed in as root_id.
 */
package com.solrovel.networkpackage;

public class GetShopInfoData extends BaseData {
	int shop_id;
	int cat_id;

	public GetShopInfoData(int shop_id, int root_id) {
		super();
		this.shop_id = shop_id;
		cat_id = root_id;
	}
}
