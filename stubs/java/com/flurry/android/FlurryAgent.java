/*
 * Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent (not served), an analytics service.
 * Nothing is sent: sessions are counted and logged events are kept in EVENTS, as the Google Analytics
 * stand-in keeps its hits.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static final List<String> EVENTS = new ArrayList<String>();
    private static int openSessions;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        EVENTS.add(eventId + " " + new HashMap<String, String>(parameters));
    }
}
