/*
 * Serializable holder for an advertisement id with its banner, image and link strings, all set by
 * the constructor.
 */
package com.solrovel;

public class Advertisement implements java.io.Serializable {

    public int advertisement_id;
    public String banner;
    public String image;
    public String link;

    public Advertisement(int advertisement_id, String banner, String image, String link) {
        this.advertisement_id = advertisement_id;
        this.banner = banner;
        this.image = image;
        this.link = link;
    }

}
