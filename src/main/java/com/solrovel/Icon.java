/*
 * Groups an icon_id with six int values: icon, marker and smarker, each with a matching _select
 * value. The constructor sets all seven fields, and every field stays public and mutable.
 */
package com.solrovel;

public class Icon {

    public int icon_id;
    public int icon_select;
    public int icon;
    public int marker_select;
    public int marker;
    public int smarker_select;
    public int smarker;

    public Icon(int icon_id, int icon_select, int icon, int marker_select, int marker, int smarker_select, int smarker) {
        this.icon_id = icon_id;
        this.icon_select = icon_select;
        this.icon = icon;
        this.marker_select = marker_select;
        this.marker = marker;
        this.smarker_select = smarker_select;
        this.smarker = smarker;
    }

}
