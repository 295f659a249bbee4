/*
 * Lets a logged-in user bind a SIM card's ICCID to their account. The ICCID can be typed into a
 * field, pre-filled from the device's SIM once phone-state permission is granted, or captured by
 * ScannerActivity, which binds on its own. A typed value goes through verifyIccid, which asks the
 * server whether binding would overwrite an existing card and shows a matching confirmation
 * dialog; confirming calls submitIccid to do the bind. The "fromRegistration" intent extra, read
 * afresh in several places, turns the screen into a registration step: the button label changes,
 * back is hidden, a skip action appears, and back press or success opens the main screen instead
 * of just finishing.
 */
package com.talvaro.main.simcard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.BaseActivity;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.CardResponse;
import com.talvaro.api.response.SimValidationResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.login.GuestLoginActivity;

/**
 * Activity to change the ICCID
 */
public class RenewICCIDActivity extends CustomActionBarActivity implements TextSupplier {

    /**
     * Request code for launching ScannerActivity, matched again in onActivityResult to recognise
     * the scanner's answer.
     */
    private int scanRequestCode = 5678;
    /**
     * Request codes that tell the two permission requests apart in onRequestPermissionsResult;
     * being final constants lets them serve as switch case labels there.
     */
    private final int phonePermissionRequestCode = 101;
    private final int cameraPermissionRequestCode = 102;

