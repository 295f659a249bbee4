/*
 * Keeps a device identifier and a first-launch flag in default SharedPreferences. getUuid reads
 * the stored identifier once per process, falls back to the Android ID when none is stored and
 * saves it, then serves a static cache that setUuid also refreshes.
 */
package com.talvaro.helper;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class DeviceIdentity {
    private static String deviceUuid;

    public static void setFirstTimeOpenApp(Context context, boolean firstTime) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("TalvaRo_FirstTimeOpenApp", firstTime)
                .commit();
    }

    public static boolean isFirstTimeOpenApp(Context context) {
        // Reads false until setFirstTimeOpenApp(true) has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("TalvaRo_FirstTimeOpenApp", false);
    }

    public static String getUuid(Context context) {
        if (deviceUuid == null) {
            deviceUuid = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("TalvaRo_UUID", "");

            // An empty stored value counts as missing, as on first run when the default "" comes
            // back, and is replaced by the Android ID.
            if (deviceUuid == null || deviceUuid.isEmpty()) {
                // If no UUID is stored, use the Android ID instead
                deviceUuid = getAndroidId(context);
                setUuid(context, deviceUuid);
            }
        }
        return deviceUuid;
    }

    public static void setUuid(Context context, String s) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("TalvaRo_UUID", s)
                .commit();

        deviceUuid = s;
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
