/*
 * Paged payload for a category and a clist id, with a position held as longitude and latitude
 * strings; the page counter can be set, incremented or reset to zero between requests.
 */
package com.solrovel.networkpackage;

import android.location.Location;

public class GetShopUnderCatData extends BaseData {
	int cat_id;
	int clist_id;
	private String longitude;
	private String latitude;

	private int page;

	public GetShopUnderCatData(int cat_id, int clist_id, String longitude, String latitude, int page) {
		super();
		this.cat_id = cat_id;
		this.clist_id = clist_id;
		this.longitude = longitude;
		this.latitude = latitude;
		this.page = page;
	}

	/**
	 * Parses both strings on each call, so null or non-numeric values throw.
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
