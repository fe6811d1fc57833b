package com.amap.api.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK: a map without tiles. It keeps the markers and the camera (centre and
 * zoom); the projection is linear, 256 * 2^zoom pixels for 360 degrees on both axes, with the
 * camera target at the centre of the map view. Moving the camera reports onCameraChange and
 * onCameraChangeFinish on the main thread afterwards; dragging the map view pans the camera and
 * reports the finish when the finger lifts. A tap on a marker's icon goes to the marker-click
 * listener, any other tap to the map-click listener.
 */
public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10f);
    private View view;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;

    AMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.apply(this);
        setCamera(moved);
        reportCameraChange(moved, true);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    int getViewWidth() {
        return view != null && view.getWidth() > 0
                ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    int getViewHeight() {
        return view != null && view.getHeight() > 0
                ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * One rate serves both axes, so latitude is linear here; the SDK projects with Web Mercator,
     * where a degree of latitude takes more pixels the further it lies from the equator, so pixel
     * places away from the equator differ from the real map's.
     */
    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Pans by a finger move of (dx, dy) pixels; the finish is reported by dragEnd. */
    void dragBy(float dx, float dy) {
        double scale = pixelsPerDegree(cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        setCamera(new CameraPosition(new LatLng(target.latitude + dy / scale,
                target.longitude - dx / scale), cameraPosition.zoom));
        reportCameraChange(cameraPosition, false);
    }

    void dragEnd() {
        reportCameraChange(cameraPosition, true);
    }

    void tapMarker(Marker marker) {
        if (onMarkerClickListener != null) {
            // The listener's answer is ignored here; in the SDK, false lets the map go on with its
            // own handling of the click, such as showing the marker's info window.
            onMarkerClickListener.onMarkerClick(marker);
        }
    }

    void tapMap(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    private void setCamera(CameraPosition position) {
        cameraPosition = new CameraPosition(position.target, clampZoom(position.zoom));
        redraw.run();
    }

    private void reportCameraChange(final CameraPosition position, final boolean finished) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                    if (finished) {
                        onCameraChangeListener.onCameraChangeFinish(position);
                    }
                }
            }
        });
    }
}
