/*
 * Keeps the client id, secret and grant type set by AuthManger in static fields and builds the
 * token request URL from them.
 */
package com.minofen.sdkauthcheck.util;

public class Constants {

    private static String clientId = "";
    private static String grantType = "";
    private static String clientSecret = "";

    public final static String ZA_SDK_HOST_DEBUG = "http://oauth.auth-service-test.example/oauth/oauth/token";
    public final static String ZA_SDK_HOST = "https://oauth.auth-service.example/oauth/token"; //生产环境

    public static String getRequestURL(){
        StringBuilder builder = new StringBuilder();
        // The system property overrides the host; the literal comparison is always false, so
        // without the property the production host ZA_SDK_HOST is used.
        String url = System.getProperty("minofen.auth.url", "debug".equals( "release")? ZA_SDK_HOST_DEBUG:ZA_SDK_HOST);
        // With id a, secret b and grant c this appends ?client_id=a&client_secret=b&grant_type=c,
        // with the values as given.
        builder.append(url).append("?")
                .append("client_id=").append(clientId).append("&")
                .append("client_secret=").append(clientSecret).append("&")
                .append("grant_type=").append(grantType);
        return builder.toString();
    }

    public static void setClientId(String client_id) {
        clientId = client_id;
    }

    public static void setClientsecret(String client_secret) {
        clientSecret = client_secret;
    }

    public static void setGrantType(String grant_type) {
        grantType = grant_type;
    }
}
