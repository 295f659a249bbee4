/*
 * Holds one advertisement record plus two fields set only in the constructor: a random number from
 * 0 to 9 and an impression flag that starts false.
 */
package com.talvaro.model.receivefromserver;

import java.util.Random;

public class BranchAdvertisement {
	public int advertisementId;
	public String banner;
	public String image;
	public int credit;
	public String link;
	public boolean isActive;
	public String publishAt;
	public String endAt;
	public String createdAt;
	public String advertisementTitle;
    public int randomPlaceHolderNum;
    /**
     * Starts false, and nothing here sets it true, so code that tracks a shown impression must
     * flip it itself.
     */
    public boolean impressionShown;
	
	public BranchAdvertisement (int advertisementId, String banner, String image, int credit, String link, boolean isActive
									, String publishAt, String endAt, String createdAt, String advertisementTitle) {
		this.advertisementId = advertisementId;
		this.banner = banner;
		this.image = image;
		this.credit = credit;
		this.link = link;
		this.isActive = isActive;
		this.publishAt = publishAt;
		this.endAt = endAt;
		this.createdAt = createdAt;
		this.advertisementTitle = advertisementTitle;
        this.randomPlaceHolderNum = new Random().nextInt(10);
        this.impressionShown = false;
	}
}
