package com.talvaro.helper;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the device location through the network and GPS providers while at least one activity
 * has started updates. Without a fix, getCurrentLocation returns a location at latitude and
 * longitude 9999, which the screens treat as "no location".
 */
public class LocationTracker implements LocationListener {
    private static final long UPDATE_INTERVAL = 60 * 1000;
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};

    private static LocationTracker instance;

    private LocationManager locationManager;
    private Context context;
    private Set<Activity> activities = new HashSet<Activity>();
    private Location location;
    private Location infoLocation;
    private LocationInfo locationInfo;

    /** Where the current fix is, from the Geocoder; any field may be null. */
    public static class LocationInfo {
        public String regionCode;
        public String city;
        public String postalCode;
    }

    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    private LocationTracker(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Updates run from the first activity's start until the last one's stop.
    public void startLocationUpdates(Activity activity) {
        if (activities.add(activity) && activities.size() == 1) {
            try {
                for (String provider : PROVIDERS) {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
                    }
                }
            } catch (SecurityException e) {
                // no location permission: no updates
                e.printStackTrace();
            }
        }
    }

    public void stopLocationUpdates(Activity activity) {
        if (activities.remove(activity) && activities.isEmpty()) {
            locationManager.removeUpdates(this);
        }
    }

    public Location getCurrentLocation() {
        Location current = getFix();
        if (current == null) {
            current = new Location("none");
            current.setLatitude(9999);
            current.setLongitude(9999);
        }
        return current;
    }

    // Looked up again only when the fix has changed; null without a fix or an address.
    public LocationInfo getLocationInfo() {
        Location current = getFix();
        if (current != infoLocation) {
            infoLocation = current;
            locationInfo = current == null || !Geocoder.isPresent() ? null : lookUp(current);
        }
        return locationInfo;
    }

    private LocationInfo lookUp(Location current) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(current.getLatitude(), current.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            LocationInfo info = new LocationInfo();
            info.regionCode = addresses.get(0).getCountryCode();
            info.city = addresses.get(0).getLocality();
            info.postalCode = addresses.get(0).getPostalCode();
            return info;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The last update, or else the providers' last known location.
    private Location getFix() {
        if (location == null) {
            try {
                for (String provider : PROVIDERS) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
