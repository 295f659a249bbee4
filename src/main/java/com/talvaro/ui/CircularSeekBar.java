package com.talvaro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar: a ring, a progress arc running clockwise from the top, and a pointer with a halo
 * at the end of the arc that shows the progress as a percentage. When touch is enabled, touching
 * or dragging on the view moves the progress to the touched angle.
 */
public class CircularSeekBar extends View {
    private Paint circlePaint;
    private Paint progressPaint;
    private Paint pointerPaint;
    private Paint haloPaint;
    private Paint textPaint;
    private RectF circleRect = new RectF();

    private int max = 100;
    private int progress;
    private float strokeWidth;
    private int pointerRadius;
    private int pointerHaloWidth;
    private boolean touchEnabled = true;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 5 * density;
        pointerRadius = (int) (7 * density);
        pointerHaloWidth = (int) (3 * density);

        circlePaint = newPaint(0xff7f7f7f);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        progressPaint = newPaint(0xff00bfff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        pointerPaint = newPaint(0xff00bfff);
        haloPaint = newPaint(0x8000bfff);
        textPaint = newPaint(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    private static Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public void setIsTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Also the "progress" property animated by ObjectAnimator.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        this.progress = Math.max(0, Math.min(progress, max));
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloWidth(int width) {
        pointerHaloWidth = width;
        invalidate();
    }

    public void setPointerRadius(int radius) {
        pointerRadius = radius;
        invalidate();
    }

    public void setPointerTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    // the ring is inset so that the pointer and its halo stay inside the view
    private float ringRadius() {
        float inset = Math.max(pointerRadius + pointerHaloWidth, strokeWidth / 2);
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - inset;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = ringRadius();
        if (radius <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        float sweep = max > 0 ? 360f * progress / max : 0;

        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawArc(circleRect, -90, sweep, false, progressPaint);

        double angle = Math.toRadians(sweep - 90);
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        canvas.drawCircle(px, py, pointerRadius + pointerHaloWidth, haloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);

        int percent = max > 0 ? progress * 100 / max : 0;
        float textY = py - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", px, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveToTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveToTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                moveToTouch(event);
                // falls through
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    // clockwise angle from the top, e.g. a touch straight right of the centre is a quarter of max
    private void moveToTouch(MotionEvent event) {
        double degrees = Math.toDegrees(Math.atan2(event.getY() - centerY(), event.getX() - centerX())) + 90;
        if (degrees < 0) {
            degrees += 360;
        }
        setProgress((int) Math.round(degrees / 360 * max), true);
    }

    public static interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }
}
