/*
 * Adds one HomeFloatLayer to the envelope, read through getHomeFloatLayer.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.HomeFloatLayer;

public class HomeFloatLayerResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public HomeFloatLayer homeFloatLayer;

    public HomeFloatLayer getHomeFloatLayer() {
        return homeFloatLayer;
    }
}
