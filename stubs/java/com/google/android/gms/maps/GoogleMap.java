/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.GoogleMap (not served): no
 * map tiles are had, so its view draws the markers on a plain background, placed by the Web
 * Mercator projection around the camera, with the info window of the chosen marker above it.
 * A tap on a marker goes to the OnMarkerClickListener. There is no location source: the
 * my-location layer is only switched on and off, and no location change is reported.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Owner {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private final List<Marker> markers = new ArrayList<Marker>();
    private Marker infoMarker;
    private MapView view;

    View createView(Context context) {
        view = new MapView(context);
        return view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        redraw();
        return marker;
    }

    @Override
    public void markerChanged(Marker marker, boolean showInfoWindow) {
        if (showInfoWindow) {
            infoMarker = marker;
        }
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private class MapView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(229, 227, 223));
        }

        // Web Mercator: the world is 256 * 2^zoom pixels wide.
        private float[] toScreen(LatLng p) {
            double scale = 256 * Math.pow(2, zoom);
            double x = (p.longitude - target.longitude) / 360 * scale;
            double y = (mercatorY(target.latitude) - mercatorY(p.latitude)) / (2 * Math.PI) * scale;
            return new float[] {(float) (getWidth() / 2 + x), (float) (getHeight() / 2 + y)};
        }

        private double mercatorY(double latitude) {
            double s = Math.sin(Math.toRadians(latitude));
            return 0.5 * Math.log((1 + s) / (1 - s));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : markers) {
                float[] xy = toScreen(marker.position);
                Drawable icon = marker.getIconRes() == 0 ? null : getResources().getDrawable(marker.getIconRes());
                if (icon != null && icon.getIntrinsicWidth() > 0) {
                    int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                    icon.setBounds((int) xy[0] - w / 2, (int) xy[1] - h, (int) xy[0] + w / 2, (int) xy[1]);
                    icon.draw(canvas);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(xy[0], xy[1], 12, paint);
                }
            }
            if (infoMarker != null && infoWindowAdapter != null) {
                View info = infoWindowAdapter.getInfoWindow(infoMarker);
                if (info == null) {
                    info = infoWindowAdapter.getInfoContents(infoMarker);
                }
                if (info != null) {
                    float[] xy = toScreen(infoMarker.position);
                    info.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                    info.layout(0, 0, info.getMeasuredWidth(), info.getMeasuredHeight());
                    canvas.save();
                    canvas.translate(xy[0] - info.getMeasuredWidth() / 2, xy[1] - 48 - info.getMeasuredHeight());
                    info.draw(canvas);
                    canvas.restore();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (int i = markers.size() - 1; i >= 0; i--) {
                    float[] xy = toScreen(markers.get(i).position);
                    if (Math.abs(event.getX() - xy[0]) < 48 && Math.abs(event.getY() - xy[1]) < 48) {
                        Marker marker = markers.get(i);
                        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                            target = marker.position;
                            marker.showInfoWindow();
                        }
                        return true;
                    }
                }
            }
            return true;
        }
    }
}
