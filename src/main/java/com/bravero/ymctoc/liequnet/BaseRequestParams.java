/*
 * Builds the parameters sent with API requests: initializing constructors add device, channel, app
 * version, platform and, when logged in, user id and token. An optional command names the endpoint
 * that HttpApiBase appends to the base URL.
 */
package com.bravero.ymctoc.liequnet;

import android.text.TextUtils;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymsdk.net.http.RequestParams;
import com.bravero.ymsdk.utility.AuthUtils;

public class BaseRequestParams extends RequestParams {
	private static final long serialVersionUID = -4007166086516290789L;
	private String mCommand;
    public static final String SM_DEVICE_ID = "sm_device_id";
    String fingerprint;

	public String getCommand() {
		return mCommand;
	}

	public void setCommand(String command) {
		this.mCommand = command;
	}

	public BaseRequestParams() {
		initBaseParams();
	}

	/**
	 * Passing false leaves the map without the device, version and login fields.
	 */
	public BaseRequestParams(boolean initialize) {
		if (initialize) {
			initBaseParams();
		}
	}

	public BaseRequestParams(String cmd) {
        put("command", cmd);
		setCommand(cmd);
		initBaseParams();
	}
	
	/**
	 * Login values are read once here, so params built before a login or logout keep that moment's
	 * values; user_id and token are left out when empty.
	 */
	private void initBaseParams() {

        put("client_id", SysConstant.DEVICEID);

		put("channel", SysConstant.CHANNEL);
		put("version", SysConstant.VERSION_NAME);
        put("version_code", SysConstant.VERSION_CODE);
		put("source", "android");

        //add sm_device_id params
        put(SM_DEVICE_ID, SysConstant.SM_DEVICEID);

        String userId = LoginUserManager.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            put("user_id", userId);
        }
        String token = LoginUserManager.getInstance().getUserToken();
        if(!TextUtils.isEmpty(token)){
            put("token",token);
        }

	}

	/**
	 * HttpApiBase.post calls this after the API methods have put every parameter, just before
	 * sending.
	 */
	public void doAuthSigh() {
        AuthUtils.addMd5Sign(this);
	}
}
