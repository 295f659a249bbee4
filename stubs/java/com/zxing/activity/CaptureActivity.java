/*
 * Stand-in for the bundled zxing port's com.zxing.activity.CaptureActivity (not served), a camera
 * barcode scanner. The camera is a device that is not had here: the screen answers at once with
 * RESULT_CANCELED and no scan result.
 */
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
