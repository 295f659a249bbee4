/*
 * Stand-in for com.zf.myzxing.manager.AmbientLightManager (not served), which turns the camera's
 * torch on in the dark. The camera is a device not had here, so there is no torch to turn on.
 */
package com.zf.myzxing.manager;

import android.content.Context;

import com.zf.myzxing.camera.CameraManager;

public class AmbientLightManager {

    public AmbientLightManager(Context context) {
    }

    public void start(CameraManager cameraManager) {
    }

    public void stop() {
    }
}
