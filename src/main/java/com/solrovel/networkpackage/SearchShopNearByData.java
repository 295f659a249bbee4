/*
 * Paged nearby-search payload holding a position as longitude and latitude strings and a page
 * counter that can be set, incremented or reset to zero.
 */
package com.solrovel.networkpackage;

import android.location.Location;

public class SearchShopNearByData extends BaseData {
	private String longitude;
	private String latitude;

	private int page;

	public SearchShopNearByData(String longitude, String latitude, int page) {
		super();
		this.longitude = longitude;
		this.latitude = latitude;
		this.page = page;
	}

	/**
	 * Builds a Location by parsing both strings, so null or non-numeric values throw.
	 */
	public Location getLocation() {
		Location loc = new Location("");
		loc.setLatitude(Double.valueOf(latitude));
		loc.setLongitude(Double.valueOf(longitude));
		return loc;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void nextPage() {
		this.page = this.page + 1;
	}

	public void resetPage() {
		this.page = 0;
	}

	public int getPage() {
		return page;
	}
}
