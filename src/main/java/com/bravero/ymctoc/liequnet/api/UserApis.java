/*
 * Static request builders for user account and address calls: each method creates a
 * BaseRequestParams for one action name, puts the caller's values under the server's field names,
 * and hands it to the inherited post together with the callback. Binding a phone, blocking a user
 * and changing the password go to getSecureBaseUrl, and every other call goes to getBaseUrl.
 * requestUserInfo is the only method that touches shared state. It posts only while
 * LoginUserManager reports a login, and it stores the returned user there before passing the
 * result on.
 */
package com.bravero.ymctoc.liequnet.api;

import android.content.Context;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.AddressesResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.BlockedUsersResult;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class UserApis extends HttpApiBase {

    /**
     * Province, city, district and postcode are left out of the request when missing. Name,
     * address, phone and default are always sent as they are.
     */
    public static void addAddress(YMCtoCAddress address, ResponseCallbackImpl<BaseResponse> callback, int type) {
        BaseRequestParams params = new BaseRequestParams("add_address");
        params.put("type", type);
        params.put("name", address.name);
        // A province object whose id is null counts as missing too, so the key is absent rather
        // than sent with a null value; city and district follow the same rule.
        if (address.province != null && address.province.id != null) {
            params.put("province_id", address.province.id);
        }

        if (address.city != null && address.city.id != null) {
            params.put("city_id", address.city.id);
        }

        if (address.district != null && address.district.id != null) {
            params.put("district_id", address.district.id);
        }

        if (address.postcode != null) {
            params.put("postcode", address.postcode);
        }

        params.put("address", address.address);
        params.put("phone_number", address.phoneNumber);
        params.put("default", address.isDefault);
        post(getBaseUrl(), params, callback);
    }

    public static void bindMobile(String mobile, String code, ResponseCallbackImpl<UserInfoResult> callback) {
        BaseRequestParams params = new BaseRequestParams("bind_mobile");
        params.put("phone_num", mobile);
        params.put("verification_code", code);
        // Posted to the secure URL. Unlike requestUserInfo, this method does not store the
        // returned UserInfoResult in LoginUserManager, so the caller must set the current user
        // itself if it needs to.
        post(getSecureBaseUrl(), params, callback);
    }

    public static void blockUser(final String toUserId, final BaseUser.Block isBlock, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("block_user");
        params.put("block_user_id", toUserId);
        // The BaseUser.Block value itself is put as the action, so its form in the request depends
        // on how BaseRequestParams writes that type.
        params.put("action", isBlock);
        post(getSecureBaseUrl(), params, callback);
    }

    public static void deleteAddress(String addressId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("delete_address");
        params.put("address_id", addressId);
        post(getBaseUrl(), params, callback);
    }

    public static void getAddressList(ResponseCallbackImpl<AddressesResult> callback, int type) {
        BaseRequestParams params = new BaseRequestParams("get_address_list");
        params.put("type", type);
        post(getBaseUrl(), params, callback);
    }

    public static void getBlockUsersList(int lastId, int pageSize, ResponseCallbackImpl<BlockedUsersResult> callback) {
        BaseRequestParams params = new BaseRequestParams("blocked_user_list");
        // lastId and pageSize go out as last_id and count, the same paging pair that UserOtherApis
        // uses for its list calls.
        params.put("last_id", lastId);
        params.put("count", pageSize);
        post(getBaseUrl(), params, callback);
    }

    public static void requestUserInfo(final Context context, final ResponseCallbackImpl<UserInfoResult> callback) {
        // When no one is logged in, nothing is posted and the callback is never called, so a
        // caller must not wait on it in that state.
        if (LoginUserManager.getInstance().isLogin()) {
            BaseRequestParams params = new BaseRequestParams("get_user_info");
            // The caller's callback is wrapped rather than passed straight through, so that the
            // user is saved before the caller sees the result; a null caller callback is allowed.
            post(getBaseUrl(), params, new ResponseCallbackImpl<UserInfoResult>() {
                @Override
                public Object getContextOrFragment() {
                    return context;
                }

                @Override
                public void onSuccess(UserInfoResult data) {
                    handleUserInfo(data);
                }

                private void handleUserInfo(UserInfoResult data) {
                    // Only a non-null, succeeded result replaces the current user, and
                    // setCurrentUser also ignores a user with an empty id. The caller is notified
                    // in every case, including a null or failed result.
                    if (data != null && data.isSucceeded()) {
                        LoginUserManager.getInstance().setCurrentUser(data.getUser());
                    }
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(Throwable t, int errorNo) {
                    // A failure leaves LoginUserManager untouched, so the previously stored user
                    // stays current.
                    if (callback != null) {
                        callback.onFailed(t, errorNo);
                    }
                }
            });
        }
    }

    public static void updateAddress(YMCtoCAddress address, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("update_address");
        params.put("address_id", address.id);
        params.put("name", address.name);
        // Province and city are read without a null check, so the address passed here must carry
        // both. District alone is optional, and postcode is always put, possibly as null.
        params.put("province_id", address.province.id);
        params.put("city_id", address.city.id);
        if (address.district != null && address.district.id != null) {
            params.put("district_id", address.district.id);
        }
        params.put("postcode", address.postcode);
        params.put("address", address.address);
        params.put("phone_number", address.phoneNumber);
        params.put("default", address.isDefault);
        post(getBaseUrl(), params, callback);
    }

    public static void updatePwd(String oldPassword, String password, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("update_pwd");
        params.put("old_password", oldPassword);
        params.put("password", password);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The avatar must be non-null. An area the user has not chosen (null) is left out.
     */
    public static void updateUserInfo(BaseUser user, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("update_info");
        params.put("nickname", user.nickname);
        params.put("name", user.name);
        params.put("gender", user.gender);
        params.put("description", user.description);
        // Areas are sent by name here, not by id as in the address calls.
        params.put("province_name", user.province == null ? null : user.province.name);
        params.put("avatar", user.avatar.getToken());
        params.put("city_name", user.city == null ? null : user.city.name);
        params.put("district_name", user.district == null ? null : user.district.name);
        post(getBaseUrl(), params, callback);
    }
}
