/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.Marker (not served):
 * a marker on the stand-in map; a change of image or info window redraws the map.
 */
package com.google.android.gms.maps.model;

public class Marker {

    /** Told when the marker changes; the stand-in GoogleMap redraws its view. */
    public interface Owner {
        void markerChanged(Marker marker, boolean showInfoWindow);
    }

    public final LatLng position;
    public BitmapDescriptor icon;
    private final Owner owner;

    public Marker(MarkerOptions options, Owner owner) {
        this.position = options.position;
        this.icon = options.icon;
        this.owner = owner;
    }

    public int getIconRes() {
        return icon == null ? 0 : icon.resId;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.markerChanged(this, false);
    }

    public void showInfoWindow() {
        owner.markerChanged(this, true);
    }
}
