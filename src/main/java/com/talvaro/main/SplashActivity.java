/*
 * Runs the app's startup sequence: it starts push registration, then asks for runtime permissions
 * in turn (phone state, location, camera) before a fixed chain of network calls. Each step starts
 * the next from its success callback: server config, an optional old-user lookup, access token,
 * zone list and general info. After these come an optional update dialog and a device-profile
 * update, which chooses the next activity. Permission answers come back through
 * onRequestPermissionsResult, keyed by request code, which resumes the chain at the following
 * step. Most network failures show a retry dialog that restarts from the config fetch. The
 * old-user fields set by verifyLogin decide which branch proceedToNextScreen takes.
 */
package com.talvaro.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talvaro.AppConstants;
import com.talvaro.BaseActivity;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.TalvaRoApplication;
import com.talvaro.R;
import com.talvaro.api.model.AppUpdate;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.ConfigResponse;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.api.response.LoginResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.api.response.ProfileResponse;
import com.talvaro.api.response.SocialLoginRequest;
import com.talvaro.api.response.ZoneListResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.DeviceIdentity;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.LocationTracker;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.PushManager2;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.instruction.InstructionPageActivity;
import com.talvaro.main.login.LoginActivity;
import com.talvaro.push.GcmRegistrationIntentService;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends CustomActionBarActivity implements TextSupplier {
    Handler handler;
    /**
     * Set by verifyLogin when the server reports a non-empty login type. When true,
     * proceedToNextScreen offers the re-login dialog instead of the normal routing.
     */
    private boolean hasOldUser = false;
    /**
     * Stays "" unless the old-user response has a non-empty email. It is passed to LoginActivity
     * as the "oldUserEmail" extra.
     */
    private String oldUserEmail = "";
    private String oldUserLoginType = "";
    /**
     * The installed version name, read in onCreate; it stays "" if the lookup fails. It is
     * compared with the stored app version to decide whether verifyLogin runs.
     */
    private String versionName = "";

    private static String getIssApiUrl() {
        AppPreferences preferences = AppPreferences.getInstance(TalvaRoApplication.appContext);

        return preferences.getServerDomain() + "/ISSAPI";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLoggedIn is called on every launch, before the layout is set.
        AppPreferences.getInstance(this).setLoggedIn();
        setContentView(R.layout.splash_activity);

        LanguageManager.getInstance(this).applyCurrentLanguage();

        handler = new Handler();

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Push registration starts before any permission prompt, and nothing in the startup chain
        // waits on it.
        startPushService();

        // While the first-open flag is unset, the chain starts with the phone-state request.
        // readDeviceId sets the flag, so later launches start at the location request.
        if (!DeviceIdentity.isFirstTimeOpenApp(this))
            requestPhonePermission();
        else
            requestLocationPermission();
    }

    @Override
    public void onResume() {
        // Reports the screen view to analytics before super.onResume runs.
        AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Entry Page").send();

        super.onResume();
    }

    private void verifyLogin() {
        // With no stored token there is nothing to look up, so the old-user call is skipped and a
        // new token is requested.
        if (getAppState().getAccessToken().equals("")) {
            fetchAccessToken();
            return;
        }

        // Sends the stored token and current language; the callback casts the response to
        // SocialLoginRequest.
        ApiClient.getOldUserInfo(this, getAppState().getAccessToken(), getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String data) {
                SocialLoginRequest res = (SocialLoginRequest) response;

                if (res != null) {

                    // The email is kept only when non-empty, so a blank value never overwrites the
                    // "" default or an earlier value.
                    if (res.email != null && !res.email.equals("")) {
                        oldUserEmail = res.email;
                    }

                    // hasOldUser depends only on loginType. An email without a login type still
                    // counts as no old user.
                    if (res.loginType != null && !res.loginType.equals("")) {
                        oldUserLoginType = res.loginType;
                        hasOldUser = true;
                    } else {
                        hasOldUser = false;
                    }

                    // Whatever the lookup returns, the chain continues with a token fetch.
                    fetchAccessToken();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                showNetworkError();
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Clears any pending handler callbacks and stops the location updates that the permission
        // steps may have started.
        handler.removeCallbacksAndMessages(null);

        LocationTracker.getInstance(this).stopLocationUpdates(this);
    }

    /**
     * Returns true only when Google Play services report SUCCESS. startPushService uses this to
     * choose between GCM registration and the PushManager SDK.
     */
    public boolean navigateBack() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    private void startPushService() {
        if (!navigateBack()) {

            // From API 23 on, the PushManager SDK is started only if the app may write system
            // settings. Otherwise the system screen for granting that to this package opens, and
            // the SDK is not started on this pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this))
                    PushManager.startWork(getApplicationContext(), 0, AppConstants.apiSecret);
                else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:"
                            + getPackageName()));
                    startActivity(intent);
                }
            } else {
                PushManager.startWork(getApplicationContext(), 0, AppConstants.apiSecret);
            }
        } else {
            // With Play services present, registration runs in GcmRegistrationIntentService
            // instead.
            startService(new Intent(this, GcmRegistrationIntentService.class));
        }
    }

    /**
     * Each permission step follows the same pattern. If the permission is already granted, it acts
     * and moves to the next step. If the system says a rationale should be shown, it skips to the
     * next step without asking. Otherwise it requests the permission with a code that
     * onRequestPermissionsResult uses to resume.
     */
    private void requestPhonePermission() {
        logEvent("requestIMEI");
        // Uses request code 101; a grant here, now or from the dialog, leads to readDeviceId.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    SplashActivity.this, Manifest.permission.READ_PHONE_STATE))
                requestLocationPermission();
            else {
                ActivityCompat.requestPermissions(
                        SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
            }
        } else {
            readDeviceId();
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        logEvent("requestLocation");
        // Uses request code 104; when granted, location updates start before the camera step.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestCameraPermission();
            } else {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 104);
            }
        } else {
            LocationTracker.getInstance(this).startLocationUpdates(this);
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {

        // Uses request code 105 and is the last permission step; granted, skipped or answered, it
        // ends in startApi.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.CAMERA)) {
                startApi();
            } else {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.CAMERA}, 105);
            }
        } else {
            startApi();
        }
    }

    private void readDeviceId() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        tm.getDeviceId();

        // Setting the first-open flag makes onCreate start at the location step on later launches.
        DeviceIdentity.setFirstTimeOpenApp(this, true);
    }

    /**
     * Reached only from openUpdateLink for .apk links, using request code 102. In the rationale
     * case only a toast is shown and no download starts.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                Toast.makeText(this, getString(R.string.permission_storage), Toast.LENGTH_SHORT).show();
            else {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        } else startAppDownload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // In every case an empty grantResults array, which means a cancelled request, is treated
        // as a denial. Cases 101, 102, 104 and 105 also send the answer to analytics as "true" or
        // "false".
        switch (requestCode) {
            case 101: {
                logEvent("onRequestPermissionsResult: phonestate");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // These analytics events carry the user profile, the data plan as branch, the
                    // language, and the region code in the device id field.
                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_phone").setValue("true").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                    readDeviceId();
                } else {
                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_phone").setValue("false").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();
                }

                // The chain moves on to location whether phone state was granted or not.
                requestLocationPermission();

                break;
            }
            // On a grant, starts the PushManager SDK with debug mode enabled; this case does not
            // advance the startup chain.
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    PushManager.startWork(getApplicationContext(),
                            0, AppConstants.apiSecret);

                    PushSettings.enableDebugMode(this, true);
                }
                break;
            case 104: {
                logEvent("onRequestPermissionsResult: location");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_location").setValue("true").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                    LocationTracker.getInstance(this).startLocationUpdates(this);
                } else {
                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_location").setValue("false").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();
                }

                // The camera step follows whatever the location answer was.
                requestCameraPermission();
                break;
            }
            case 105: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_camera").setValue("true").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                } else {
                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_camera").setValue("false").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();
                }

                // Network calls begin whatever the camera answer was.
                startApi();
                break;
            }
            // Storage is needed only for the in-app APK download; a grant starts it and a denial
            // only shows a toast.
            case 102: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_storage").setValue("true").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                    startAppDownload();
                } else {
                    AnalyticsTracker.getInstance(this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_perms_storage").setValue("false").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();
                    Toast.makeText(this, getString(R.string.permission_storage), Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    /**
     * Entry point of the network chain. The retry dialog calls it too, so a retry repeats every
     * call from the config fetch onward.
     */
    private void startApi() {
        logEvent("startAPI");
        fetchServerConfig();
    }

    private void fetchServerConfig() {
        // The config URL comes from the "config_url" key in default SharedPreferences, with the
        // literal as the default. The ISSAPI argument uses the domain that was stored before this
        // call.
        ApiClient.sendRequest(this, PreferenceManager.getDefaultSharedPreferences(this).getString("config_url", "https://cdn.example/res/ck.dom"), false, getIssApiUrl(), null, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String data) {
                try {
                    JSONArray arr = new JSONArray(data);
                    AppPreferences.getInstance(SplashActivity.this).setServerDomain(arr.getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppPreferences.getInstance(SplashActivity.this).setServerDomain(PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("fallback_domain", "https://server.example"));
                }

                // The old-user lookup runs unless the stored app version matches this one
                if (getAppState().getAppVersion().equals("") || !getAppState().getAppVersion().equals(versionName)) {
                    verifyLogin();
                    return;
                }

                // The stored version matches the installed one, so the old-user lookup is skipped.
                fetchAccessToken();
            }

            @Override
            public void onError(String error, int errorCode) {
                // On a request failure the fallback domain is stored and the chain continues as on
                // success, so a failed config fetch does not stop startup.
                AppPreferences.getInstance(SplashActivity.this).setServerDomain(PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("fallback_domain", "https://server.example"));

                // Same version test as in onSuccess, with the same two outcomes.
                if (getAppState().getAppVersion().equals("") || !getAppState().getAppVersion().equals(versionName)) {
                    verifyLogin();
                    return;
                }

                fetchAccessToken();
            }
        });
    }

    private void fetchAccessToken() {
        // The token request is keyed on the device UUID.
        String deviceId = DeviceIdentity.getUuid(this);
        ApiClient.getAccessToken(this, deviceId, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String data) {
                LoginResponse loginResponse = (LoginResponse) response;
                // A response is valid only with a non-null result and a non-empty token; anything
                // else shows the retry dialog.
                if (loginResponse.result != null && loginResponse.result.accessToken.length() > 0) {
                    getAppState().setAccessToken(loginResponse.result.accessToken);
                    // The token is stored before fetchUserInfo so later calls can use it. Push
                    // device registration starts just after that request has been sent.
                    fetchUserInfo();

                    PushManager2.getInstance(SplashActivity.this).registerDevice();
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                showNetworkError();
            }
        });
    }

    private void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so retry is the only choice, and it restarts at startApi
        // rather than at the call that failed.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.error_network_msg)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startApi();
            }
        }).create().show();

        // A toast with the same message is shown along with the dialog.
        Toast.makeText(this, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
    }

    public void proceedToNextScreen() {
        if (hasOldUser) {
            // Confirming clears the session and the cached data plan, image list and config, then
            // opens LoginActivity with the saved email. Cancelling does nothing.
            showDialog(null, getString(R.string.splash_old_user_login), new BaseActivity.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    getUserManager().clearSession();
                    getAppState().setDataPlan((DataPlanResponse) null);
                    getAppState().setPrimaryImageList((PrimaryImageListResponse) null);
                    getAppState().setConfigResponse((ProfileResponse) null);

                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("oldUserEmail", oldUserEmail);
                    startActivity(intent);

                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, false);
        } else {
            // Any status code other than 40300 goes straight to the instruction page and skips the
            // device-profile update.
            if (getUserManager().getStatusCode() != 40300) {
                startActivity(new Intent(this, InstructionPageActivity.class));

                finish();
                return;
            }

            // "-9999" is sent as the member id when no user is logged in.
            String memberId = "-9999";

            if (isLoggedIn())
                memberId = getUserProfile().mid;

            String token = PushManager2.getInstance(this).getPushToken();
            String userId = PushManager2.getInstance(this).getUserId();
            String channelId = PushManager2.getInstance(this).getPushAlias();

            // The update sends the push token, user id, alias, region code and member id; its
            // result picks the next screen.
            ApiClient.updateDeviceProfile(this, getLanguage(), token, userId, channelId, getRegionStore().getRegionCode(), memberId, new NetworkHelper.ResponseCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(BaseResponse response, String data) {
                    // Routing order: a "uriScheme" extra comes first, then a data URI whose scheme
                    // is "talvaro" in any letter case, then the logged-out path, and last
                    // MainActivity with true and no link.
                    if (getIntent().getStringExtra("uriScheme") != null) {
                        MainActivity.start(SplashActivity.this, false, getIntent().getStringExtra("uriScheme"));
                        return;
                    }
                    if (getIntent() != null && getIntent().getData() != null && getIntent().getScheme() != null && getIntent().getScheme().equalsIgnoreCase("talvaro")) {
                        String packageUrl = getIntent().getDataString();

                        // The full data string is passed on as the link for MainActivity to
                        // handle.
                        MainActivity.start(SplashActivity.this, false, packageUrl);
                        return;
                    }

                    if (!isLoggedIn()) {
                        // Logged-out users get the splash and tutorial flags reset before going to
                        // the instruction page.
                        getUserManager().setSplashShown(false);
                        getUserManager().setTutorialShown(false);

                        Intent intent = new Intent(SplashActivity.this, InstructionPageActivity.class);
                        startActivity(intent);

                        finish();
                        return;
                    }

                    MainActivity.start(SplashActivity.this, true, null);
                }

                @Override
                public void onError(String error, int errorCode) {
                    // Error code 603 shows the server's error text; confirming clears the session
                    // and cached data, then opens the instruction page. Other codes show the retry
                    // dialog.
                    if (errorCode == 603) {
                        showDialog(null, error, new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                getUserManager().clearSession();
                                getAppState().setDataPlan((DataPlanResponse) null);
                                getAppState().setPrimaryImageList((PrimaryImageListResponse) null);
                                getAppState().setConfigResponse((ProfileResponse) null);

                                Intent intent = new Intent(SplashActivity.this, InstructionPageActivity.class);
                                startActivity(intent);

                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);
                        return;
                    }

                    showNetworkError();
                }
            });
        }
    }

    private void startAppDownload() {
        ApkDownloadTask downloadTask = new ApkDownloadTask();
        // Both the version label and the download URL come from the remote config stored by
        // fetchGeneralInfo, so this must run after that call has succeeded.
        downloadTask.setup(this, getRemoteConfig().appUpdate.new_version);
        downloadTask.execute(getRemoteConfig().appUpdate.link);

        Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();

    }

    private void openUpdateLink(AppUpdate update) {
        // Links ending in ".apk" are downloaded in-app after the storage permission step instead
        // of being opened elsewhere.
        if (update.link.endsWith(".apk")) {
            requestStoragePermission();
        } else {
            if (update.link.startsWith("http://") || update.link.startsWith("market://") || update.link.startsWith("https://")) {
                // http, https and market links go to whatever activity handles ACTION_VIEW, and
                // the splash then closes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.link)));
                finish();
            } else if (update.link.startsWith("www.")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + update.link)));
                finish();
            } else {
                // Exit app since next page cannot be launched
                finish();
            }
        }
    }

    private void showUpdateDialog(final AppUpdate update) {
        // "F" shows a non-cancelable dialog with only a confirm button, so the user can only
        // follow the update link. "S" adds a cancel button that continues to proceedToNextScreen.
        // Any other method value shows no dialog.
        if (update.method.equals("F")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(update.message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsTracker.getInstance(SplashActivity.this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_update_hard").setValue("true").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                    dialog.dismiss();
                    openUpdateLink(update);
                }
            }).create().show();
        } else if (update.method.equals("S")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(update.message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsTracker.getInstance(SplashActivity.this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_update_soft").setValue("true").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                    dialog.dismiss();
                    openUpdateLink(update);
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsTracker.getInstance(SplashActivity.this).newEvent().setCategory("Click").setAction("System").setLabel("dialog_update_soft").setValue("false").setUserProfile(getUserProfile()).setBranch(getAppState().getDataPlan()).setLanguage(getLanguage()).setDeviceId(getRegionStore().getRegionCode()).send();

                    dialog.dismiss();
                    // Declining a soft update continues normal startup routing.
                    proceedToNextScreen();
                }
            }).create().show();
        }
    }

    /**
     * No version comparison is done here. An update applies whenever it exists, sync is false, and
     * both new_version and link are non-empty.
     */
    private boolean needsUpdate(AppUpdate update) {
        if (update == null)
            return false;

        if (update.sync) {
            return false;
        }

        return !(update.new_version == null || update.new_version.length() <= 0 || update.link == null || update.link.length() <= 0);
    }

    private void fetchUserInfo() {
        // Stores the zone list in app state, then requests general info; an error shows the retry
        // dialog.
        ApiClient.getNetzoneList(this, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String data) {
                ZoneListResponse zoneResponse = (ZoneListResponse) response;
                if (zoneResponse != null) {
                    getAppState().setZoneResponse(zoneResponse);

                    fetchGeneralInfo();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                showNetworkError();
            }
        });
    }

    public void fetchGeneralInfo() {
        // This local shadows the versionName field and is read again from PackageManager.
        String versionName;

        try {
            logEvent("RegionService getGeneralInformationData of " + getRegionStore().getRegionCode());
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // Sends the language, region code and version; the result becomes the remote config
            // that needsUpdate and startAppDownload read.
            ApiClient.getGeneralInfo(this, getLanguage(), getRegionStore().getRegionCode(), versionName, new NetworkHelper.ResponseCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(BaseResponse response, String data) {
                    ConfigResponse configResponse = (ConfigResponse) response;

                    // Must be stored first, because getRemoteConfig is read right after to make
                    // the update decision.
                    getAppState().setRemoteConfig(configResponse.result);

                    // A config with no appUpdate skips the update check and goes straight to
                    // routing.
                    if (getRemoteConfig().appUpdate != null) {
                        if (needsUpdate(getRemoteConfig().appUpdate)) {
                            showUpdateDialog(getRemoteConfig().appUpdate);
                        } else {
                            proceedToNextScreen();
                        }
                    } else {
                        proceedToNextScreen();
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    showNetworkError();
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            // If the version lookup fails, no general-info request is sent.
            e.printStackTrace();
        }

    }

    /**
     * Implements TextSupplier; this activity supplies no text and returns null.
     */
    @Override
    public String getText() {
        return null;
    }
}
