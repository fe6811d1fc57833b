/*
 * Builds one request per call and posts it with HttpApiBase.post to the secure base URL: uploading
 * the phone's contacts, inviting users on a platform, and fetching contacts or a Sina friend list.
 * readContactsAndUpload reads the phone contacts on an AsyncTask background thread and stores them
 * in the singleton's contacts map. On the main thread it then either reports failure or hands the
 * map's values to uploadContacts. getContacts() returns whatever the last read stored.
 */
package com.bravero.ymctoc.liequnet.api;

import android.os.AsyncTask;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.FriendsResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCContact;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteApis extends HttpApiBase {
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    //获取所有联系人
    private HashMap<String, CTOCContact> contacts;
    //获取所有手机联系人
    public static HashMap<String, CTOCContact> getContacts() {
        // Returns the singleton's field itself, so it is null until a read in
        // readContactsAndUpload has stored a map.
        return InviteApis.getInstance().contacts;
    }

    //用户手机通信录
    public static void readContactsAndUpload(final ResponseCallbackImpl<BaseResponse> callback) {
        // Only the Integer result matters: fetchContacts ignores its arguments and returns -1 for
        // failure or 0 for success.
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                return fetchContacts(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onContactsFetched(result);
            }

            protected Integer fetchContacts(Integer... params) {
                // Runs on the background thread, and each run replaces any map stored by an
                // earlier call.
                InviteApis.getInstance().contacts = CTOCUtils.getPhoneContacts();
                return InviteApis.getContacts() == null ? -1 : 0;
            }

            protected void onContactsFetched(Integer ret) {
                // Failure is delivered through onSuccess with errorCode -1 and a localized
                // message, so the callback's onSuccess must check errorCode.
                if(ret == -1) {
                    // 失败
                    BaseResponse result = new BaseResponse();
                    result.errorCode = -1;
                    result.serverMsg = YmApp.getInstance().getString(R.string.contact_error);
                    callback.onSuccess(result);
                } else {
                    // Copies the map values into a new list; an empty map reaches the empty-list
                    // branch of uploadContacts, so the callback is never called.
                    uploadContacts(new ArrayList<CTOCContact>(InviteApis.getContacts().values()), callback);
                }
            }

        }.execute(0);
    }

    public static void uploadContacts(ArrayList<CTOCContact> list, ResponseCallbackImpl<BaseResponse> callback) {
        // A null or empty list is only logged: no request is sent and the callback is never
        // invoked.
        if(list == null || list.size() == 0) {
            YmLog.e("uploadContacts", "contacts is null!");
            return;
        }
        BaseRequestParams params = new BaseRequestParams("upload_contacts");
        // The whole list is serialized by Gson into one JSON string under the key "contacts".
        params.put("contacts", GsonManager.getGson().toJson(list));
        HttpApiBase.post(getSecureBaseUrl(), params, callback);
    }

    public static void inviteUsers(int platform, List<BaseUser> users, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("invite_user");
        params.put("platform", platform);
        // Users go as one JSON string, and platform is passed through unchecked.
        params.put("users", GsonManager.getGson().toJson(users));
        HttpApiBase.post(getSecureBaseUrl(), params, callback);
    }

    public static void getContacts(ResponseCallbackImpl<FriendsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_contacts");
        HttpApiBase.post(getSecureBaseUrl(), params, callback);
    }

    public static void getSinaFriendList(ResponseCallbackImpl<FriendsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_friend_sina");
        // Always asks for the first page, starting at last_id 0, with a fixed count of 100.
        params.put("last_id", 0);
        params.put("count", 100);
        HttpApiBase.post(getSecureBaseUrl(), params, callback);
    }

    private static InviteApis instance = null;
    private InviteApis() {
    }
    /**
     * Lazily creates the single instance that holds the shared contacts map.
     */
    public static InviteApis getInstance() {
        if (instance == null) {
            instance = new InviteApis();
        }
        return instance;
    }
}
