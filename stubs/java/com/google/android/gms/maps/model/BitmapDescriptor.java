/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.BitmapDescriptor
 * (not served): the image of a marker, here a drawable resource id.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
