/*
 * Runs the authorization check: a token cached in shared preferences counts as success at once;
 * otherwise, if a network is present, it POSTs to the token URL on a background thread, parses the
 * JSON reply, saves a returned access token and reports the outcome. The activity and listener
 * given to checkVerify are kept in fields and used by every later step, so a new call replaces
 * them for any request still running. All outcomes go through dispatchResult, which folds the
 * internal codes into the strings "0", "1" or "4" for the listener.
 */
package com.minofen.sdkauthcheck.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.minofen.sdkauthcheck.AuthManger;
import com.minofen.sdkauthcheck.model.HttpReponse;
import com.minofen.sdkauthcheck.util.Constants;
import com.minofen.sdkauthcheck.util.SPUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class AuthHelper {

    private static AuthHelper instance = null;
    private Activity activity;
    private ICheckSDKListener listener;

    /**
     * 获取 AuthHelper,负责实际 鉴权校验流程
     *
     * @return AuthHelper 实例
     */
    public static AuthHelper getInstance() {
        if (instance == null) {
            synchronized (AuthHelper.class) {
                instance = new AuthHelper();
            }
        }
        return instance;
    }

    /**
     * 检测网络
     */
    public static boolean isNetworkAvaliable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns false without the network state permission on API 23 and later; otherwise
            // true only when an active network reports connected.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        if (context != null) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    /**
     * 鉴权校验
     *
     * @param listener 原生集成调用回调
     */
    public void checkVerify(Activity activity, ICheckSDKListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Any non-empty saved token is treated as success with an empty message, and no server
        // call is made.
        String token = SPUtil.getStringData(activity, SPUtil.KEY_TOKEN, "");
        if (token.isEmpty()){
            startVerification();
        }else{
            notifyResult(AuthManger.ZA_DETECT_SUCCESS, "");
        }
    }

    private void startVerification() {
        //开始验证
        if (isNetworkAvaliable(activity)) {
            //从服务器获取Token
            requestToken();
        } else {
            //检测到异常
            dispatchResult(AuthManger.ZA_NET_ERROR, "网络异常，请稍后再试");
        }
    }

    private void notifyResult(final int error, final String msg) {
        dispatchResult(error, msg);
    }

    private void dispatchResult(int error, String msg) {
        // Codes 1 to 3 all map to "1" with the caller's message; ZA_NET_ERROR (4) and any other
        // code fall to the default, which sends "4" and replaces the message with the fixed
        // network error text.
        switch (error) {
            case AuthManger.ZA_DETECT_SUCCESS:
                listener.onGetCheckResult("0", msg);
                break;
            case 1: // ZA_DETECT_NO_AUTH
            case 2: // ZA_SDK_INNER_ERROR
            case 3: // ZA_SDK_EXPIRED
                listener.onGetCheckResult("1", msg);
                break;
            default:
                listener.onGetCheckResult(String.valueOf(AuthManger.ZA_NET_ERROR), "网络异常，请稍后再试");
                break;
        }
    }

    private void requestToken() {
        // Network I/O runs on a new thread; the listener is called from this thread for exceptions
        // and from the UI thread for parsed responses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    final String requestUrl = Constants.getRequestURL();

                    URL url = new URL(requestUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setConnectTimeout(3000);
                    connection.setRequestProperty("Content-Type", "application/Json; charset=" + "UTF-8");     // 设置媒体类型
                    // The body is empty: client id, secret and grant type travel in the query
                    // string from Constants.getRequestURL.
                    OutputStream os = connection.getOutputStream();
                    os.flush();
                    os.close();
                    Log.d("ZALivenessSDKRemotedata","response code :"+ connection.getResponseCode());
                    final HttpReponse result = new HttpReponse();

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    String resStr = "";
                    // Lines are joined without separators, which is enough for JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        resStr = resStr + line;
                    }
                    reader.close();
                    Log.d("ZALivenessSDKRemotedata","response length :"+resStr.length());
                    // jsonToObj returns null when the text is not a JSON object, which
                    // handleResponse reports as a network error.
                    final HttpReponse res  = result.jsonToObj(resStr);
                    handleResponse(res);

                } catch (UnknownHostException e) {
                    // An unknown host reaches the listener as "4"; any other failure, including an
                    // error status whose input stream throws, goes out as "1" through
                    // ZA_SDK_INNER_ERROR.
                    notifyResult(AuthManger.ZA_NET_ERROR, "网络连接错误");
                } catch (Exception e) {
                    notifyResult(AuthManger.ZA_SDK_INNER_ERROR, "SDK 内部错误");
                    Log.e(getClass().getName(), e.getMessage());
                } finally {
                    if (reader != null){
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }

    private void handleResponse(final HttpReponse response) {
        if (response == null){
            notifyResult(AuthManger.ZA_NET_ERROR, "网络请求错误");
        }else{
            //需要在UI线程中执行
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccess()){
                        // The token is saved before the listener hears success, so a later
                        // checkVerify finds it and skips the request.
                        saveToken(response.getAccessToken());
                        notifyResult(AuthManger.ZA_DETECT_SUCCESS, response.getError_description());
                    }else {
                        // A reply without a non-empty access_token reaches the listener as "1"; if
                        // the access_token key is absent, parsing stopped before
                        // error_description, so the message is null.
                        notifyResult(AuthManger.ZA_DETECT_NO_AUTH, response.getError_description());
                    }
                }
            });
        }
    }

    private void saveToken(String token) {
        SPUtil.saveData(activity, SPUtil.KEY_TOKEN, token);
    }
}
