/*
 * Adds the home page's banners, feed ads, products and happenTime to the envelope. The banner list
 * is the field mBanner, read through getmBanner, and each list is filled by its field name.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.Product;

import java.util.ArrayList;

public class HomeResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Banner> mBanner;
    public ArrayList<AdPosition> feedAdList;
    public ArrayList<Product> goodList;
    public long happenTime;

    public ArrayList<Banner> getmBanner() {
        return mBanner;
    }

    public ArrayList<AdPosition> getFeedAdList() {
        return feedAdList;
    }

    public ArrayList<Product> getGoodList() {
        return goodList;
    }

    public long getHappenTime() {
        return happenTime;
    }
}
