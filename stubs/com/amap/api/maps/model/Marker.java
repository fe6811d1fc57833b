package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK: a marker on the map, with an app object attached.
 */
public class Marker {

    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private BitmapDescriptor icon;
    private Object object;
    private Runnable onChange;

    /** Made by the map from its options; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (onChange != null) {
            onChange.run();
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
