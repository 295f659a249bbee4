/*
 * Three public fields with no constructor: the id is a String, the rate an int.
 */
package com.talvaro.model.receivefromserver;

public class TourPromotionBanner {
	public String tourPromotionId;
	public String title;
	public int rate;
}