    LinearLayout currentLayout;
    TextView currentIccidView;
    RelativeLayout scanButton;
    EditText iccidInput;
    Button confirmButton;
    /**
     * True only right after navigateBack fills the field from the SIM; any later change to the
     * text resets it to false through the TextWatcher below.
     */
    boolean iccidFilledFromSim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If in-memory app state was lost, the app is restarted instead of building this screen,
        // whose setup reads the user profile and app state.
        if (!isMemoryPreserved()) {
            restartApplication();
        } else {
            setContentView(R.layout.renew_iccid_activity);
            // Guests are sent to the login screen, and finish() removes this activity so it is not
            // left behind the login screen.
            if (!isLoggedIn()) {
                finish();
                startActivity(new Intent(RenewICCIDActivity.this, GuestLoginActivity.class));
            } else {
                setActionBarTitle(getString(R.string.renew_iccid_title));
                // The soft keyboard stays hidden when the window gains focus; it appears only once
                // the user taps the input field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                currentLayout = (LinearLayout) findViewById(R.id.renewiccid_current_layout);
                currentIccidView = (TextView) findViewById(R.id.renewiccid_current_iccid);
                scanButton = (RelativeLayout) findViewById(R.id.renewiccid_scan);
                iccidInput = (EditText) findViewById(R.id.renewiccid_input);
                confirmButton = (Button) findViewById(R.id.renewiccid_input_confirm);

                iccidFilledFromSim = false;

                // Scan logs a click event, then leaves the camera permission handling and the
                // scanner launch to openScanner.
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance(RenewICCIDActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("Sim")
                            .setLabel("btn_scan")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setAccount(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .send();

                        openScanner();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field only shows a prompt toast; any non-empty value, with no
                        // format check here, is logged and sent to verifyIccid for the server-side
                        // check.
                        if (iccidInput.getText() == null || iccidInput.getText().toString().length() == 0) {
                            Toast.makeText(RenewICCIDActivity.this, getString(R.string.renew_enter_iccid),
                                Toast.LENGTH_SHORT).show();
                        } else {
                            AnalyticsTracker.getInstance(RenewICCIDActivity.this).newEvent()
                                .setAction("Click")
                                .setCategory("Sim")
                                .setLabel("btn_ok")
                                .setDeviceId(getRegionStore().getRegionCode())
                                .setUserProfile(getUserProfile())
                                .setAccount(getAppState().getDataPlan())
                                .setLanguage(getLanguage())
                                .send();

                            verifyIccid(iccidInput.getText().toString());
                        }
                    }
                });

                iccidInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Also fires for the programmatic setText in navigateBack; navigateBack
                        // sets the flag to true only after its setText, so the flag survives that
                        // fill.
                        iccidFilledFromSim = false;
                    }
                });

                // Asked on every creation of the screen; when granted, onRequestPermissionsResult
                // calls navigateBack, which copies the SIM serial into the input field.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, phonePermissionRequestCode);

                // Hidden by default; only showCurrentIccid makes it visible, and only when a
                // primary card is found.
                currentLayout.setVisibility(View.GONE);

                // Registration flow: the button reads "continue", the back button is hidden, and
                // the skip action goes straight to the main screen without binding anything.
                if (getIntent().getBooleanExtra("fromRegistration", false)) {
                    confirmButton.setText(getString(R.string.renew_continue));
                    hideBackButton();
                    setActionBarButtonListener(R.id.action_bar_skip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.getInstance(RenewICCIDActivity.this).newEvent()
                                .setAction("Click")
                                .setCategory("Sim")
                                .setLabel("btn_skip")
                                .setDeviceId(getRegionStore().getRegionCode())
                                .setUserProfile(getUserProfile())
                                .setAccount(getAppState().getDataPlan())
                                .setLanguage(getLanguage())
                                .send();

                            goToMain();
                        }
                    });
                    currentLayout.setVisibility(View.GONE);
                } else {
                    // Normal flow shows the account's current primary ICCID above the input.
                    confirmButton.setText(getString(R.string.renew_confirm));
                    showCurrentIccid();
                }

            }
        }
    }

    /**
     * Reads the SIM serial through TelephonyManager, which needs READ_PHONE_STATE, so it is called
     * only from the granted branch of the phone permission result. A null or empty serial leaves
     * the input untouched.
     */
    private void navigateBack() {
        TelephonyManager tMgr =(TelephonyManager)RenewICCIDActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        String iccid = tMgr.getSimSerialNumber();
        if (iccid != null && iccid.length() > 0) {
            iccidInput.setText(iccid);
        }
        iccidFilledFromSim = true;
    }

    /**
     * Opens the scanner only when camera permission is already held. When the rationale applies,
     * a toast is shown and the permission is requested again.
     */
    private void openScanner() {
        // Without the camera permission both branches request it, and the scanner is then launched
        // from onRequestPermissionsResult if the user grants it; the only difference is the
        // explanatory toast.
        if (ContextCompat.checkSelfPermission(RenewICCIDActivity.this,
            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(RenewICCIDActivity.this,
                Manifest.permission.CAMERA)) {
                Toast.makeText(RenewICCIDActivity.this,
                    getString(R.string.permission_camera), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(RenewICCIDActivity.this,
                    new String[] { Manifest.permission.CAMERA }, cameraPermissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(RenewICCIDActivity.this,
                    new String[] { Manifest.permission.CAMERA }, cameraPermissionRequestCode);
            }
        } else {
            // permission already granted
            Intent intent = new Intent(RenewICCIDActivity.this, ScannerActivity.class);
            startActivityForResult(intent, scanRequestCode);
        }
    }

    @Override
    public void onResume() {
        // Logs a screen view on every resume, including each return from the scanner or a dialog.
        AnalyticsTracker.getInstance(this).newScreen(this)
            .setScreenName("Simcard Update")
            .send();

        super.onResume();
    }

    /**
     * Handle when user has given or denied permission for the app
     *
     * @param requestCode
     *                      The request code for different types of permissions being requested.
     * @param permissions
     *                      Permissions that was requested
     * @param grantResults
     *                      The grant results for corresponding permissions which is either
     *                      PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked because each request asks for a single
        // permission; an empty array counts as denied. Request codes not listed here are ignored.
        switch (requestCode) {
            case phonePermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    navigateBack();
                } else {
                    Toast.makeText(RenewICCIDActivity.this,
                        getString(R.string.permission_phone), Toast.LENGTH_SHORT).show();
                }
                break;
            case cameraPermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same launch as the granted branch of openScanner, so a first-time grant
                    // opens the scanner without a second tap.
                    Intent intent = new Intent(RenewICCIDActivity.this, ScannerActivity.class);
                    startActivityForResult(intent, scanRequestCode);
                } else {
                    Toast.makeText(RenewICCIDActivity.this,
                        getString(R.string.permission_camera), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Binds the text currently in the input field to the user's account through
     * ApiClient.bindBundleCard. onStart shows progress and both outcomes dismiss it; on success
     * the screen is left, by going to the main screen in the registration flow or by finishing
     * otherwise, while on error it stays open so the user can retry.
     */
    private void submitIccid() {
        ApiClient.bindBundleCard(RenewICCIDActivity.this, getUserProfile().mid, iccidInput.getText().toString(),
            getLanguage(), new NetworkHelper.ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response, String date) {
                    dismissProgress();
                    CardResponse cardResponse = (CardResponse) response;
                    Toast.makeText(RenewICCIDActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    if (getIntent().getBooleanExtra("fromRegistration", false)) {
                        // show usual menu
                        goToMain();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onError(String message, int status) {
                    // The server's message is preferred; the generic error string is used when the
                    // message is null or empty.
                    if (message != null && message.length() > 0) {
                        Toast.makeText(RenewICCIDActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RenewICCIDActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgress();
                }

                @Override
                public void onStart() {
                    showProgress();
                }
            });
    }

    /**
     * Validation step before any binding, skipped entirely when no user is logged in. On success
     * the server's willOverwrite flag picks the dialog text, the alert variant when binding would
     * replace an existing card and the plain one otherwise; both insert the ICCID with
     * String.format, confirm calls submitIccid and cancel leaves the screen as it is. A null
     * response only dismisses progress.
     */
    private void verifyIccid(final String iccid) {
        if (isLoggedIn()) {
            ApiClient.checkBundleCard(RenewICCIDActivity.this, getUserProfile().mid, iccid,
                getLanguage(), new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(BaseResponse response, String date) {
                        dismissProgress();
                        SimValidationResponse validationResponse = (SimValidationResponse) response;
                        if (validationResponse != null) {

                            if (validationResponse.result.willOverwrite) {
                                showConfirmDialog(getString(R.string.renew_iccid_title),
                                    String.format(getString(R.string.renew_renew_confirm_withalert), iccid),
                                    new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            submitIccid();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            } else {
                                showConfirmDialog(getString(R.string.renew_iccid_title),
                                    String.format(getString(R.string.renew_renew_confirm), iccid),
                                    new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            submitIccid();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            }
                        }
                    }

                    @Override
                    public void onError(String message, int status) {
                        dismissProgress();
                        if (message != null && message.length() > 0) {
                            Toast.makeText(RenewICCIDActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RenewICCIDActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }
                });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from ScannerActivity means it has already bound the scanned ICCID, so this
        // screen only navigates away; cancelling or backing out of the scanner keeps this screen
        // open.
        if (requestCode == scanRequestCode) {
            if (resultCode == RESULT_OK) {
                if (getIntent().getBooleanExtra("fromRegistration", false)) {
                    // show usual menu
                    goToMain();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In the registration flow back acts like skip and opens the main screen instead of
        // returning to the previous one.
        if (getIntent().getBooleanExtra("fromRegistration", false)) {
            // show usual menu
            goToMain();
        } else {
            super.onBackPressed();
        }
    }

    private void goToMain() {
        MainActivity.start(RenewICCIDActivity.this, true, null);
    }

    private void showCurrentIccid() {
        // Walks the cached SIM card list and shows the sid of the first entry marked primary,
        // stopping there; if the list exists but has no primary entry, the layout stays hidden
        // from onCreate.
        if (getAppState().getSimCardList() != null) {
            for (int i = 0; i < getAppState().getSimCardList().result.size(); i++) {
                if (getAppState().getSimCardList().result.get(i).primary) {
                    currentLayout.setVisibility(View.VISIBLE);
                    currentIccidView.setText(getAppState().getSimCardList().result.get(i).sid);
                    break;
                }
            }
        } else {
            currentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getText() {
        // Supplies no text for TextSupplier.
        return null;
    }
}
