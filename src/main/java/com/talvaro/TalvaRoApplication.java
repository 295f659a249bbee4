/*
 * Application entry point that stores the application context at process start, initializes
 * analytics, and configures the Facebook helper library with its app id and requested permissions.
 * It also registers a receiver that has LanguageManager reapply its current language whenever the
 * system locale changes.
 */
package com.talvaro;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.LanguageManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

public class TalvaRoApplication extends Application {

    /**
     * Null until onCreate runs, then set once per process to the application context.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        AnalyticsTracker.getInstance(this).initialize();

        // Permissions requested through the Facebook library: email, publish actions and the
        // user's about-me field.
        Permission[] permissions = new Permission[]{
                Permission.EMAIL,
                Permission.PUBLISH_ACTION,
                Permission.USER_ABOUT_ME
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);

        // Add the action to the intent filter, so we only react on this action
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // register
        registerReceiver(localeReceiver, filter);

    }

    // The BroadcastReceiver that we register in our
    // code to receive the broadcast
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter already admits only this one, then
            // has LanguageManager reapply its current language.
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                LanguageManager.getInstance(context).applyCurrentLanguage();
            }
        }
    };
}
