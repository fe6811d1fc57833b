/*
 * Adds the account's User to the answer envelope, read through getUser.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.User;

public class AccountResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public User user;

    public User getUser() {
        return user;
    }
}
