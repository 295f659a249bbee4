/*
 * Activity base that builds a custom action bar from action_bar_layout and gives subclasses
 * shortcuts to the shared singletons for region, preferences, remote config, language, user
 * session and location. onCreate sets the action bar up only when isMemoryPreserved holds. The
 * hide, title and listener helpers then look up views by id inside that custom view.
 * restartApplication starts a fresh task at SplashActivity.
 */
package com.talvaro;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaro.api.model.AppConfig;
import com.talvaro.api.model.Member;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.LocationTracker;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.UserSession;
import com.talvaro.main.SplashActivity;
import com.talvaro.ui.advertisement.AdCloseView;

public class CustomActionBarActivity extends BaseActivity {

    public RegionStore getRegionStore() {
        return RegionStore.getInstance(this);
    }

    public AppPreferences getAppState() {
        return AppPreferences.getInstance(this);
    }

    public AppConfig getRemoteConfig() {
        return getAppState().getRemoteConfig();
    }

    /**
     * Returns null when no remote config is stored; otherwise returns whatever the config gives
     * for the key.
     */
    public String getConfiguration(String key) {
        return (getAppState().getRemoteConfig() == null
                ? null
                : getAppState().getRemoteConfig().getConfiguration(key));
    }

    public String getLanguage() {
        return LanguageManager.getInstance(this).getLanguage();
    }

    public void setLanguage(String language) {
        LanguageManager.getInstance(this).setLanguage(language);
    }

    public UserSession getUserManager() {
        return UserSession.getInstance(this);
    }

    public Member getUserProfile() {
        return getUserManager().getUser();
    }

    public boolean isLoggedIn() {
        return getUserManager().isLoggedIn();
    }

    public Location getLocation() {
        return LocationTracker.getInstance(this).getCurrentLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped for screens other than SplashActivity when the preferences record no login, so
        // those screens get no custom action bar.
        if (isMemoryPreserved()) {
            setupActionBar();

        }
    }

    protected void setupActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {

            // Later helpers find their views through actionBar.getCustomView(), so this view has
            // to stay set as the custom view.
            View v = View.inflate(this, R.layout.action_bar_layout, null);
            actionBar.setCustomView(v);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            LinearLayout back = (LinearLayout) v.findViewById(R.id.action_bar_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    navigateBack();
                }
            });

            //set color theme
            View bg = v.findViewById(R.id.action_bar_bg);
            // The config value is hex without a leading hash; for example, FF8800 becomes #FF8800
            // for parseColor. Without the key, the default action bar color resource is used.
            if (getConfiguration("menu_theme") != null)
                bg.setBackgroundColor(Color.parseColor("#" + getConfiguration("menu_theme")));
            else
                bg.setBackgroundColor(getResources().getColor(R.color.action_bar_default));
        }
    }

    /**
     * Calls BaseActivity.onBackPressed directly, so the back analytics event is still sent but any
     * subclass override of onBackPressed is bypassed.
     */
    private void navigateBack() {
        super.onBackPressed();
    }

    protected void hideBackButton() {
        ActionBar actionBar = getActionBar();
        View back;

        // The view is assigned inside the condition, so it is hidden only when both the action bar
        // and a view with that id exist.
        if (actionBar != null && (back = actionBar.getCustomView().findViewById(R.id.action_bar_back)) != null)
            back.setVisibility(View.GONE);
    }

    protected void hideSaveButton() {
        ActionBar actionBar = getActionBar();
        View save;

        if (actionBar != null && (save = actionBar.getCustomView().findViewById(R.id.action_bar_update_personal_info_save)) != null)
            save.setVisibility(View.GONE);
    }

    protected void hideEditButton() {
        ActionBar actionBar = getActionBar();
        View edit;

        if (actionBar != null && (edit = actionBar.getCustomView().findViewById(R.id.action_bar_update_personal_info_edit)) != null)
            edit.setVisibility(View.GONE);
    }

    protected void setActionBarTitle(String title) {

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(title);
        }
    }

    /**
     * Makes the button with the given id visible before attaching the listener; an id that is not
     * in the custom view is ignored.
     */
    protected void setActionBarButtonListener(int resourceId, View.OnClickListener listener) {

        ActionBar actionBar = getActionBar();
        View button;

        if (actionBar != null && (button = actionBar.getCustomView().findViewById(resourceId)) != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }

    /**
     * Returns null when there is no action bar; otherwise returns the ad close view from the
     * custom layout.
     */
    public AdCloseView getAdCloseView() {
        ActionBar actionBar = getActionBar();
        return (actionBar == null)
                ? null
                : (AdCloseView) actionBar.getCustomView().findViewById(R.id.action_bar_adclose);
    }

    /**
     * True for SplashActivity itself, or when AppPreferences records a logged-in user.
     */
    protected boolean isMemoryPreserved() {
        logEvent("Check If Memory is preserved.");

        return (this instanceof SplashActivity ||
                AppPreferences.getInstance(this).isLoggedIn());
    }

    protected void restartApplication() {
        logEvent("Restart Application.");

        Intent intent = new Intent(this, SplashActivity.class);
        // These flags clear the existing task so that SplashActivity starts as its only activity,
        // and finish then ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }
}
