package com.talvaro.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * The middle home page's name for an animated GIF drawable read from a stream; it plays as
 * {@link AnimatedRawDrawable} does.
 */
public class GifAnimationDrawable extends AnimatedRawDrawable {

    public GifAnimationDrawable(InputStream stream, boolean loop) throws IOException {
        super(stream, loop);
    }
}
