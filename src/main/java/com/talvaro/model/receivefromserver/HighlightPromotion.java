/*
 * Holds one highlight promotion with its images, link, order, credit and title, plus an impression
 * flag that the constructor always starts at false.
 */
package com.talvaro.model.receivefromserver;

public class HighlightPromotion {
	public int highlightPromotionId;
	public String image;
	public String popUpImage;
	/**
	 * Spelled interanlUrl here and in the constructor; any code reading this field must use that
	 * exact name.
	 */
	public String interanlUrl;
	public int displayOrder;
	public int credit;
	public String createdAt;
	public String title;
	public boolean active;
	public boolean impressionShown;
    
    public HighlightPromotion(int highlightPromotionId, String image, String popUpImage, String interanlUrl, int displayOrder, int credit, String createdAt, String title, boolean active) {
		this.highlightPromotionId = highlightPromotionId;
		this.image = image;
		this.popUpImage = popUpImage;
		this.interanlUrl = interanlUrl;
		this.displayOrder = displayOrder;
		this.credit = credit;
		this.createdAt = createdAt;
		this.title = title;
		this.active = active;
        this.impressionShown = false;
	}
    

}
