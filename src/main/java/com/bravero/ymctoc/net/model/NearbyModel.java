/*
 * Holds the nearby-sellers result for one distance: the float distance and its text, a seller
 * count, a map zoom and the NearbyPerson list. The list is a public field with no accessor.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class NearbyModel extends BaseObject {
    private static final long serialVersionUID = -358773975839460322L;

    //返回服务端时的float值
    public float distance;
    //描述内容如：500m  1.5km
    public String distanceDes;
    //用户数量
    public int sellerCount;
    // 默认缩放级别
    private float zoom = 14f;

    public ArrayList<NearbyPerson> nearbyPersons;

    public float getDistance() {
        return distance;
    }

    public String getDistanceDes() {
        return distanceDes;
    }

    public int getSellerCount() {
        return sellerCount;
    }

    public float getZoom() {
        return zoom;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDistanceDes(String distanceDes) {
        this.distanceDes = distanceDes;
    }

    public void setSellerCount(int sellerCount) {
        this.sellerCount = sellerCount;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
