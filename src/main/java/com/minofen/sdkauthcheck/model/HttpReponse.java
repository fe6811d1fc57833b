/*
 * Holds the token service's parsed JSON reply and builds one from JSON text; success is judged
 * only by a non-empty access token.
 */
package com.minofen.sdkauthcheck.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReponse {

    private String accessToken;
    private String tokenType;
    private Integer expiresIn;
    private String scope;
    private String error;
    private String error_description;

    private static final int ZA_SUCCESS  = 0; //成功

    public String getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public boolean isSuccess(){
        // Only the access token decides success; the error fields are not consulted here.
        return accessToken != null && accessToken.length()>0;
    }

    /**
     * Reads the fields in a fixed order with getString and getInt, which throw on a missing key,
     * so the result holds every field before the first missing one. Example:
     * {"access_token":"abc"} yields an object with only accessToken set, which still passes
     * isSuccess; text that is not a JSON object yields null. The receiver's own fields are never
     * used.
     */
    public HttpReponse jsonToObj(String jsonObject) {
        // Json的解析类对象
        JSONObject jsonParser = null;
        HttpReponse datas= null;
        try {
            // 创建json解析类对象

            try {
                jsonParser = new JSONObject(jsonObject);
                datas = new HttpReponse();
                datas.setAccessToken(jsonParser.getString("access_token"));
                datas.setTokenType(jsonParser.getString("token_type"));
                datas.setExpiresIn(jsonParser.getInt("expires_in"));
                datas.setScope(jsonParser.getString("scope"));
                datas.setError(jsonParser.getString("error"));
                datas.setError_description(jsonParser.getString("error_description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } finally {
            // 任何异常都返回已解析的部分结果
            return datas;
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
