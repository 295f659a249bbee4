/*
 * Pairs a shop id with cat_id_0 as a stored favourite; both constructors leave the shop reference
 * null.
 */
package com.solrovel;

public class Favourite {
    public int cat_id_0;
    public int shop_id;

    public Shop shop;

    public Favourite() {
        shop = null;
    }

    public Favourite(int shop_id, int cat_id_0) {
        this.shop_id = shop_id;
        this.cat_id_0 = cat_id_0;
        shop = null;
    }
}
