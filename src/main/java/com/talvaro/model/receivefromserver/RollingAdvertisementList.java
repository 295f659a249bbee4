/*
 * Holds a single rolling advertisement: image, pop-up image, credit, display order, active flag
 * and dates, plus an impression flag the constructor always sets to false.
 */
package com.talvaro.model.receivefromserver;

public class RollingAdvertisementList {
	public int rollingAdvertisementId;
	public String image;
	public int credit;
	/**
	 * Copied as given; nothing here sorts entries by it or checks for duplicate orders.
	 */
	public int advertisementOrder;
	public boolean isActive;
	public String publishAt;
	public String endAt;
	public String createdAt;
	public String popUpImage;
	public boolean impressionShown;
	
	public RollingAdvertisementList (int rollingAdvertisementId, String image, int credit, int advertisementOrder, boolean isActive, String publishAt, String endAt, String createdAt, String popUpImage) { 
		this.rollingAdvertisementId = rollingAdvertisementId;
		this.image = image;
		this.credit = credit;
		this.advertisementOrder = advertisementOrder;
		this.isActive = isActive;
		this.publishAt = publishAt;
		this.endAt = endAt;
		this.createdAt = createdAt;
		this.popUpImage = popUpImage;
        this.impressionShown = false;
	}
}
