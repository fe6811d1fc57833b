/*
 * Reads and writes the current user's settings with form posts to the plain base url; the getters
 * send no fields and the setters send one each. Push and SMS notifications share the
 * NotificationSetting model, the notification_setting field name and the NotiSetResult answer, and
 * differ only by endpoint. A setting read by getNotificationSet goes back through notificationSet,
 * and one read by getSMSNotifySet goes back through smsNotifySet.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.NotiSetResult;
import com.bravero.ymctoc.net.http.response.PrivacySettingResult;
import com.bravero.ymctoc.net.model.NotificationSetting;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The current user's settings: push and SMS notifications, privacy, referee number. A
 * notification setting goes whole, as JSON.
 */
public class SettingApis extends HttpApiBase {

    /**
     * No fields of its own; the push notification switches come back in a NotiSetResult.
     */
    public static void getNotificationSet(ResponseCallbackImpl<NotiSetResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_NOTIFICATION_SET);
        post(getBaseUrl(), params, callback);
    }

    /**
     * The whole object goes as one JSON string, so every field is sent, not only the changed one.
     */
    public static void notificationSet(NotificationSetting setting, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(NOTIFICATION_SETTING);
        params.put("notification_setting", GsonManager.getGson().toJson(setting));
        post(getBaseUrl(), params, callback);
    }

    public static void getSMSNotifySet(ResponseCallbackImpl<NotiSetResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_SMS_NOTIFY_SET);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Same field name and JSON form as notificationSet; only the endpoint differs.
     */
    public static void smsNotifySet(NotificationSetting setting, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(SMS_NOTIFY_SETTING);
        params.put("notification_setting", GsonManager.getGson().toJson(setting));
        post(getBaseUrl(), params, callback);
    }

    public static void getPrivacySet(ResponseCallbackImpl<PrivacySettingResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRIVACY_SET);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Whether the user's goods are kept private (the switch of the privacy page).
     */
    public static void setPrivacy(boolean myGoodPrivacy, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(PRIVACY_SETTING);
        params.put("my_good_privacy", myGoodPrivacy);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Sets the number of the user who referred the current user.
     */
    public static void setRefereeNum(String refereeNum, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(SET_REFEREE);
        // The number goes as given, and nothing here checks whether it is empty or well formed.
        params.put("referee_num", refereeNum);
        post(getBaseUrl(), params, callback);
    }
}
