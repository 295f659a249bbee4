package com.talvaro.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvaro.BaseActivity;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.api.response.ProfileResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.MyFavouriteActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.GuestLoginActivity;
import com.talvaro.main.me.UpdatePersonalInfoActivity;

/**
 * The "me" menu, opened from the home toolbar and by page=mainmenu links: favourites, personal
 * info, language, terms and privacy, and log in or log out.
 */
public class MainMenuActivity extends CustomActionBarActivity implements TextSupplier {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }
        setContentView(R.layout.main_menu_activity);
        setActionBarTitle(getString(R.string.menu_title));

        findViewById(R.id.main_menu_favourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("menu_favourite");
                Intent intent = new Intent(MainMenuActivity.this, MyFavouriteActivity.class);
                intent.putExtra("actionBarTitle", getString(R.string.menu_favourite));
                startActivity(intent);
            }
        });
        findViewById(R.id.main_menu_personal_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("menu_personal_info");
                startActivity(new Intent(MainMenuActivity.this,
                        isLoggedIn() ? UpdatePersonalInfoActivity.class : GuestLoginActivity.class));
            }
        });
        setLanguageButton(R.id.main_menu_language_en, "EN");
        setLanguageButton(R.id.main_menu_language_tw, "ZH-TW");
        setLanguageButton(R.id.main_menu_language_cn, "ZH-CN");
        setLinkButton(R.id.main_menu_terms, R.string.register_terms_and_conditions, "app_t&c", "Terms & Conditions");
        setLinkButton(R.id.main_menu_privacy, R.string.register_privacy_policy, "app_privacy", "PPS");

        View login = findViewById(R.id.main_menu_login);
        View logout = findViewById(R.id.main_menu_logout);
        login.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        logout.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("menu_login");
                startActivity(new Intent(MainMenuActivity.this, GuestLoginActivity.class));
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("menu_logout");
                showConfirmDialog(null, getString(R.string.menu_logout_confirm), new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    private void setLanguageButton(int id, final String language) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("menu_language_" + language);
                setLanguage(language);
                // The splash screen loads the config and the menu again in the new language.
                restartApplication();
            }
        });
    }

    private void setLinkButton(int id, final int titleRes, final String configKey, final String gaScreenLog) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick(gaScreenLog);
                Intent intent = new Intent(MainMenuActivity.this, InternalLinkActivity.class);
                intent.putExtra("actionBarTitle", getString(titleRes));
                intent.putExtra("url", getConfiguration(configKey));
                intent.putExtra("gaScreenLog", gaScreenLog);
                startActivity(intent);
            }
        });
    }

    private void logout() {
        ApiClient.logout(this, getUserProfile().mid, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String data) {
                dismissProgress();
                getUserManager().clearSession();
                getAppState().setDataPlan((DataPlanResponse) null);
                getAppState().setPrimaryImageList((PrimaryImageListResponse) null);
                getAppState().setConfigResponse((ProfileResponse) null);

                Intent intent = new Intent(MainMenuActivity.this, InstructionPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String error, int errorCode) {
                dismissProgress();
                showDialog(null, error, null, false);
            }
        });
    }

    private void logClick(String label) {
        AnalyticsTracker.getInstance(this).newEvent()
                .setAction("Click")
                .setCategory("Menu")
                .setLabel(label)
                .setLanguage(getLanguage())
                .setRegion(getRegionStore().getRegionCode())
                .setUserProfile(getUserProfile())
                .setDataPlan(getAppState().getDataPlan())
                .send();
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Main Menu")
                .send();
        super.onResume();
    }

    @Override
    public String getText() {
        return null;
    }
}
