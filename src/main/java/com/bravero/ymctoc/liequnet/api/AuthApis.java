/*
 * Wraps the two identity-verification requests: one submits a verification and the other reads the
 * stored one back as an IdCertResult. Both build parameters under their action constant and post
 * them to the secure base URL rather than the ordinary one.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdCertResult;
import com.bravero.ymctoc.net.model.ProductPicTokens;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Identity verification of the current user.
 */
public class AuthApis extends HttpApiBase {

    /**
     * Sends the name, the id card number and the uploaded card photos (as JSON of the tokens). A
     * non-empty verifiedId renews that earlier verification.
     */
    public static void registerIDCertInfo(String verifiedId, String name, String idNumber, ProductPicTokens tokens,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REGISTER_ID_CERT_INFO);
        params.put("verified_id", verifiedId);
        params.put("name", name);
        params.put("id_number", idNumber);
        // The tokens object becomes one JSON string from the shared Gson instance, so the server
        // receives the whole set of card photos in a single field.
        params.put("images", GsonManager.getGson().toJson(tokens));
        post(getSecureBaseUrl(), params, callback);
    }

    public static void requestIDCertInfo(ResponseCallbackImpl<IdCertResult> callback) {
        BaseRequestParams params = new BaseRequestParams(REQUEST_ID_CERT_INFO);
        post(getSecureBaseUrl(), params, callback);
    }
}
