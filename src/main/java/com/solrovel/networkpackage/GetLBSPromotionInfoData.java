/*
 * Payload naming a promotion and a category, together with a position given as longitude and
 * latitude strings, timestamped at construction.
 */
package com.solrovel.networkpackage;

public class GetLBSPromotionInfoData extends BaseData {
	int promotion_id;
	int cat_id;
	String longitude;
	String latitude;

	public GetLBSPromotionInfoData(int promotion_id, int cat_id, String longitude, String latitude) {
		super();
		this.promotion_id = promotion_id;
		this.cat_id = cat_id;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
