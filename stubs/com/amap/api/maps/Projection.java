package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the map SDK: converts between map points and map-view pixels for the current
 * camera, linearly (see {@link AMap}).
 */
public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = AMap.pixelsPerDegree(camera.zoom);
        double x = map.getViewWidth() / 2.0 + (latLng.longitude - camera.target.longitude) * scale;
        // Latitude is scaled to pixels exactly as longitude is, a flat linear map, whereas the SDK
        // draws its map in Mercator projection, where higher latitudes are stretched.
        double y = map.getViewHeight() / 2.0 - (latLng.latitude - camera.target.latitude) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = AMap.pixelsPerDegree(camera.zoom);
        double longitude = camera.target.longitude + (point.x - map.getViewWidth() / 2.0) / scale;
        double latitude = camera.target.latitude - (point.y - map.getViewHeight() / 2.0) / scale;
        return new LatLng(latitude, longitude);
    }
}
