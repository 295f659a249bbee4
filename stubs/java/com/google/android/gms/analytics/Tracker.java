/*
 * Stand-in for Google Analytics for Android's com.google.android.gms.analytics.Tracker (not
 * served): records every hit it is sent in SENT_HITS and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /**
     * Every hit sent by any tracker, oldest first: the hit's parameters over the values set on the
     * tracker ("&tid" tracking id, "&cd" screen name, "&uid", ...).
     */
    public static final List<Map<String, String>> SENT_HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    // Nothing is collected or reported, so these settings have nothing to switch.
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        hit.putAll(params);
        SENT_HITS.add(hit);
    }
}
