/*
 * Adds friendList, a list of BaseUser, to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseUser;

import java.util.ArrayList;

public class FriendsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<BaseUser> friendList;
}
