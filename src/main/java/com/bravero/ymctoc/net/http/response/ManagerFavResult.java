/*
 * Carries the favorite state after a change, so a caller can update its view from fav and favNum
 * without sending a second request.
 */
package com.bravero.ymctoc.net.http.response;

/**
 * Answer to adding or removing a favorite: id is the product's id, fav and favNum its new state.
 */
public class ManagerFavResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String id;
    public boolean fav;
    public int favNum;

    public String getId() {
        return id;
    }

    public boolean isFav() {
        return fav;
    }

    public int getFavNum() {
        return favNum;
    }
}
