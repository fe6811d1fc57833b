/*
 * Adds one Banner to the envelope, read through getBanner.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Banner;

public class BannerDetailResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Banner banner;

    public Banner getBanner() {
        return banner;
    }
}
