/*
 * Paged shop search payload with keyword, category, region, price range and position strings, plus
 * a fixed-size clist_ids array whose slots start at -1 until setCat fills them.
 */
package com.solrovel.networkpackage;

import android.location.Location;

public class SearchShopData extends BaseData {
	String keyword;
	int cat_id;
	int region;
	int clist_ids[];
	int priceLowerRange;
	int priceUpperRange;

	private String longitude;
	private String latitude;

	private int page;

	public SearchShopData(String keyword, int cat_id, int region, int priceLowerRange, int priceUpperRange,
			String longitude, String latitude, int page, int count) {
		super();
		this.keyword = keyword;
		this.cat_id = cat_id;
		this.region = region;
		this.priceLowerRange = priceLowerRange;
		this.priceUpperRange = priceUpperRange;
		this.longitude = longitude;
		this.latitude = latitude;
		this.page = page;
		// The array size is fixed here by count, and a negative count throws.
		clist_ids = new int[count];

		for (int i = 0; i < count; i++) {
			clist_ids[i] = -1;
		}
	}

	public Location getLocation() {
		Location loc = new Location("");
		loc.setLatitude(Double.valueOf(latitude));
		loc.setLongitude(Double.valueOf(longitude));
		return loc;
	}

	/**
	 * index is 1-based: setCat(7, 1) writes clist_ids[0], while index 0 or an index above count
	 * throws.
	 */
	public void setCat(int clistID, int index) {
		this.clist_ids[index - 1] = clistID;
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
