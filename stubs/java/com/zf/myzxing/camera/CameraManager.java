/*
 * Stand-in for com.zf.myzxing.camera.CameraManager (the scanner's camera module, not served). The
 * camera is a device that is not had here: openDriver opens a camera that gives no preview frames,
 * so the scanner screen runs and waits, and nothing is ever decoded from it.
 */
package com.zf.myzxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

public class CameraManager {

    private boolean open;

    public CameraManager(Context context, View framingView) {
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public synchronized void closeDriver() {
        open = false;
    }
}
