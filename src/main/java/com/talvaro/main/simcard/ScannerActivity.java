/*
 * Shows a live camera preview, decodes a barcode from it and turns the decoded ICCID into a bind
 * request for the logged-in user. Camera setup follows the preview surface's lifecycle: onResume
 * builds a fresh CameraManager and either opens the camera at once, when the surface still exists,
 * or waits for surfaceCreated, while onPause stops the decode handler and closes the camera again.
 * A decoded value goes through confirmRenewal, which checks it with the server and asks for
 * confirmation; submitIccid then binds it and finishes with RESULT_OK for the calling screen.
 * Server errors and cancelled dialogs restart the preview so the user can scan again.
 */
package com.talvaro.main.simcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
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
import com.zf.myzxing.camera.CameraManager;
import com.zf.myzxing.capture.CaptureHandler;
import com.zf.myzxing.capture.InactivityTimer;
import com.zf.myzxing.manager.AmbientLightManager;
import com.zf.myzxing.manager.BeepManager;
import com.zf.myzxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Scanner page
 */
public class ScannerActivity extends CustomActionBarActivity implements SurfaceHolder.Callback, TextSupplier {

    private CameraManager cameraManager;
    private CaptureHandler decodeHandler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface exists; onResume uses it to open the camera now or wait
     * for surfaceCreated, and onPause to decide whether the surface callback must be removed.
     */
    private boolean hasSurface;
    /**
     * Passed unchanged to each new CaptureHandler; decodeFormats and characterSet are reset to
     * null on every resume.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private SurfaceView previewView;
    private View scannerCard;
    /**
     * Result waiting to be posted to the decode handler; see sendDecodeMessage for when it is kept
     * or cleared.
     */
    private Result lastResult;

    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(9);
        super.onCreate(savedInstanceState);

