/*
 * Adds a list of blocked users and totalCount to the envelope. totalCount arrives apart from the
 * list, so it is not simply the list's size.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseUser;

import java.util.ArrayList;

public class BlockedUsersResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public int totalCount;
    public ArrayList<BaseUser> blockedUserList;

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<BaseUser> getBlockedUserList() {
        return blockedUserList;
    }
}
