/*
 * Shows the member's data plan usage for a chosen region, along with SIM status, action buttons, a
 * rotating ad banner and a per-region sponsor. Each onResume calls loadUsage for the stored
 * region. A successful load saves the plan, starts loadSimInfo (which decides which buttons and
 * rows are visible) and passes the plan and region to DataUsageView. When that view reports a
 * region through onUsageTextChanged, loadUsageForRegion fetches advertisements or reuses cached
 * ones, sets up the banner once and picks the sponsor for that region. Picking a zone in the
 * dialog runs the same chain for another region.
 */
package com.talvaro.main.simcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.response.AdvertisementResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.main.login.GuestLoginActivity;
import com.talvaro.ui.advertisement.AdBannerView;
import com.talvaro.ui.datausage.DataUsageView;

import java.util.Calendar;
import java.util.List;

public class DataUsageActivity extends CustomActionBarActivity implements TextSupplier {

    private DataUsageView dataUsageView;
    private ImageView backgroundImage;
    /**
     * Button containers whose visibility showDataUsage switches depending on whether a plan and
     * any SIM entries exist.
     */
    FrameLayout renewLayout, changeLocationLayout, subscribePlanLayout, connectIsimLayout;
    private LinearLayout expiryDateLayout, currentIsimLayout;
    private TextView titleView, currentIsimNumberView, expiryDateView, currentLocationView;
    private AdBannerView adBanner;
    /**
     * Set once the rotating banner has been configured from a response with a rotation list; it
     * stops the banner from being rebuilt and lets later region changes reuse the cached ads.
     */
    private boolean adShown;

