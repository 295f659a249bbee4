/*
 * Home screen. On creation it resets app state, wires the hexagon menu and toolbar buttons, starts
 * the profile, member and menu requests (the first two only for logged-in users), and begins
 * location updates, which stop again in onDestroy. Every resume refreshes the day or night
 * background, the weather, the inbox count and data usage, and may request a splash ad. When the
 * menu buttons arrive, handleUriScheme either routes the deep link passed through start or moves
 * on to the tutorial and splash-ad check. Server results are written to the shared app state,
 * where the data plan loaded here supplies the ad request's sid and the analytics fields.
 */
package com.talvaro.main.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.BaseActivity;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Advertisement;
import com.talvaro.api.model.MenuButton;
import com.talvaro.api.model.VirtualCharacter;
import com.talvaro.api.response.AdvertisementResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.CountResponse;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.api.response.MenuResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.api.response.ProfileResponse;
import com.talvaro.api.response.WeatherResponse;
import com.talvaro.helper.ActivityHolder;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.LocationTracker;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.UrlSchemeRouter;
import com.talvaro.helper.WeatherIconMapper;
import com.talvaro.main.advertisement.SplashADImageActivity;
import com.talvaro.main.advertisement.SplashADVideoActivity;
import com.talvaro.main.me.InboxActivity;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.ui.ISimHexagonLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends CustomActionBarActivity implements TextSupplier {

    LinearLayout menuButton;
    LinearLayout dataUsageButton;
    LinearLayout inboxButton;
    TextView bubbleText;
    LinearLayout customButton;
    TextView customText;
    ImageView customImage;
    ImageView backgroundImage;
    LinearLayout toolbarLayout;
    ISimHexagonLayout hexagonLayout;
    /**
     * Whether a splash ad may follow the tutorial check. It is filled from the "popSpAd" extra and
     * is true when the extra is absent.
     */
    boolean showSplashAd;
    /**
     * Deep link to route once the home menu has loaded. A null or empty value means there is none.
     */
    String uriScheme;

    /**
     * Start Main Activity and pass the variable for showing Main Ad to control show or not show SplashAdActivity
     */
    public static void start(Activity activity, boolean showAd, String uriScheme) {
        Intent intent = new Intent(activity, MainActivity.class);
        // Together these flags clear the existing task, so the new MainActivity becomes its only
        // activity. The calling activity is also finished below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("popSpAd", showAd);
        // Leaving the extra out makes uriScheme null in onCreate, and handleUriScheme treats null
        // as no deep link.
        if (uriScheme != null) {
            intent.putExtra("uriScheme", uriScheme);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isMemoryPreserved()) {
            // restart Application and give a chance to recover
            restartApplication();
        } else {

            setContentView(R.layout.main_layout);

            //AppState Reset
            getAppState().setCurrentPage("");
            getAppState().setCurrentSection("");
            getUserManager().setPendingAction("");
            try {
                // The installed version name is stored in app state. If the package lookup fails,
                // the exception is only printed and the stored version is left unchanged.
                String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                getAppState().setAppVersion(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            hexagonLayout = (ISimHexagonLayout) findViewById(R.id.main_hexagon_layout);
            backgroundImage = (ImageView) findViewById(R.id.main_background);
            toolbarLayout = (LinearLayout) findViewById(R.id.main_toolbar_layout);
            menuButton = (LinearLayout) findViewById(R.id.main_toolbar_menu);
            inboxButton = (LinearLayout) findViewById(R.id.main_toolbar_inbox);
            bubbleText = (TextView) findViewById(R.id.main_toolbar_bubble);
            dataUsageButton = (LinearLayout) findViewById(R.id.main_toolbar_data);

            customButton = (LinearLayout) findViewById(R.id.main_toolbar_custom);
            customText = (TextView) findViewById(R.id.main_toolbar_custom_text);
            customImage = (ImageView) findViewById(R.id.main_toolbar_custom_image);

            // A launch that did not set "popSpAd", such as one not made through start, defaults to
            // allowing the splash ad.
            showSplashAd = getIntent().getBooleanExtra("popSpAd", true);
            uriScheme = getIntent().getStringExtra("uriScheme");
            logEvent("uriScheme: " +uriScheme);
            // Of these three calls, only loadHomeData shows a progress indicator. The deep-link,
            // tutorial and splash-ad steps run from its success callback, so they wait for the
            // menu buttons.
            loadUserProfile();
            loadMemberInfo();
            loadHomeData();
            // Entry taps route the button's own URL. Weather taps open the region picker, which
            // slides up over this screen.
            hexagonLayout.setHexagonListener(new ISimHexagonLayout.HexagonListener() {
                @Override
                public void onEntryClick(MenuButton mButton) {
                    AnalyticsTracker.getInstance(MainActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("App Content")
                            .setLabel("hexagon_entry")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .setValue(mButton.buttonId+"")
                            .send();

                    // Each hexagon entry carries its own target URL. The click is logged with the
                    // button id as a string before it is routed.
                    UrlSchemeRouter.routeUrl(MainActivity.this, mButton.url);
                }

                @Override
                public void onWeatherClick(MenuButton mButton) {
                    AnalyticsTracker.getInstance(MainActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("App Content")
                            .setLabel("hexagon_weather")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .setValue(mButton.buttonId+"")
                            .send();

                    // After a region is confirmed, MainChangeRegionActivity calls
                    // MainActivity.start, which rebuilds this screen as a fresh task.
                    Intent intent = new Intent(MainActivity.this, MainChangeRegionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_none);
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MainMenuActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_none);
                    AnalyticsTracker.getInstance(MainActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("System")
                            .setLabel("toolbar_me")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .send();

                }
            });

            dataUsageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, DataUsageActivity.class);
                    startActivity(intent);
                    AnalyticsTracker.getInstance(MainActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("System")
                            .setLabel("toolbar_sim")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .send();
                }
            });

            inboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, InboxActivity.class);
                    startActivity(intent);
                    AnalyticsTracker.getInstance(MainActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("System")
                            .setLabel("toolbar_inbox")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .send();
                }
            });

            customButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance(MainActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("System")
                            .setLabel("toolbar_plan")
                            .setLanguage(getLanguage())
                            .setRegion(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setDataPlan(getAppState().getDataPlan())
                            .send();
                    // The plan button's destination is read from the "myplan_url" configuration
                    // value and passed to the router like any other link.
                    UrlSchemeRouter.routeUrl(MainActivity.this, getConfiguration("myplan_url"));
                }
            });

            // Location updates registered here are stopped in onDestroy. navigateBack reads the
            // latest location info from this same tracker instance to build the weather request.
            LocationTracker tracker = LocationTracker.getInstance(this);
            tracker.startLocationUpdates(this);
        }
    }

    /**
     * Runs only for logged-in users. An unread count from 1 to 9 is shown as the number, anything
     * above 9 as "9+", and zero or a negative count hides the bubble. For example, 4 shows "4" and
     * 12 shows "9+".
     */
    private void updateInboxBubble() {
        if (isLoggedIn()) {
            ApiClient.getUnreadNumber(this, getUserProfile().mid, new NetworkHelper.ResponseCallback() {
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
                    CountResponse countResponse = (CountResponse) response;
                    if (countResponse.result > 0 && countResponse.result <= 9) {
                        bubbleText.setVisibility(View.VISIBLE);
                        bubbleText.setText(String.valueOf(countResponse.result));
                    } else if (countResponse.result > 9) {
                        bubbleText.setVisibility(View.VISIBLE);
                        bubbleText.setText("9+");
                    } else {
                        bubbleText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationTracker tracker = LocationTracker.getInstance(this);
        tracker.stopLocationUpdates(this);
    }

    @Override
    public void onResume () {
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Home")
                .send();
        try {
            // The splash ad is requested on resume only when ActivityHolder reports this activity
            // as the current one. Any exception from that check or from the request is printed,
            // and the refreshes below still run.
            if (ActivityHolder.isCurrentActivity(this)) {
                loadSplashAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These refreshes run on every return to the home screen, so time of day, region, unread
        // count and data plan stay current after visits to other screens.
        updateBackgroundImage();
        updateWeatherRegion();
        updateInboxBubble();
        loadDataUsage();
        super.onResume();
    }

    private void updateBackgroundImage() {
        int hour =  Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 18 to 23 and 0 to 5 count as night. For example, 17:59 gives the day image, 18:00
        // and 05:59 give the night image, and 06:00 gives the day image again.
        if ((hour >= 18 && hour <=23) || (hour >=0 && hour < 6)) {
            backgroundImage.setImageResource(R.drawable.data_night_bg_result);
        } else {
            backgroundImage.setImageResource(R.drawable.data_day_bg_result);
        }
    }

    /**
     * The menu is fetched for the current language and region code. A network error shows a toast
     * and skips the deep-link and tutorial step for this launch.
     */
    private void loadHomeData() {
        //Load and show all Main page data
        ApiClient.getMainButtons(this, getLanguage(), getRegionStore().getRegionCode(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                dismissProgress();
                Toast.makeText(MainActivity.this, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseResponse response, String result) {
                dismissProgress();
                MenuResponse menuResponse = (MenuResponse) response;
                // The stored virtual characters are the list startTutorial iterates. The layout is
                // reset before the new button list is applied.
                getAppState().setVirtualCharacters((List) menuResponse.result.virtualCharacterDTO); // virtual character
                hexagonLayout.reset();
                hexagonLayout.setHexagonButtonList(menuResponse.result.mainMenuButtonList);

                //handle deep link
                handleUriScheme();

            }
        });
    }

    /**
     * A deep link takes priority. When one is present, the tutorial and splash-ad check are
     * skipped for this launch.
     */
    private void handleUriScheme() {
        if (uriScheme != null && uriScheme.length() > 0) {
            UrlSchemeRouter.routeUrl(MainActivity.this, uriScheme);
        } else {
            checkSplashAndTutorial();
        }
    }

    /**
     * The tutorial comes first. When it is launched, the splash ad is deferred to onActivityResult
     * with request code 5000, where the same showSplashAd rule applies.
     */
    private void checkSplashAndTutorial() {
        if (!getUserManager().isTutorialShown()) {
            startTutorial();
        } else if (showSplashAd) {
            loadSplashAd();
        }
    }

    /**
     * The sid stays an empty string until a data plan with a sid has been stored by loadDataUsage.
     * The ad is requested for the "HOM" page, and errors are ignored, so a failure simply shows no
     * ad.
     */
    private void loadSplashAd() {
        String sid = "";
        if (getAppState().getDataPlan() != null && getAppState().getDataPlan().result != null && getAppState().getDataPlan().result.sid != null) {
            sid = getAppState().getDataPlan().result.sid;
        }
        ApiClient.getAdvertisement(this, getLanguage(), getRegionStore().getRegionCode(),"HOM", sid,  new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorMsg, int errorCode) {

            }

            @Override
            public void onSuccess(BaseResponse response, String result) {
                AdvertisementResponse adResponse = (AdvertisementResponse) response;
                if (adResponse.result != null && adResponse.result.pageSplashAdvertisement != null) {
                    Advertisement adB = adResponse.result.pageSplashAdvertisement;
                    // An image ad is preferred over a video ad. If both fields are null or empty,
                    // nothing is shown.
                    if (adB.image != null && adB.image.length() > 0) {
                        SplashADImageActivity.start(
                                MainActivity.this,
                                adB,
                                "Advertisement",
                                "page_splash",
                                "O",
                                "Home",
                                "");
                    } else if (adB.video != null && adB.video.length() > 0) {
                        SplashADVideoActivity.start(
                                MainActivity.this,
                                adB,
                                "Advertisement",
                                "page_splash",
                                "O");
                    }
                }
            }
        });
    }

    /**
     * The tutorial is marked as shown right after it is launched, so it does not appear on later
     * launches even if the user leaves it early.
     */
    private void startTutorial() {
        ArrayList<String> icons = new ArrayList<>();
        for (VirtualCharacter character : getAppState().getVirtualCharacters()) {
            icons.add(character.icon);
        }
        // Request code 5000 is matched in onActivityResult to continue with the splash ad once the
        // tutorial returns.
        startActivityForResult(new Intent(this, MainTutorialActivity.class), 5000);
        overridePendingTransition(android.R.anim.fade_in, 0);
        getUserManager().setTutorialShown(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the tutorial, including a cancelled one, leads to the splash-ad
        // request when showSplashAd allows it.
        if (requestCode == 5000){
            if (showSplashAd) {
                loadSplashAd();
            }
        }
    }

    /**
     * Calls the inherited back handling directly, which skips the confirmation dialog that this
     * class's onBackPressed shows.
     */
    private void exitApp() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed () {
        // Back never exits straight away. The app closes only through onConfirm, and cancelling
        // leaves the home screen as it was.
        showConfirmDialog(getString(R.string.quit_the_app_title), getString(R.string.quit_the_app_msg), new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                exitApp();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * In English the region code itself is the label. In other languages the remote-config region
     * list is searched for the current code and the matching name is used; with no match the label
     * is empty, and with duplicate codes the last match wins. The weather is then fetched through
     * navigateBack.
     */
    private void updateWeatherRegion() {
        String weatherRegionName = "";
        if (getLanguage().equals("EN")) {
            weatherRegionName = getRegionStore().getRegionCode();
        } else {
            for (int i=0; i<  getRemoteConfig().regionList.size(); i++) {
                if (getRemoteConfig().regionList.get(i).regionCode.equals(getRegionStore().getRegionCode())) {
                    weatherRegionName = getRemoteConfig().regionList.get(i).name;
                }
            }
        }
        hexagonLayout.setWeatherRegion(weatherRegionName);
        navigateBack();
    }



    /**
     * Fetches weather for the chosen region. City and postal code from the location tracker are
     * sent only when the located region code equals the user's region. If the location has another
     * region, or there is no location info, both are null and only the region is sent. Any
     * exception while building the request is printed and the weather display is left as it was.
     */
    public void navigateBack () {
        try {
            String userRegion = RegionStore.getInstance(this).getRegionCode();

            //match2Region before get weather information
            String city = null;
            String postalCode = null;
            if (LocationTracker.getInstance(this).getLocationInfo() != null) {
                String region2Code = LocationTracker.getInstance(this).getLocationInfo().regionCode;
                city = LocationTracker.getInstance(this).getLocationInfo().city;
                postalCode = LocationTracker.getInstance(this).getLocationInfo().postalCode;

                if (region2Code != null && region2Code.equals(userRegion)) {
                    //valid
                    userRegion = region2Code;
                } else {
                    city = null;
                    postalCode = null;
                }
            }

            ApiClient.getWeather(this, city, postalCode, userRegion, new NetworkHelper.ResponseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    dismissProgress();
                    logEvent( "weather info error: " + errorMsg);
                    hexagonLayout.showWeatherError();
                }

                @Override
                public void onSuccess(BaseResponse response, String resultString) {
                    dismissProgress();
                    logEvent( "weather info resultString: " + resultString);
                    WeatherResponse weatherResponse = (WeatherResponse) response;
                    // A response without a result is shown the same way as a network error.
                    if (weatherResponse.result != null) {
                        // The server's icon value is mapped to a drawable resource through
                        // WeatherIconMapper before it is passed to the layout with the
                        // temperature.
                        hexagonLayout.setWeather(weatherResponse.result.temperature, WeatherIconMapper.getInstance(MainActivity.this).getIconResId(weatherResponse.result.icon));
                    } else {
                        hexagonLayout.showWeatherError();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged-in users only. The stored data plan feeds the analytics events in this class and the
     * sid in loadSplashAd. The SIM number is looked up for the current region code.
     */
    public void loadDataUsage() {
        if (isLoggedIn()) {
            ApiClient.getDataUsage(this, getLanguage(), getUserProfile().mid +"", getAppState().getSimNumber(getRegionStore().getRegionCode()) + "", new NetworkHelper.ResponseCallback() {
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

                    DataPlanResponse dataPlanResponse = (DataPlanResponse) response;
                    // A null response leaves the previously stored data plan in place.
                    if (dataPlanResponse != null) {
                        getAppState().setDataPlan(dataPlanResponse);
                    }
                }
            });
        }
    }

    //Load the latest profile from server every time
    private void loadUserProfile() {
        if (isLoggedIn()) {
            ApiClient.getPersonalInfo(this, getLanguage(), getUserManager().getUser().mid, new NetworkHelper.ResponseCallback() {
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
                    ProfileResponse profileResponse = (ProfileResponse) response;
                    // Only a response with a non-null result replaces the stored profile, so a
                    // failed or empty reply keeps the previous one.
                    if (profileResponse != null && profileResponse.result != null) {
                        getAppState().setProfile(profileResponse);
                    }
                }
            });
        }
    }

    /**
     * Logged-in users only. The primary image list is stored in app state, and a response with a
     * null result leaves the stored list unchanged.
     */
    private void loadMemberInfo() {
        if (isLoggedIn()) {
            ApiClient.getBundleInfo(this, getUserProfile().mid, getLanguage(), new NetworkHelper.ResponseCallback() {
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
                    PrimaryImageListResponse imageListResponse = (PrimaryImageListResponse) response;
                    if (imageListResponse != null && imageListResponse.result != null) {
                        getAppState().setPrimaryImageList(imageListResponse);
                    }
                }
            });
        }
    }

    @Override
    public String getText() {
        return null;
    }
}
