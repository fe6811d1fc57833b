/*
 * Holds one distance band of nearby products: the numeric distance, its display text, a product
 * count, a map zoom level and the NearbyProduct list. Each field has a plain getter and setter,
 * with no derived logic between them.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class NearbyFilterModel extends BaseObject {
    private static final long serialVersionUID = -8098734329010533946L;
    private float distance;
    private String distanceDes;
    private int productCount;
    /**
     * Starts at 14 and stays there unless setZoom replaces it, so a fresh instance reports 14
     * rather than the float default of 0.
     */
    private float zoom = 14f;
    private ArrayList<NearbyProduct> products;

    public float getDistance() {
        return distance;
    }

    public String getDistanceDes() {
        return distanceDes;
    }

    public int getProductCount() {
        return productCount;
    }

    public ArrayList<NearbyProduct> getProducts() {
        return products;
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

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProducts(ArrayList<NearbyProduct> products) {
        this.products = products;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
