/*
 * Lets the user choose a region from the remote-config region list. onCreate builds one row per
 * region, and tapping a row's icon either closes the screen when that region is already current or
 * asks for confirmation. On confirm the code is saved to RegionStore, then fetchGeneralInformation
 * reloads the configuration for that region, stores it, requests the net zone list, and restarts
 * MainActivity as a fresh task. The back key does nothing on this screen.
 */
package com.talvaro.main.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.ConfigResponse;
import com.talvaro.api.response.ZoneListResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.TextSupplier;
import com.squareup.picasso.Picasso;

public class MainChangeRegionActivity extends CustomActionBarActivity implements TextSupplier {

    LinearLayout regionContainer;
    RegionStore regionStore;
    LayoutInflater inflater;
    /**
     * Shared by every row, so a tap on any icon within 1000 ms of the last accepted tap is
     * ignored.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isMemoryPreserved()) {
            // restart Application and give a chance to recover
            restartApplication();
        } else {
            setContentView(R.layout.main_change_region_activity);
            // The close button in the action bar logs the click and finishes without changing the
            // region.
            hideBackButton();
            setActionBarButtonListener(R.id.action_bar_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel
                    AnalyticsTracker.getInstance(MainChangeRegionActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("System")
                            .setLabel("btn_close")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .send();
                    finish();
                }
            });

            regionStore = getRegionStore();
            regionContainer = (LinearLayout) findViewById(R.id.main_change_region_layout);
            inflater = LayoutInflater.from(this);
            // Without a remote config no rows are added and the container stays empty.
            if (getAppState().getRemoteConfig() != null) {
                for (int i = 0; i < getAppState().getRemoteConfig().regionList.size(); i++) {
                    // Final copies are captured by the row's click listener and used for the
                    // comparison, the dialog text and the saved code.
                    final String optionCode = getAppState().getRemoteConfig().regionList.get(i).regionCode;
                    final String optionTitle = getAppState().getRemoteConfig().regionList.get(i).name;
                    View item = inflater.inflate(R.layout.main_change_region_item, null);
                    TextView itemName = (TextView) item.findViewById(R.id.main_change_region_item_text);
                    ImageView itemIcon = (ImageView) item.findViewById(R.id.main_change_region_item_image);
                    View dividerLine = (View) item.findViewById(R.id.main_change_region_item_divider);

                    //CHANGE TEXT
                    itemName.setText(getAppState().getRemoteConfig().regionList.get(i).name);
                    //CHANGE ICON
                    Picasso.with(getBaseContext()).load(getAppState().getRemoteConfig().regionList.get(i).image)
                            .placeholder(R.drawable.placeholder_isim_small).into(itemIcon);

                    // Every row except the last gets a divider. For example, with 3 regions rows 0
                    // and 1 show one and row 2 does not.
                    if (i < getAppState().getRemoteConfig().regionList.size()-1) {
                        dividerLine.setVisibility(View.VISIBLE);
                    } else {
                        dividerLine.setVisibility(View.GONE);
                    }

                    // Only the icon reacts to taps, not the whole row.
                    itemIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Example: a tap at 5000 ms is accepted, one at 5600 ms is dropped
                            // (600 < 1000), and one at 6100 ms is accepted (1100 since 5000).
                            // Dropped taps do not move the timestamp.
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            String originalRegionCode = getRegionStore().getRegionCode();
                            // Picking the current region just closes the screen, with no reload
                            // and no restart of the home screen.
                            if (originalRegionCode.equals(optionCode)) {
                                finish();
                            } else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainChangeRegionActivity.this);
                                // The region title is inserted into the message resource through
                                // String.format.
                                builder1.setMessage(String.format(MainChangeRegionActivity.this.getResources().getString(R.string.menu_change_region_msg), optionTitle));
                                builder1.setPositiveButton(
                                        R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The code is saved before applyRegion, so the
                                                // configuration request and the restarted home
                                                // screen both use the new region.
                                                getRegionStore().setRegionCode(optionCode);
                                                applyRegion(true);
                                                AnalyticsTracker.getInstance(MainChangeRegionActivity.this).newEvent()
                                                        .setAction("Click")
                                                        .setCategory("System")
                                                        .setLabel("selection_region")
                                                        .setRegion(getRegionStore().getRegionCode())
                                                        .setUserProfile(getUserProfile())
                                                        .setDataPlan(getAppState().getDataPlan())
                                                        .setLanguage(getLanguage())
                                                        .setValue(optionCode)
                                                        .send();
                                            }
                                        });

                                builder1.setNegativeButton(
                                        R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            }
                        }
                    });
                    // A zero height with weight 1 splits the container's height equally among all
                    // region rows.
                    LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    lparam.weight = 1;
                    item.setLayoutParams(lparam);
                    regionContainer.addView(item);
                }
            }
        }
    }

    private void applyRegion(boolean refreshMain) {

        fetchGeneralInformation(refreshMain);
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Home Region Selection")
                .send();
        super.onResume();
    }

    /**
     * Left empty so that the back key cannot dismiss this screen.
     */
    @Override
    public void onBackPressed() {
        //cancel
    }

    /**
     * Requests the net zone list for the current language and stores it in app state. A null
     * response is not stored.
     */
    private void navigateBack() {
        ApiClient.getNetzoneList(this, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                dismissProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String result) {
                dismissProgress();
                ZoneListResponse zoneListResponse = (ZoneListResponse) response;
                if (zoneListResponse != null) {
                    getAppState().setZoneList(zoneListResponse);

                }
            }
        });

    }

    /**
     * On both success and error, MainActivity is restarted with the splash ad allowed and no deep
     * link. After an error the previously stored config remains in place. If the version lookup
     * fails, no request is sent and this screen stays open.
     */
    public void fetchGeneralInformation(final boolean refreshMain) {
        try {
            logEvent("RegionService getGeneralInformation of " + getRegionStore().getRegionCode());
            String appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            //Call general Information
            ApiClient.getGeneralInfo(this, getLanguage(), getRegionStore().getRegionCode(), appVersion, new NetworkHelper.ResponseCallback() {
                @Override
                public void onStart() {
                    showProgress();
                }

                @Override
                public void onError(String errorMsg, int errorCode) {

                    dismissProgress();
                    //just enter the app
                    MainActivity.start(MainChangeRegionActivity.this, true, null);

                }

                @Override
                public void onSuccess(BaseResponse response, String result) {
                    dismissProgress();
                    // The remote config is stored before MainActivity.start, so the rebuilt home
                    // screen reads the configuration for the newly chosen region.
                    ConfigResponse configResponse = (ConfigResponse) response;
                    // Store remote config information
                    getAppState().setRemoteConfig(configResponse.result);

                    navigateBack();

                    MainActivity.start(MainChangeRegionActivity.this, true, null);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getText() {
        return null;
    }
}
