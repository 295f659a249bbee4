package com.talvaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * VideoView that sizes itself to the largest box of the video's aspect ratio that fits in a given
 * area.
 */
public class AspectRatioVideoView extends VideoView {

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the layout size to videoWidth x videoHeight scaled to fit inside areaWidth x
     * areaHeight. Nothing changes while the video size is still unknown (0).
     */
    public void adjustAspectRatio(int videoWidth, int videoHeight, int areaWidth, int areaHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = areaWidth;
        int height = (int) ((long) areaWidth * videoHeight / videoWidth);
        if (height > areaHeight) {
            height = areaHeight;
            width = (int) ((long) areaHeight * videoWidth / videoHeight);
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void fitToScreen(int videoWidth, int videoHeight, int areaWidth, int areaHeight) {
        adjustAspectRatio(videoWidth, videoHeight, areaWidth, areaHeight);
    }
}
