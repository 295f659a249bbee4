/*
 * Singleton over default SharedPreferences that stores a region code and reads it fresh on every
 * call, returning "HK" when none is stored.
 */
package com.talvaro.helper;

import android.content.Context;
import android.preference.PreferenceManager;

public class RegionStore {
    private static RegionStore instance;
    private Context context;

    /**
     * The first Context given is kept; later ones are ignored.
     */
    public static RegionStore getInstance(Context context) {
        if (instance == null) {
            instance = new RegionStore(context);
        }
        return instance;
    }

    private RegionStore(Context context) {
        this.context = context;
    }

    public String getRegionCode() {
        return readRegionCode();
    }

    public void setRegionCode(String regionCode) {
        // commit writes to disk before returning.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("TalvaRo_region_code", regionCode)
                .commit();
    }

    private String readRegionCode() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("TalvaRo_region_code", "HK");
    }
}
