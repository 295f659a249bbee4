/*
 * Stand-in for the simple-fb library's com.sromku.simple.fb.SimpleFacebook (not served), a wrapper of
 * the Facebook sign-in/share service. The service is not had here, so this answers as a Facebook that
 * is not available: login, getProfile and publish call the listener's onFail with a reason saying so
 * (no "cancel" in it, so the callers show their Facebook error); logout has no session to end and
 * calls onLogout at once, which the callers need to go on to login.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

    private static final String NOT_AVAILABLE = "Facebook is not available in this build";

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        SimpleFacebook.configuration = configuration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public void login(OnLoginListener listener) {
        listener.onFail(NOT_AVAILABLE);
    }

    public void logout(OnLogoutListener listener) {
        listener.onLogout();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        listener.onFail(NOT_AVAILABLE);
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        listener.onFail(NOT_AVAILABLE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Facebook screen is ever started here, so no result is waited for.
    }
}
