package com.talvaro.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drawable that plays an animated GIF read from a stream (e.g. a raw resource), stretched to its
 * bounds. run() shows the current frame and schedules the next one; with loop false it stops on
 * the last frame. Hiding it with setVisible pauses the frames, and a restart starts again from the
 * first frame.
 */
public class AnimatedRawDrawable extends Drawable implements Runnable {
    private static final int FRAME_DELAY_MILLIS = 50;

    private Movie movie;
    private boolean loop;
    private long startTime;
    private long pauseTime;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Reads and closes the stream. Throws IOException when it can't be read or is not a GIF.
     */
    public AnimatedRawDrawable(InputStream stream, boolean loop) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            stream.close();
        }
        byte[] data = out.toByteArray();
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null) {
            throw new IOException("the stream holds no decodable GIF");
        }
        this.loop = loop;
    }

    @Override
    public void run() {
        unscheduleSelf(this);
        if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
        }
        invalidateSelf();
        if (loop || SystemClock.uptimeMillis() - startTime < movie.duration()) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY_MILLIS);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (restart) {
                startTime = 0;
            } else if (pauseTime != 0 && startTime != 0) {
                startTime += SystemClock.uptimeMillis() - pauseTime;
            }
            pauseTime = 0;
            run();
        } else {
            unscheduleSelf(this);
            if (pauseTime == 0) {
                pauseTime = SystemClock.uptimeMillis();
            }
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration();
        int time = 0;
        if (startTime != 0 && duration > 0) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            time = loop ? (int) (elapsed % duration) : (int) Math.min(elapsed, duration);
        }
        movie.setTime(time);

        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
