/*
 * Wraps one Permute holding the seller's and the buyer's product lists; getPermute returns the
 * field unchanged, null when unset.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Permute;

public class PermuteResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Permute permute;

    public Permute getPermute() {
        return permute;
    }
}
