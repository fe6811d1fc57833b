/*
 * Adds a list of Banner objects to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Banner;

import java.util.ArrayList;

public class BannerResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Banner> bannerList;
}
