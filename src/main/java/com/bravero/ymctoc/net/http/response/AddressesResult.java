/*
 * Adds the address list to the envelope; the field starts as null, so check it before use.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.YMCtoCAddress;

import java.util.ArrayList;

/**
 * The current user's addresses.
 */
public class AddressesResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<YMCtoCAddress> addresses;
}
