/*
 * Shop record built from an id, a sponsor flag, a thumbnail and coordinates. The per-language
 * arrays and the per-level cat_ids array are each allocated with three slots for callers to fill.
 * share_restaurant_image, share_shop_image and jsonStr stay null until set.
 */
package com.solrovel;

public class Shop {

    public int shop_id;
    public boolean is_sponsor;
    public String thumbnail;
    public float longitude;
    public float latitude;


    public String[] name;
    public String[] address;
    public int[] cat_ids;

    public String[] openHour;
    public String[] info;
    public String banner;
    public String phoneNumber;

    public String priceRange;
    public String[] share_description;
    public String share_restaurant_image;
    public String share_shop_image;

    /**
     * Holds whatever raw string was passed to setJsonStr.
     */
    public String jsonStr;

    public Shop(int shop_id, boolean is_sponsor, String thumbnail, float longitude, float latitude) {
        this.shop_id = shop_id;
        this.is_sponsor = is_sponsor;
        this.thumbnail = thumbnail;
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = new String[3];
        this.address = new String[3];
        this.cat_ids = new int[3];
        this.openHour = new String[3];
        this.info = new String[3];
        this.banner = null;
        this.phoneNumber = null;
        this.priceRange = null;
        this.share_description = new String[3];
    }

    /**
     * level indexes the three-slot cat_ids, so only levels 0 to 2 fit; a higher level throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCat(int cat, int level) {
        this.cat_ids[level] = cat;
    }

    public void setJsonStr(String raw){
        jsonStr = raw;
    }
}
