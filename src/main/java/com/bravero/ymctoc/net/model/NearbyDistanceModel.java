/*
 * Carries one distance as the server's float plus its display text; only the float has an
 * accessor.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class NearbyDistanceModel extends BaseObject{
    private static final long serialVersionUID = -741942577829398993L;

    //返回服务端时的float值
    public float distance;
    //描述内容如：500m  1.5km
    public String distanceDes;

    public float getDistance() {
        return distance;
    }
}