    /**
     * Latest plan response from loadUsage, read by loadSimInfo's callback when it calls
     * showDataUsage, so it must be assigned before loadSimInfo starts.
     */
    private DataPlanResponse usageResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }
        setContentView(R.layout.data_usage_activity);
        if (!isLoggedIn()) {
            startActivity(new Intent(this, GuestLoginActivity.class));
            finish();
            return;
        }

        renewLayout = (FrameLayout) findViewById(R.id.datausage_renew_layout);
        changeLocationLayout = (FrameLayout) findViewById(R.id.datausage_change_location);
        dataUsageView = (DataUsageView) findViewById(R.id.dataUsage_mainview);
        backgroundImage = (ImageView) findViewById(R.id.datausage_background);
        titleView = (TextView) findViewById(R.id.datausage_title);
        currentIsimNumberView = (TextView) findViewById(R.id.datausage_current_isim_number);
        expiryDateView = (TextView) findViewById(R.id.datausage_info_expirydate);
        expiryDateLayout = (LinearLayout) findViewById(R.id.datausage_expirydate_layout);
        currentIsimLayout = (LinearLayout) findViewById(R.id.datausage_current_isim_layout);
        subscribePlanLayout = (FrameLayout) findViewById(R.id.datausage_subscribe_plan_layout);
        connectIsimLayout = (FrameLayout) findViewById(R.id.datausage_connect_isim_layout);
        currentLocationView = (TextView) findViewById(R.id.datausage_currentlocation);
        adBanner = (AdBannerView) findViewById(R.id.datausage_bottom_adbanner);
        // Renew and connect both log the btn_update_sim label but open different screens.
        renewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Sim").setLabel("btn_update_sim").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile())
                        .setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).send();
                Intent intent = new Intent(DataUsageActivity.this, SimcardInfoActivity.class);
                startActivity(intent);
            }
        });
        changeLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Sim").setLabel("btn_change_display_region").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile())
                        .setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).send();
                // The dialog starts on the region the usage meter currently shows; a selection
                // reloads usage by converting the code to its region id, the same way onResume
                // does.
                new ZoneDialog(DataUsageActivity.this, dataUsageView.getCurrengMeterRegionCode(), new ZoneDialog.ZoneSelectListener() {
                    @Override
                    public void onZoneSelected(String regionCode) {
                        loadUsage(getAppState().getRegionId(regionCode) + "", regionCode);
                        AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Sim").setLabel("selection_region").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile())
                                .setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).setItemId(getAppState().getZoneName(regionCode)).send();
                    }
                }).show();
            }
        });
        connectIsimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Sim").setLabel("btn_update_sim").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile())
                        .setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).send();
                Intent intent = new Intent(DataUsageActivity.this, RenewICCIDActivity.class);
                startActivity(intent);
            }
        });
        subscribePlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Sim").setLabel("btn_subscribe").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile()).setSimInfo(getAppState().getDataPlan())
                        .setLanguage(getLanguage()).send();
                // The target comes from the myplan_url configuration value and is routed by
                // UrlSchemeRouter.
                UrlSchemeRouter.routeUrl(DataUsageActivity.this, getConfiguration("myplan_url"));
            }
        });
        setActionBarTitle(getString(R.string.datausage_title));
        // Reset for each new instance so the first advertisement response configures the banner.
        adShown = false;
        setupDataUsageView();
        // The background is chosen once at creation, so it does not change while the screen stays
        // open.
        backgroundImage.setImageResource(navigateBack());
    }

    /**
     * Sets the plan and SIM rows and buttons from the two responses. With a plan result it shows
     * the validity range and renew, hides connect and subscribe, and shows a primary SIM number.
     * Without one it hides the range and SIM row, shows subscribe, then shows connect for an empty
     * SIM list or renew for a non-empty one; a null SIM response leaves those two as they were.
     */
    private void showDataUsage(DataPlanResponse usageResponse, PrimaryImageListResponse isimResponse) {
        if (usageResponse != null && usageResponse.result != null) {
            if (isimResponse != null && isimResponse.result.size() > 0) {
                // Every entry is checked, so with several primary entries the last one's sid is
                // shown; if none is primary, the current SIM row keeps its previous visibility.
                for (int i = 0; i < isimResponse.result.size(); i++) {
                    if (isimResponse.result.get(i).primary) {
                        currentIsimLayout.setVisibility(View.VISIBLE);
                        currentIsimNumberView.setText(isimResponse.result.get(i).sid);
                    }
                }
            }
            expiryDateLayout.setVisibility(View.VISIBLE);
            // Shown as activation and expiry joined by a dash, using the server's preformatted
            // strings.
            expiryDateView.setText(usageResponse.result.formattedActivateDatetime + " - " + usageResponse.result.formattedExpiryDatetime);
            renewLayout.setVisibility(View.VISIBLE);
            connectIsimLayout.setVisibility(View.GONE);
            subscribePlanLayout.setVisibility(View.GONE);
        } else {
            expiryDateLayout.setVisibility(View.GONE);
            subscribePlanLayout.setVisibility(View.VISIBLE);
            currentIsimLayout.setVisibility(View.GONE);
            if (isimResponse != null && isimResponse.result.size() == 0) {
                connectIsimLayout.setVisibility(View.VISIBLE);
                renewLayout.setVisibility(View.GONE);
            } else {
                if (isimResponse != null && isimResponse.result.size() > 0) {
                    renewLayout.setVisibility(View.VISIBLE);
                    connectIsimLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    // background image chosen by the current hour of the day
    public int navigateBack() {
        // Hours 17 and 18 give the evening image, 19 to 23 and 0 to 5 the night image, and 6 to 16
        // the day image; for example 18:40 has hour 18 and picks evening, and 6:05 picks day.
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 17 && hourOfDay < 19 ? R.drawable.data_bg_evening : (hourOfDay >= 19 && hourOfDay <= 23)
                || (hourOfDay >= 0 && hourOfDay < 6) ? R.drawable.data_bg_night : R.drawable.data_bg_day;
    }

    private void setupDataUsageView() {

        // The view's callbacks drive advertisement loading, the location label and the title text.
        dataUsageView.setDataUsageViewCallback(new DataUsageView.DataUsageCallback() {

            @Override
            public void onUsageTextChanged(String regionName) {
                // The value the view reports is passed on as the region for the advertisement
                // request and the sponsor match.
                loadUsageForRegion(regionName);
                // The location label changes only when getZoneName returns a non-empty name;
                // otherwise the previous label stays.
                if (!getAppState().getZoneName(regionName).equalsIgnoreCase("")) {
                    currentLocationView.setText(getAppState().getZoneName(regionName));
                }
            }

            @Override
            public void onSponsorShown(String regionCode, Advertisement ad) {
                // While a sponsor is shown the title names the advertiser; onSponsorHidden
                // restores the remaining-usage title.
                titleView.setText(String.format(getString(R.string.datausage_sponsor_text), ad.name));
                AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("datausage_exclusive").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile())
                        .setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).setAdName(ad.name).setAdType("O").setItemId(ad.adid + "").send();
            }

            @Override
            public void onSponsorHidden() {
                titleView.setText(getString(R.string.datausage_remainUsage));
            }

            @Override
            public void onSponsorClicked(String regionCode, Advertisement ad) {
                AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("datausage_exclusive").setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile())
                        .setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).setAdName(ad.name).setAdType("O").setItemId(ad.adid + "").send();

            }
        });
    }

    private void loadSimInfo() {
        // Fetches the member's SIM list and saves a non-empty list in app state. The response is
        // then passed with the current usageResponse to showDataUsage even when it is null or
        // empty, and failures only dismiss the progress.
        ApiClient.getBundleInfo(this, getUserProfile().mid, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String rawData) {
                dismissProgress();

                PrimaryImageListResponse isimResponse = (PrimaryImageListResponse) response;
                if (isimResponse != null && isimResponse.result.size() > 0) {
                    getAppState().setPrimaryImageList(isimResponse);
                }
                showDataUsage(usageResponse, isimResponse);
            }

            @Override
            public void onError(String message, int statusCode) {
                dismissProgress();
            }
        });
    }

    /**
     * Fetches usage for one region. Callers pass the id from getRegionId as a string in regionCode
     * and the region code in regionName, which goes to the meter view. Returns without a request
     * when no user is logged in.
     */
    private void loadUsage(String regionCode, final String regionName) {

        if (!isLoggedIn()) {
            return;
        }

        ApiClient.getDataUsage(this, getLanguage(), getUserProfile().mid + "", regionCode, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(BaseResponse result, String rawData) {
                dismissProgress();
                // The field is assigned even when null, but only a non-null response replaces the
                // plan kept in app state, which the analytics calls and the advertisement request
                // read.
                usageResponse = (DataPlanResponse) result;
                if (usageResponse != null) {
                    getAppState().setDataPlan(usageResponse);
                }
                // The SIM request starts before the view is updated, and its callback uses the
                // usageResponse just assigned.
                loadSimInfo();
                dataUsageView.setDataUsage(usageResponse);
                dataUsageView.loadRegion(regionName);
            }

            @Override
            public void onError(String message, int statusCode) {
                dismissProgress();
                if (message != null && message.length() > 0) {
                    Toast.makeText(DataUsageActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DataUsageActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Simcard Balance").send();
        super.onResume();

        // Auto-scroll is stopped in onPause and resumed here.
        if (adBanner != null)
            adBanner.startAutoScroll();

        // Usage is reloaded on every resume while logged in, so returning from the SIM or plan
        // screens shows fresh data for the stored region.
        loadUsage(getAppState().getRegionId(getRegionStore().getRegionCode()) + "", getRegionStore().getRegionCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner rotation while the screen is not in the foreground.
        if (adBanner != null)
            adBanner.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adBanner != null)
            adBanner.stopAutoScroll();
    }

    /**
     * Uses the cached advertisement response only when the banner has already been set up and the
     * cache has a result. Otherwise it requests ads for the stored region and this region, passing
     * the SIM number from the saved plan, or an empty string when none is known. Request failures
     * are ignored.
     */
    private void loadUsageForRegion(final String regionCode) {

        // reuse the cached advertisements once the banner has been set up
        if (getAppState().getAdvertisementResponse() != null && adShown
                && getAppState().getAdvertisementResponse().result != null) {
            showAdvertisement(getAppState().getAdvertisementResponse(), regionCode);
        } else {
            final String simNumber = getAppState().getDataPlan() != null && getAppState().getDataPlan().result != null && getAppState().getDataPlan().result.sid != null ? getAppState().getDataPlan().result.sid : "";
            ApiClient.getDtuAdvertisement(this, getLanguage(), getRegionStore().getRegionCode(), regionCode, simNumber, new NetworkHelper.ResponseCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(BaseResponse result, String rawData) {

                    AdvertisementResponse temp = (AdvertisementResponse) result;

                    // Only a response with a result is shown and cached; otherwise nothing
                    // changes.
                    if (temp.result != null) {
                        showAdvertisement(temp, regionCode);
                        getAppState().setAdvertisementResponse(temp);
                    }
                }

                @Override
                public void onError(String message, int statusCode) {

                }
            });
        }
    }

    /**
     * The banner is configured at most once per activity instance, while the sponsor is reselected
     * for the region on every call.
     */
    private void showAdvertisement(final AdvertisementResponse response, String regionCode) {
        if (response.result != null) {
            if (!adShown && response.result.rotateAdvertisementList != null) {
                // adShown is set even when the rotation list is empty, so the banner stays hidden
                // for this instance; a null list leaves adShown false, and the next region change
                // requests ads again.
                if (response.result.rotateAdvertisementList.size() > 0) {
                    adBanner.setVisibility(View.VISIBLE);
                    adBanner.setAdBannerListener(new AdBannerView.BannerListener() {
                        @Override
                        public void onBannerShown(Advertisement ad) {
                            // The analytics position is the ad's index in the rotation list,
                            // matched by adid.
                            int adIndex = indexOfAdvertisement(response.result.rotateAdvertisementList, ad);
                            AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("View").setCategory("Advertisement").setLabel("rotate")
                                    .setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile()).setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).setAdPosition(adIndex + "").setAdName(ad.name)
                                    .setAdType("O").setItemId(ad.adid + "").send();
                        }

                        @Override
                        public void onBannerClicked(Advertisement ad) {
                            int adIndex = indexOfAdvertisement(response.result.rotateAdvertisementList, ad);
                            AnalyticsTracker.getInstance(DataUsageActivity.this).newEvent().setAction("Click").setCategory("Advertisement").setLabel("rotate")
                                    .setRegionCode(getRegionStore().getRegionCode()).setUser(getUserProfile()).setSimInfo(getAppState().getDataPlan()).setLanguage(getLanguage()).setAdPosition(adIndex + "").setAdName(ad.name)
                                    .setAdType("O").setItemId(ad.adid + "").send();
                            UrlSchemeRouter.routeAdvertisement(DataUsageActivity.this, ad, "Advertisement", "rotate", "L", "Simcard Balance", "");
                        }
                    });
                    adBanner.setLoopingBanner(response.result.rotateAdvertisementList);
                    adBanner.startAutoScroll();
                }
                adShown = true;
            }
            showSponsorAd(response, regionCode);
        }
    }

    /**
     * Sets and shows the first sponsor whose regionCode equals the region. With no match the
     * sponsor is cleared, and a null sponsor list leaves the view's current sponsor as it is.
     */
    private void showSponsorAd(AdvertisementResponse response, String regionCode) {
        if (response.result.dataUsageAdvertisement != null) {
            for (int i = 0; i < response.result.dataUsageAdvertisement.size(); i++) {
                if (response.result.dataUsageAdvertisement.get(i).regionCode.equals(regionCode)) {
                    dataUsageView.setSponsorAD(response.result.dataUsageAdvertisement.get(i));
                    dataUsageView.showSponsor(false, true);
                    return;
                }
            }
            dataUsageView.setSponsorAD(null);
        }
    }

    /**
     * Linear search by adid that returns 0 for a null list or ad or when nothing matches; e.g.
     * adids [7, 9, 4] with ad 9 gives 1, and ad 5 gives 0.
     */
    private int indexOfAdvertisement(List<Advertisement> list, Advertisement ad) {
        if (list != null && ad != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).adid == ad.adid) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getText() {
        return null;
    }
}
