/*
 * Stand-in for com.imageloading.core.ImageRequestManager (an image loader with no served artifact). with(ctx)
 * .load(url).placeholder(res).into(imageView) is handed on to Picasso, which is served and does that
 * work (a GIF shows its first frame).
 */
package com.imageloading.core;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageRequestManager {

    private final Picasso picasso;

    private ImageRequestManager(Context context) {
        picasso = Picasso.with(context);
    }

    public static ImageRequestManager with(Context context) {
        return new ImageRequestManager(context);
    }

    public RequestCreator load(String url) {
        return picasso.load(url);
    }
}
