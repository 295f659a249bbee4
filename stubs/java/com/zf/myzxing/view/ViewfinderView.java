/*
 * Stand-in for com.zf.myzxing.view.ViewfinderView (not served), the layer drawn over the camera
 * preview. The camera gives no frames here, so it has no found points to draw and draws nothing of
 * its own; drawViewfinder redraws it.
 */
package com.zf.myzxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zf.myzxing.camera.CameraManager;

public class ViewfinderView extends View {

    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }
}
