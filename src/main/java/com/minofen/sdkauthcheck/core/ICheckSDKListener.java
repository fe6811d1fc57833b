package com.minofen.sdkauthcheck.core;

/**
 * Receives the outcome of the licence check that AuthHelper runs.
 */
public interface ICheckSDKListener {

    /**
     * @param errorCode "0" when the check passed, otherwise the failure code
     * @param errorMsg  message for the user, may be empty
     */
    void onGetCheckResult(String errorCode, String errorMsg);
}
