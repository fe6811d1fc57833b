/*
 * Holds process-wide static state for the SDK: the client id, grant type and client secret that
 * callers set and the scan screen reads for its authorization check, an SDK id and version number,
 * a lookup of the saved token, and one shared VerifyParams object.
 */
package minofen.com.idbankcard;

import android.content.Context;

import com.minofen.sdkauthcheck.util.SPUtil;

import minofen.com.idbankcard.idcard.model.VerifyParams;

/**
 * 常量类
 */

public class Constant {

    public static String getClientId() {
        return clientId;
    }
    public static String getGrantType() {
        return grantType;
    }

    public static String getClientsecret() {
        return clientsecret;
    }

    public static void setClientsecret(String clientsecret) {
        Constant.clientsecret = clientsecret;
    }

    public static void setGrantType(String grantType) {
        Constant.grantType = grantType;
    }

    public static void setClientId(String clientId) {
        Constant.clientId = clientId;
    }

    private static String clientId = "";
    private static String grantType = "";
    private static String clientsecret = "";


    //sdk 的id
    public static String SDK_ID = "ZAIDBankCardDetectSDK";
    public static int SDK_VERSION = 170828;

    //    保存的token
    public static String getToken(Context context) {
        // Reads the string stored under KEY_TOKEN through SPUtil on every call; nothing is cached
        // here.
        return SPUtil.getStringData(context, "KEY_TOKEN", "");
    }

    /**
     * One instance for the whole process, so every caller of getVerifyParams sees the image last
     * set through setVerifyParamsImage.
     */
    private static final VerifyParams verifyParams = new VerifyParams();

    public static void setVerifyParamsImage(String image) {
        verifyParams.setImage(image);
    }

    public static VerifyParams getVerifyParams() {
        return verifyParams;
    }

}
