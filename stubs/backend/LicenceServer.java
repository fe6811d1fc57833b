/*
 * Answers every licence_token call with a fixed invalid_client error, using only the client_id
 * argument.
 */
package backend;

/**
 * Stand-in for the licence server of the card-scan SDK (the OAuth token request of
 * com.minofen.sdkauthcheck): it refuses every client, so the scan screens stay closed. Reached as
 * the command licence_token when the system property minofen.auth.url points at it
 * ({@link #url(BackendServer)}); the query carries client_id, client_secret and grant_type.
 */
public final class LicenceServer {
    private LicenceServer() {
    }

    static void register(BackendServer server) {
        server.register("licence_token", false, call -> Call.ok("access_token", "", "token_type", "", "expires_in", 0,
                "scope", "", "error", "invalid_client",
                "error_description", "授权校验失败：客户端 " + call.param("client_id", "") + " 未获授权"));
    }

    /** The URL that the SDK's licence check is pointed at. */
    public static String url(BackendServer server) {
        return server.baseUrl() + "licence_token";
    }
}
