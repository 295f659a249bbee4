/*
 * Pairs a success flag with an array of TopBanner entries kept by reference.
 */
package com.talvaro.model.receivefromserver;

public class TopBanners {
	public boolean success;
	public TopBanner[] ads;
	
	public TopBanners (boolean success, TopBanner[] ads) {
		this.success = success;
		this.ads = ads;
	}
}
