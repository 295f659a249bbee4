/*
 * Shop position data for a map: the shop and category ids, marker image strings for the normal and
 * selected states, and float coordinates.
 */
package com.solrovel;

public class MapShop {

    public int shop_id;
    public int cat_id;
    public String markerImg;
    public String selectedMarkerImg;
    public float longitude;
    public float latitude;

    /**
     * Takes longitude before latitude.
     */
    public MapShop(int shop_id, int cat_id, String markerImg, String selectedMarkerImg, float longitude, float latitude) {
        this.shop_id = shop_id;
        this.cat_id = cat_id;
        this.markerImg = markerImg;
        this.selectedMarkerImg = selectedMarkerImg;
        this.longitude = longitude;
        this.latitude = latitude;
    }

}
