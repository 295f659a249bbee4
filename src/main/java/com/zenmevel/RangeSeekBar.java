package com.zenmevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum (whole numbers).
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin, absoluteMax;
	private double minValue, maxValue;
	private boolean notifyWhileDragging;
	private OnRangeSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int dragging = -1;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		minValue = absoluteMin.doubleValue();
		maxValue = absoluteMax.doubleValue();
		radius = 12 * getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (radius * 3));
	}

	@SuppressWarnings("unchecked")
	private T toT(double value) {
		long v = Math.round(value);
		if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) v);
		if (absoluteMin instanceof Long) return (T) Long.valueOf(v);
		if (absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
		if (absoluteMin instanceof Short) return (T) Short.valueOf((short) v);
		if (absoluteMin instanceof Byte) return (T) Byte.valueOf((byte) v);
		return (T) Double.valueOf(value);
	}

	public T getSelectedMinValue() { return toT(minValue); }

	public T getSelectedMaxValue() { return toT(maxValue); }

	public void setSelectedMinValue(T value) { minValue = Math.min(value.doubleValue(), maxValue); invalidate(); }

	public void setSelectedMaxValue(T value) { maxValue = Math.max(value.doubleValue(), minValue); invalidate(); }

	public void setNotifyWhileDragging(boolean flag) { notifyWhileDragging = flag; }

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) { this.listener = listener; }

	private float toX(double value) {
		double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
		double f = span == 0 ? 0 : (value - absoluteMin.doubleValue()) / span;
		return (float) (radius + f * (getWidth() - 2 * radius));
	}

	private double toValue(float x) {
		double f = Math.max(0, Math.min(1, (x - radius) / (getWidth() - 2 * radius)));
		return absoluteMin.doubleValue() + f * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(radius, y - 2, getWidth() - radius, y + 2, paint);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawRect(toX(minValue), y - 2, toX(maxValue), y + 2, paint);
		canvas.drawCircle(toX(minValue), y, radius, paint);
		canvas.drawCircle(toX(maxValue), y, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = minValue == maxValue ? 2 : Math.abs(x - toX(minValue)) <= Math.abs(x - toX(maxValue)) ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging == 2 && toValue(x) != minValue) dragging = toValue(x) < minValue ? 0 : 1;
			if (dragging == 0) minValue = Math.min(toValue(x), maxValue);
			else if (dragging == 1) maxValue = Math.max(toValue(x), minValue);
			invalidate();
			if (notifyWhileDragging && listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = -1;
			if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			break;
		}
		return true;
	}
}
