package com.bravero.ymctoc.net.http.response;

public class AddressesResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
