/*
 * Holds the logged-in user's session in a lazily created process-wide singleton and mirrors it to
 * ConfigUtils key-value storage. The constructor restores the user, token and private key from
 * storage, the setters update memory and write through, and clear wipes both. Request code reads
 * the session through isLogin, getUserToken and getPrivateKey, and UserApis.requestUserInfo feeds
 * fresh users in through setCurrentUser. The referee number is stored and loaded on its own and
 * survives clear.
 */
package com.bravero.ymctoc.liequnet.api.login;

import android.text.TextUtils;

import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.utility.ConfigUtils;

public class LoginUserManager {

    private static final String KEY_REFEREE_NUM="com.bravero.ymctoc.net.http.api.login.referee_key";
    private static final String KEY_PRIVATE_KEY = "com.bravero.ymctoc.net.http.api.login.private_key";

    private static final String KEY_USER_TOKEN = "com.bravero.ymctoc.net.http.api.login.user_token";
    private static final String KEY_USER_STRING = "com.bravero.ymctoc.net.http.api.login.user_String";

    private static final String KEY_ACCOUNT = "com.bravero.ymctoc.net.http.api.login.account_key";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginUserManager _instance = null;

    private User currentUser;
    private String userToken;
    private String privateKey;
    private String account;
    private String userRefereeNum;

    private LoginUserManager() {
        loadSession();
    }

    /**
     * Empty or null fields are skipped rather than written, so a stored token, key, user or
     * account can only be replaced by a new value or removed by clear.
     */
    private void saveSession() {
        saveUserToken();
        savePrivateKey();

        if (currentUser != null) {
            ConfigUtils.putString(KEY_USER_STRING, GsonManager.getGson().toJson(currentUser));
        }
        // An account given to setAccount reaches storage only here, that is, the next time a user
        // with a non-empty id is set.
        if (!TextUtils.isEmpty(account)) {
            ConfigUtils.putString(KEY_ACCOUNT, account);
        }
    }
    private void savePrivateKey(){
        if(!TextUtils.isEmpty(privateKey)){
            ConfigUtils.putString(KEY_PRIVATE_KEY, privateKey);
        }
    }

    private void saveUserToken() {
        if (!TextUtils.isEmpty(userToken)) {
            ConfigUtils.putString(KEY_USER_TOKEN, userToken);
        }
    }

    private void loadSession() {
        String userJson = ConfigUtils.getString(KEY_USER_STRING);
        // The referee number is loaded whether or not a user is stored, because clear never
        // removes it.
        userRefereeNum = ConfigUtils.getString(KEY_REFEREE_NUM);

        try {
            // The token and key are restored only together with a stored user; without user JSON
            // they stay null, so isLogin is false.
            if (!TextUtils.isEmpty(userJson)) {
                currentUser = GsonManager.getGson().fromJson(userJson, User.class);
                privateKey = ConfigUtils.getString(KEY_PRIVATE_KEY);
                userToken = ConfigUtils.getString(KEY_USER_TOKEN);
            }
        } catch (Exception e) {
            clear();
            e.printStackTrace();
        }
    }

    public static LoginUserManager getInstance() {
        if (_instance == null) {
            synchronized (LoginUserManager.class) {
                if (_instance == null) {
                    _instance = new LoginUserManager();
                }
            }
        }
        return _instance;
    }

    public void clear() {
        this.currentUser = null;
        this.userToken = null;
        this.privateKey = null;
        this.account = null;

        ConfigUtils.remove(KEY_USER_TOKEN);
        ConfigUtils.remove(KEY_USER_STRING);
        ConfigUtils.remove(KEY_PRIVATE_KEY);
        ConfigUtils.remove(KEY_ACCOUNT);
    }

    public String getAccount() {
        // Read lazily from storage while the field is null, because loadSession does not restore
        // the account.
        if (account == null) {
            account = ConfigUtils.getString(KEY_ACCOUNT);
        }
        return account;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public String getCurrentUserId() {
        return currentUser == null ? "" : currentUser.getId();
    }


    public String getCurrentUserName() {
        return currentUser == null ? "" : getCurrentUser().nickname;
    }

    public User.LoginPlatform getLoginPlatform() {
        return currentUser == null ? User.LoginPlatform.NONE : currentUser.loginPlatform;
    }

    public String getPrivateKey(){
        // Reads through the singleton, which is this same object whenever it was obtained via
        // getInstance.
        return LoginUserManager.getInstance().privateKey;
    }
    public String getUserRefereeNum(){return LoginUserManager.getInstance().userRefereeNum;}

    public String getUserToken() {
        return userToken;
    }

    public boolean isBindQQ() {
        return currentUser != null && currentUser.isBindQq;
    }

    public boolean isBindSina() {
        return currentUser != null && currentUser.isBindSina;
    }

    public boolean isBindWEIXIN() {
        return currentUser != null && currentUser.isBindWeixin;
    }

    public boolean isCurrentUser(BaseUser user) {
        return user != null && isCurrentUserId(user.id);
    }

    public boolean isCurrentUserId(String userId) {
        // Compares against the id field directly, so a null id on either side gives false.
        return (userId != null && currentUser != null) ? userId.equals(currentUser.id) : false;
    }


    public boolean isLogin() {
        // A login needs both a current user and a non-null token. An empty token still counts,
        // since only null is rejected.
        return getCurrentUser() != null && getCurrentUserId() != null && getUserToken() != null;
    }

    public boolean isSyncContacts() {
        return currentUser != null && currentUser.isSyncContacts;
    }

    public void savaUserRefereeNum(){
        if(!TextUtils.isEmpty(userRefereeNum)){
            ConfigUtils.putString(KEY_REFEREE_NUM,userRefereeNum);
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCurrentUser(User user) {
        // A null user or one without an id is ignored without notice, keeping the previous user.
        // An accepted user triggers a full saveSession, which also writes the current token, key
        // and account.
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            currentUser = user;
            saveSession();
        }
    }

    public void setPrivateKey(String key){
        this.privateKey = key;
        savePrivateKey();
    }

    public void setUserRefereeNum(String userRefereeNum){
        this.userRefereeNum = userRefereeNum;
        savaUserRefereeNum();
    }

    /**
     * Setting a null or empty token clears it in memory only, so the older stored token is still
     * restored on the next start.
     */
    public void setUserToken(String token) {
        this.userToken = token;
        saveUserToken();
    }
}
