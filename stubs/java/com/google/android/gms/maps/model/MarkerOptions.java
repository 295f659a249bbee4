/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.MarkerOptions (not
 * served): where a new marker stands and its image.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
