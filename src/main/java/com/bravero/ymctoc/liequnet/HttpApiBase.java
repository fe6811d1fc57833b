/*
 * Sends the app's HTTP calls through the shared HttpManager. Every call first checks connectivity
 * and, when offline, fails the callback and stops. Otherwise the URL is the base URL followed by
 * the params' command, and the callback is wrapped in ResponseCallbackBR. get sends the params as
 * they are, while post signs them first; download skips both the URL building and the wrapping.
 */
package com.bravero.ymctoc.liequnet;

import android.content.Context;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.callback.DownloadCallback;
import com.bravero.ymctoc.liequnet.callback.ResponseCallbackBR;
import com.bravero.ymctoc.net.http.command.CommandInterface;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallback;

public class HttpApiBase implements CommandInterface{

	public HttpApiBase() {
	}

	/**
	 * Plain concatenation, so baseUrl must end with a slash and the params must carry a command;
	 * for example, the default base followed by get_bank_list gives the endpoint path ending in
	 * c2c/get_bank_list.
	 */
	private static String buildUrl(String baseUrl, BaseRequestParams pars) {
		return baseUrl + pars.getCommand();
	}

	// Reports a network error to the callback when offline; the request is then not sent
	private static boolean handleNoNetwork(ResponseCallback callback) {
		// A null callback still makes this return true, so the request is dropped without notice;
		// onFailed gets error number 0 and is followed by onFinish, because no later response will
		// end the call.
		if (!NetworkUtils.isConnected()) {
			if (callback != null) {
				callback.onFailed(new Throwable(YmApp.getInstance().getString(
                        R.string.network_error)), 0);
				callback.onFinish();
			}
			return true;
		}
		return false;
	}

	public static void download(String url, String savePath, final DownloadCallback callback) {
		if (handleNoNetwork(callback)) {
			return;
		}
		HttpManager.getInstance().download(url, savePath, callback);
	}

	public static void get(Context context, String baseUrl, BaseRequestParams pars,
			final ResponseCallback callback) {
		if (handleNoNetwork(callback)) {
			return;
		}
		String url = buildUrl(baseUrl, pars);
		HttpManager.getInstance().get(context, url, pars, wrapCallback(callback));
	}

	public static void get(final String baseUrl, final BaseRequestParams pars,
			final ResponseCallback callback) {
		if (handleNoNetwork(callback)) {
			return;
		}
		String url = buildUrl(baseUrl, pars);
		HttpManager.getInstance().get(url, pars, wrapCallback(callback));
	}

	/**
	 * Returns the same URL as getSecureBaseUrl. Only requestAccount uses the secure one. The
	 * system property ymctoc.base.url, when set, points both at another server.
	 */
	public static String getBaseUrl() {
		return System.getProperty("ymctoc.base.url", "https://api.shop.example/c2c/");
	}

	public static String getSecureBaseUrl() {
		return System.getProperty("ymctoc.base.url", "https://api.shop.example/c2c/");
	}

    private static ResponseCallbackBR wrapCallback(ResponseCallback cb) {
        return new ResponseCallbackBR(cb);
    }

	public static void post(Context context, String baseUrl, BaseRequestParams pars,
			final ResponseCallback callback) {
		if (handleNoNetwork(callback)) {
			return;
		}
		// Signing happens after the caller's puts and before sending, so a parameter added after
		// this line is put in after signing.
		pars.doAuthSigh();
		String url = buildUrl(baseUrl, pars);
		HttpManager.getInstance().post(context, url, pars, wrapCallback(callback));
	}

	public static void post(String baseUrl, BaseRequestParams pars,
			final ResponseCallback callback) {
		if (handleNoNetwork(callback)) {
			return;
		}
		pars.doAuthSigh();
		String url = buildUrl(baseUrl, pars);
		// Unlike the Context overload, this fetches the manager with the application instance.
		HttpManager.getInstance(YmApp.getInstance()).post(url, pars, wrapCallback(callback));
	}

}
