/*
 * A Category that adds small and large thumbnail strings, a landingOrder kept separate from the
 * inherited order, and an icon int.
 */
package com.solrovel;

public class LandingCategory extends Category {

    public String small_thumbnail;
    public String large_thumbnail;

    public int landingOrder;
    public int icon;
    public LandingCategory(int cat_id, String name_en, String name_chi, String name_cn, int level, int parent_id, int order,
                           String small_thumbnail, String large_thumbnail, int landingOrder, int icon) {
        // The parent constructor fills the three-language names and starts an empty child list.
        super(cat_id, name_en, name_chi, name_cn, level, parent_id, order);
        this.small_thumbnail = small_thumbnail;
        this.large_thumbnail = large_thumbnail;
        this.landingOrder = landingOrder;
        this.icon = icon;
    }

}
