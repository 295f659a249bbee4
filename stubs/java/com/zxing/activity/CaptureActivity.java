/*
 * Stand-in for the bundled zxing port's scanner screen com.zxing.activity.CaptureActivity (a library
 * project of its own, not served). The camera is a device that isn't had here: the screen gets no
 * frames to decode, so it ends at once with RESULT_CANCELED and no "result" extra.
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
