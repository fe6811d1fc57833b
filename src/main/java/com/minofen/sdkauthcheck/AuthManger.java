/*
 * Public entry for the authorization check: stores the client parameters in Constants, then hands
 * the activity and listener to the AuthHelper singleton.
 */
package com.minofen.sdkauthcheck;

import android.app.Activity;

import com.minofen.sdkauthcheck.core.AuthHelper;
import com.minofen.sdkauthcheck.core.ICheckSDKListener;
import com.minofen.sdkauthcheck.util.Constants;

/**
 * 鉴权校验入口
 */
public class AuthManger {

    /**
     * Result codes passed to AuthHelper; codes 1 to 3 reach the listener as "1", success as "0".
     */
    public static int ZA_DETECT_NO_AUTH =1;//无权运行
    public static int ZA_SDK_INNER_ERROR =2; //SDK内部错误
    public static int ZA_SDK_EXPIRED =3; //SDK过期
    public static final int ZA_DETECT_SUCCESS = 0; //校验成功
    public static int ZA_NET_ERROR =4; //网络异常

    /**
     * 认证校验
     * @param client_id client_id
     * @param client_secret client_secret
     * @param grant_type grant_type
     */
    public static void checkVerify(Activity activity , String client_id, String client_secret,String grant_type, ICheckSDKListener listener) {
        // These must be set before the check runs, since the token request URL is built from them.
        Constants.setClientId(client_id);
        Constants.setClientsecret(client_secret);
        Constants.setGrantType(grant_type);
        AuthHelper.getInstance().checkVerify(activity,listener);
    }
}
