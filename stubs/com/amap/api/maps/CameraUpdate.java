package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the map SDK: a camera move, made by {@link CameraUpdateFactory} and applied by
 * {@link AMap#moveCamera(CameraUpdate)}.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after the move, computed from the map's current camera and view size. */
    abstract CameraPosition apply(AMap map);
}