        if (!isMemoryPreserved()) {
            restartApplication();
        } else {
            setContentView(R.layout.renew_iccid_scanner_activity);
            setActionBarTitle(getString(R.string.scan_title));

            viewfinderView = (ViewfinderView) findViewById(R.id.scanner_viewfinder_view);
            previewView = (SurfaceView) findViewById(R.id.scanner_preview_view);
            scannerCard = findViewById(R.id.scanner_card);

            // The surface does not exist yet; surfaceCreated sets this flag and opens the camera.
            hasSurface = false;
            inactivityTimer = new InactivityTimer(this);
            beepManager = new BeepManager(this);
            ambientLightManager = new AmbientLightManager(this);
        }
    }

    /**
     * Entry point for each decoded barcode: the inactivity timer is reset and a beep plays first.
     * A null or empty text restarts the preview at once; any other text is logged as a scan and
     * handed to confirmRenewal.
     */
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        beepManager.playBeep();
        String text = result.getText();
        logEvent("rawResult:"+result.getText());
        if (text == null || "".equals(text)) {
            restartPreviewAfterDelay(0L);
        } else {
            AnalyticsTracker.getInstance(ScannerActivity.this).newEvent()
                    .setAction("Scan")
                    .setCategory("Sim")
                    .setLabel("scan_sim")
                    .setDeviceId(getRegionStore().getRegionCode())
                    .setUserProfile(getUserProfile())
                    .setAccount(getAppState().getDataPlan())
                    .setLanguage(getLanguage())
                    .send();

            confirmRenewal(result.getText());
        }
    }

    /**
     * On success RESULT_OK tells RenewICCIDActivity the bind is done and this screen closes; on
     * error the message is shown, progress dismissed and scanning restarts.
     */
    private void submitIccid(String iccid) {
        ApiClient.bindBundleCard(ScannerActivity.this, getUserProfile().mid, iccid,
            getLanguage(), new NetworkHelper.ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response, String date) {
                    dismissProgress();
                    CardResponse cardResponse = (CardResponse) response;
                    Toast.makeText(ScannerActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String message, int status) {
                    if (message != null && message.length() > 0) {
                        Toast.makeText(ScannerActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ScannerActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgress();
                    restartPreviewAfterDelay(0L);
                }

                @Override
                public void onStart() {
                    showProgress();
                }
            });
    }

    /**
     * willOverwrite picks the alert or plain confirmation text, as RenewICCIDActivity.verifyIccid
     * does, but under the menu title. Confirm logs an event and calls submitIccid; cancel resumes
     * scanning. A null response dismisses progress without showing a dialog or restarting the
     * preview.
     */
    private void confirmRenewal(final String iccid) {
        ApiClient.checkBundleCard(ScannerActivity.this, getUserProfile().mid, iccid,
            getLanguage(), new NetworkHelper.ResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response, String date) {
                    dismissProgress();
                    SimValidationResponse validationResponse = (SimValidationResponse) response;
                    if (validationResponse != null) {

                        if (validationResponse.result.willOverwrite) {
                            showConfirmDialog(getString(R.string.menu_renewiccid),
                                String.format(getString(R.string.renew_renew_confirm_withalert), iccid),
                                new BaseActivity.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        AnalyticsTracker.getInstance(ScannerActivity.this).newEvent()
                                                .setAction("Click")
                                                .setCategory("Sim")
                                                .setLabel("dialog_confirm")
                                                .setDeviceId(getRegionStore().getRegionCode())
                                                .setUserProfile(getUserProfile())
                                                .setAccount(getAppState().getDataPlan())
                                                .setLanguage(getLanguage())
                                                .send();

                                        submitIccid(iccid);
                                    }

                                    @Override
                                    public void onCancel() {
                                        restartPreviewAfterDelay(0L);
                                    }
                                });
                        } else {
                            showConfirmDialog(getString(R.string.menu_renewiccid),
                                String.format(getString(R.string.renew_renew_confirm), iccid),
                                new BaseActivity.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        AnalyticsTracker.getInstance(ScannerActivity.this).newEvent()
                                                .setAction("Click")
                                                .setCategory("Sim")
                                                .setLabel("dialog_confirm")
                                                .setDeviceId(getRegionStore().getRegionCode())
                                                .setUserProfile(getUserProfile())
                                                .setAccount(getAppState().getDataPlan())
                                                .setLanguage(getLanguage())
                                                .send();

                                        submitIccid(iccid);
                                    }

                                    @Override
                                    public void onCancel() {
                                        restartPreviewAfterDelay(0L);
                                    }
                                });
                        }
                    }
                }

                @Override
                public void onError(String message, int status) {
                    dismissProgress();
                    if (message != null && message.length() > 0) {
                        Toast.makeText(ScannerActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ScannerActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    restartPreviewAfterDelay(0L);
                }

                @Override
                public void onStart() {
                    showProgress();
                }
            });
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this)
            .setScreenName("Simcard Scan")
            .send();

        super.onResume();
        // A new CameraManager is built on every resume and handed to the viewfinder; decodeHandler
        // is cleared so initCamera creates a CaptureHandler bound to this new manager.
        cameraManager = new CameraManager(getApplication(), scannerCard);
        viewfinderView.setCameraManager(cameraManager);
        decodeHandler = null;
        showViewfinder();

        SurfaceHolder surfaceHolder = previewView.getHolder();
        // If the surface outlived the pause, the camera opens right away; otherwise this activity
        // registers as the surface callback and surfaceCreated opens it later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        beepManager.prepare();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();

        // In the surviving-surface path these resets run after initCamera has already built its
        // handler, so they take effect for the next handler created.
        decodeFormats = null;
        characterSet = null;
    }

    public void onPause() {
        // The decode handler is stopped and dropped before the camera driver closes; the next
        // onResume creates both again.
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        // With no surface yet, the callback added in onResume is removed so surfaceCreated cannot
        // open the camera while the activity is paused.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    public void onDestroy() {
        getWindow().clearFlags(128);
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation; a repeated call while hasSurface is true
        // does nothing.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again instead of
        // opening the camera directly.
        hasSurface = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Does nothing for a null holder or an already open camera, so the camera is opened only
        // once. The CaptureHandler is built only if none exists. An IOException or
        // RuntimeException while opening shows an error dialog whose button closes the scanner.
        if (surfaceHolder != null && !cameraManager.isOpen()) {
            try {
                cameraManager.openDriver(surfaceHolder);
                if (decodeHandler == null) {
                    decodeHandler = new CaptureHandler(this, this.decodeFormats, this.decodeHints, this.characterSet, this.cameraManager);
                }

                // Posts any result stored in lastResult while no handler existed; with nothing
                // stored, nothing is posted.
                sendDecodeMessage((Bitmap) null, (Result) null);
            } catch (IOException ioe) {
                showErrorDialog();
            } catch (RuntimeException e) {
                showErrorDialog();
            }
        }
    }

    /**
     * With no handler the given result, even null, replaces lastResult. With a handler, a non-null
     * result replaces lastResult, a non-null lastResult is posted as decode_succeeded, and
     * lastResult is then cleared. Example: a result stored before the camera opened is posted when
     * initCamera later calls this with null.
     */
    private void sendDecodeMessage(Bitmap bitmap, Result result) {
        if (decodeHandler == null) {
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }

            if (lastResult != null) {
                Message message = Message.obtain(decodeHandler, R.id.decode_succeeded, lastResult);
                decodeHandler.sendMessage(message);
            }

            lastResult = null;
        }
    }

    public ViewfinderView navigateBack() {
        return viewfinderView;
    }

    /**
     * Null before initCamera creates the handler and again after onPause clears it.
     */
    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    /**
     * Returns the instance built by the latest onResume; null before the first resume.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
        builder.setMessage(getString(R.string.error));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Schedules a restart_preview message on the decode handler after delayMS milliseconds, and
     * every caller here passes 0. Without a handler only the viewfinder is shown again.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (decodeHandler != null) {
            decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }

        showViewfinder();
    }

    private void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public String getText() {
        // Supplies no text for TextSupplier.
        return null;
    }

}
