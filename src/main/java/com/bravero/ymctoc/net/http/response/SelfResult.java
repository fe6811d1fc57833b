/*
 * user is read from its public field, while the two counts have getters; both counts are ints that
 * read 0 when unset.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.User;

/**
 * The logged-in user with the counts of the orders in progress as buyer (buying) and seller
 * (selling).
 */
public class SelfResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public User user;
    public int buying;
    public int selling;

    public int getBuying() {
        return buying;
    }

    public int getSelling() {
        return selling;
    }
}
