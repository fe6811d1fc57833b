package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the map SDK: the camera moves the app uses.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on the point, keeping the zoom. */
    public static CameraUpdate changeLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres on the box with the largest zoom that shows all of it inside the view less the
     * padding on each side; a single point gets the largest zoom, a null box changes nothing.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                if (bounds == null) {
                    return map.getCameraPosition();
                }
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                double width = Math.max(1, map.getViewWidth() - 2 * padding);
                double height = Math.max(1, map.getViewHeight() - 2 * padding);
                double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
                // Latitude span is taken as linear, so for boxes far from the equator this zoom
                // differs from the SDK's, which measures latitude in Mercator units.
                double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
                double scale = Math.min(spanLng > 0 ? width / spanLng : Double.MAX_VALUE,
                        spanLat > 0 ? height / spanLat : Double.MAX_VALUE);
                float zoom = scale == Double.MAX_VALUE
                        ? AMap.MAX_ZOOM : (float) (Math.log(scale * 360 / 256) / Math.log(2));
                return new CameraPosition(center, AMap.clampZoom(zoom));
            }
        };
    }

    /** Zooms by the amount, keeping the map point under the given pixel in place. */
    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                LatLng fixed = map.getProjection().fromScreenLocation(focus);
                float zoom = AMap.clampZoom(map.getCameraPosition().zoom + amount);
                double scale = AMap.pixelsPerDegree(zoom);
                double dx = focus.x - map.getViewWidth() / 2.0;
                double dy = focus.y - map.getViewHeight() / 2.0;
                return new CameraPosition(new LatLng(fixed.latitude + dy / scale,
                        fixed.longitude - dx / scale), zoom);
            }
        };
    }
}
