package com.talvaro.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app language as the code sent to the server: "EN", "ZH-TW" or "ZH-CN". A language set with
 * setLanguage is kept in default shared preferences; until then the system locale decides.
 */
public class LanguageManager {
    private static LanguageManager instance;
    private Context context;

    public static LanguageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageManager(context);
        }
        return instance;
    }

    private LanguageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getLanguage() {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("TalvaRo_language", "");
        if (!language.equals("")) {
            return language;
        }
        // Chinese of mainland China and Singapore is simplified, other Chinese traditional; any
        // other language is English.
        Locale locale = Locale.getDefault();
        if (!locale.getLanguage().equals("zh")) {
            return "EN";
        }
        return locale.getCountry().equals("CN") || locale.getCountry().equals("SG") ? "ZH-CN" : "ZH-TW";
    }

    public void setLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TalvaRo_language", language).commit();
        applyCurrentLanguage();
    }

    // Puts the locale of getLanguage() into the app's resource configuration and as default.
    public void applyCurrentLanguage() {
        String language = getLanguage();
        Locale locale = language.equals("ZH-TW") ? Locale.TRADITIONAL_CHINESE
                : language.equals("ZH-CN") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
