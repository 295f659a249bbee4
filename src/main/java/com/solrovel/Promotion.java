/*
 * Promotion record whose constructor sets only the id and the three short descriptions. long_desc
 * starts as a three-element array of nulls, shops as an empty list, and image, banner and both
 * date strings as null until set.
 */
package com.solrovel;

import java.util.ArrayList;

public class Promotion {
    public int promotion_id;
    public String[] short_desc; //en, chi, cn
    public String[] long_desc; //en, chi, cn
    public int cat_id_0;
    public ArrayList<Shop> shops;
    public String image;
    public String banner;
    /**
     * Dates are kept as strings; nothing here parses them.
     */
    public String publish_date;
    public String end_date;

    public Promotion(int promotion_id, String short_desc_en, String short_desc_chi, String short_desc_cn) {
        this.promotion_id = promotion_id;
        this.short_desc = new String[3];
        this.short_desc[0] = short_desc_en;
        this.short_desc[1] = short_desc_chi;
        this.short_desc[2] = short_desc_cn;
        this.long_desc = new String[3];
        this.shops = new ArrayList<Shop>();
        this.image = null;
        this.banner = null;
        this.publish_date = null;
        this.end_date = null;
    }
}
