package com.talvaro.helper;

import android.content.Context;

/**
 * Device-level values for the advertisement screens; the language is LanguageManager's.
 */
public class DeviceInfoProvider {
    private static DeviceInfoProvider instance;
    private Context context;

    public static DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoProvider(context);
        }
        return instance;
    }

    private DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getLanguage() {
        return LanguageManager.getInstance(context).getLanguage();
    }
}
