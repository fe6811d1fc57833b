package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Stand-in for the map SDK: the map view. Draws a plain background and each marker's icon (a dot
 * when the icon cannot be decoded) at its projected place, pans on drags and reports taps.
 */
class MapSurface extends View {

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int dotSize;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context, AMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dotSize = (int) (24 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.rgb(232, 236, 224));
        map.setView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            int[] box = iconBox(marker, projection);
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, box[0], box[1], paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle((box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f, dotSize / 2f, paint);
            }
        }
    }

    /**
     * Only one-finger drags and taps are handled; pinch, double-tap and fling, which zoom the
     * camera or keep it moving in the SDK, do nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnd();
                } else {
                    tap((int) event.getX(), (int) event.getY());
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        // The marker drawn last lies on top, so it is hit first.
        for (int i = markers.size() - 1; i >= 0; i--) {
            int[] box = iconBox(markers.get(i), projection);
            if (x >= box[0] && x < box[2] && y >= box[1] && y < box[3]) {
                map.tapMarker(markers.get(i));
                return;
            }
        }
        map.tapMap(projection.fromScreenLocation(new Point(x, y)));
    }

    /** left, top, right, bottom of the marker's icon in view pixels. */
    private int[] iconBox(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
        int width = bitmap != null ? bitmap.getWidth() : dotSize;
        int height = bitmap != null ? bitmap.getHeight() : dotSize;
        int left = point.x - Math.round(marker.getAnchorU() * width);
        int top = point.y - Math.round(marker.getAnchorV() * height);
        return new int[]{left, top, left + width, top + height};
    }
}
