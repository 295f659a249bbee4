/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.CameraUpdate (not served):
 * a new centre, a new zoom level, or both.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
