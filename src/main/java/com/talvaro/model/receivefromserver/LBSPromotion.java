/*
 * Holds one promotion tied to a branch and a position, with distance, descriptions, images and
 * dates copied from the constructor. colorCode is not a constructor argument and always starts at
 * 0.
 */
package com.talvaro.model.receivefromserver;

public class LBSPromotion {
	public String publishedAt;
	public int promotionId;
	public double distance;
	public String shortDescription;
	public int branchId;
	public String createdAt;
	public String longDescription;
	public boolean active;
	public String image;
	public double longitude;
	public double latitude;
	public String endAt;
	public String banner;
	public int colorCode;
	
	/**
	 * Takes longitude before latitude, the reverse of the field order above, so a call that passes
	 * latitude first swaps the coordinates without any error.
	 */
	public LBSPromotion(String publishedAt, int promotionId, double distance, String shortDescription, int branchId,
            String createdAt, String longDescription, boolean active, String image, double longitude, double latitude,
            String endAt, String banner) {
		this.publishedAt = publishedAt;
		this.promotionId = promotionId;
		this.distance = distance;
		this.shortDescription = shortDescription;
		this.branchId = branchId;
		this.createdAt = createdAt;
		this.longDescription = longDescription;
		this.active = active;
		this.image = image;
		this.longitude = longitude;
		this.latitude = latitude;
		this.endAt = endAt;
		this.banner = banner;
		this.colorCode = 0;
	}
}
