/*
 * Stand-in for com.zf.myzxing.capture.CaptureHandler (the scanner's decode handler, not served).
 * With no camera frames there is nothing to decode: it hands a result posted as
 * R.id.decode_succeeded to ScannerActivity.handleDecode (no barcode picture, scale 1), and on
 * R.id.restart_preview has the viewfinder drawn again.
 */
package com.zf.myzxing.capture;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.talvaro.R;
import com.talvaro.main.simcard.ScannerActivity;
import com.zf.myzxing.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

public class CaptureHandler extends Handler {

    private final ScannerActivity activity;

    public CaptureHandler(ScannerActivity activity, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, ?> hints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj, null, 1.0f);
        } else if (message.what == R.id.restart_preview) {
            activity.drawViewfinder();
        }
    }

    public void quitSynchronously() {
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.restart_preview);
    }
}
