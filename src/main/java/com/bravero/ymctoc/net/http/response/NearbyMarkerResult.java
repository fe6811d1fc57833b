/*
 * Adds queryType and the marker list to the envelope. The element type stays NearbyMarker for
 * every queryType, so callers branch on queryType to know how to read each marker.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.NearbyMarker;

import java.util.ArrayList;

/**
 * The markers of the nearby map (get_markers_by_distance, get_markers_by_level,
 * get_markers_by_gesture_two). queryType says what the markers stand for; 3 means each marker
 * holds products of one place, which a tap opens.
 */
public class NearbyMarkerResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public int queryType;
    public ArrayList<NearbyMarker> markerList;

    public int getQueryType() {
        return queryType;
    }

    public ArrayList<NearbyMarker> getMarkerList() {
        return markerList;
    }
}
