/*
 * Share log payload holding media, social network id, shop title, shop id and category, all as
 * strings, timestamped at construction by BaseData.
 */
package com.solrovel.networkpackage;

public class SocialNetworkShareLog extends BaseData {
	String media;
	String social_network_id;
	String shop_title;
	String shop_id;
	String category;

	public SocialNetworkShareLog(String media, String social_network_id, String shop_title, String shop_id,
			String category) {
		super();
		this.media = media;
		this.social_network_id = social_network_id;
		this.shop_title = shop_title;
		this.shop_id = shop_id;
		this.category = category;
	}
}
