/*
 * Holds one boolean flag, myGoodPrivacy, which reads false whenever it was never set.
 */
package com.bravero.ymctoc.net.http.response;

public class PrivacySettingResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public boolean myGoodPrivacy;

    public boolean getMyGoodPrivacy() {
        return myGoodPrivacy;
    }
}
