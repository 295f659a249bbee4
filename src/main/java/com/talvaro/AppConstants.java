/*
 * Holds app-wide static settings: the API secret, key and app id strings, plus the accepted
 * deep-link scheme prefixes.
 */
package com.talvaro;

public class AppConstants {

    public static String apiSecret = "YOUR_API_SECRET";
    public static String apiKey = "YOUR_API_KEY";
    public static String appId = "YOUR_APP_ID";

    public static String[] deepLinkSchemes = new String[]{"talvaro:///", "talvaro://"};

}
