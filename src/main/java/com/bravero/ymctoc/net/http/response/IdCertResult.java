/*
 * Adds one IDCertInfo to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.IDCertInfo;

public class IdCertResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public IDCertInfo idCertInfo;

    public IDCertInfo getIdCertInfo() {
        return idCertInfo;
    }
}
