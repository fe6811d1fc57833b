package backend;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts: SMS codes, register, log in and out with the salted password, the user's own info,
 * password changes and mobile binding, and log-in with or binding of a Weibo, QQ or WeChat
 * account (login_from_other_platform).
 * <p>
 * An SMS code is "sent" by keeping it in the store (table sms, by phone number): the stand-in has
 * no phone network, so a test or a person reads it there.
 */
final class AccountCommands {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** A new platform user's log-in that needs a nickname first (the app asks for one). */
    private static final int NICKNAME_NEEDED = 2;
    /** Per platform (User.LoginPlatform: 1 SINA, 2 QQ, 3 WEIXIN): its name and its flag on the user. */
    private static final String[][] PLATFORMS = {null, {"SINA", "isBindSina"}, {"QQ", "isBindQq"}, {"WEIXIN", "isBindWeixin"}};

    private AccountCommands() {
    }

    static void register(BackendServer server) {
        server.register("register_send_phone_num", false, call -> {
            if (userByMobile(call.store, call.param("phone_num")) != null) {
                return Call.fail(200, "this phone number is already registered");
            }
            return sendCode(call);
        });
        server.register("request_sms_verify", false, AccountCommands::sendCode);
        server.register("send_sms_verify", false, call ->
                codeMatches(call) ? Call.ok() : Call.fail(200, "wrong verification code"));
        server.register("register_send_verification_code", false, call -> {
            if (!codeMatches(call)) {
                return Call.fail(200, "wrong verification code");
            }
            String token = random(16);
            call.store.table("register_tokens").put(token, Call.ok("phone", call.param("phone_num")));
            return Call.ok("token", token);
        });
        server.register("register_complete_information", false, call -> {
            String phone = call.param("phone_num");
            Map<String, Object> pending = call.store.table("register_tokens").remove(call.param("register_token", ""));
            if (pending == null || !phone.equals(pending.get("phone"))) {
                return Call.fail(200, "please verify the phone number first");
            }
            if (userByMobile(call.store, phone) != null) {
                return Call.fail(200, "this phone number is already registered");
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("mobile", phone);
            user.put("nickname", call.param("account", "user" + phone.substring(Math.max(0, phone.length() - 4))));
            user.put("bindMobile", true);
            user.put("loginPlatform", "NONE");
            user.put("salt", random(8));
            user.put("password", BackendServer.md5(call.param("password", "") + user.get("salt")));
            call.store.insert("users", user);
            return login(call, user);
        });
        server.register("get_user_salt", false, call -> {
            Map<String, Object> user = userByMobile(call.store, call.param("userName"));
            return user == null ? Call.fail(200, "this account does not exist") : Call.ok("salt", user.get("salt"));
        });
        server.register("log_in", false, call -> {
            Map<String, Object> user = userByMobile(call.store, call.param("account"));
            if (user == null || user.get("password") == null || !user.get("password").equals(call.param("password"))) {
                return Call.fail(200, "wrong account or password");
            }
            return login(call, user);
        });
        server.register("log_out", true, call -> {
            call.user.remove("token");
            return Call.ok();
        });
        server.register("get_user_info", true, call -> Call.ok("user", MessageCommands.withSaleCount(call.store, Records.user(call.user)),
                "isDispalyRefreeNum", true,
                "refereeNum", call.user.get("refereeNum")));
        server.register("reset_pwd", false, call -> {
            Map<String, Object> user = userByMobile(call.store, call.param("phone_num"));
            if (user == null || !codeMatches(call)) {
                return Call.fail(200, user == null ? "this account does not exist" : "wrong verification code");
            }
            user.put("password", BackendServer.md5(call.param("password", "") + user.get("salt")));
            user.remove("token");
            return Call.ok();
        });
        server.register("update_pwd", true, call -> {
            if (call.user.get("password") == null || !call.user.get("password").equals(BackendServer.md5(call.param("old_password", "") + call.user.get("salt")))) {
                return Call.fail(200, "the old password is wrong");
            }
            call.user.put("password", BackendServer.md5(call.param("password", "") + call.user.get("salt")));
            return Call.ok();
        });
        server.register("bind_mobile", true, call -> {
            if (!codeMatches(call)) {
                return Call.fail(200, "wrong verification code");
            }
            Map<String, Object> other = userByMobile(call.store, call.param("phone_num"));
            if (other != null && other != call.user) {
                return Call.fail(200, "this phone number belongs to another account");
            }
            call.user.put("mobile", call.param("phone_num"));
            call.user.put("bindMobile", true);
            return Call.ok("user", Records.user(call.user));
        });
        server.register("login_from_other_platform", false, AccountCommands::loginFromOtherPlatform);
    }

    /**
     * A platform account (type, open_id, with the token its sign-in gave) logs its user in, or a
     * new user is made for it (errorCode 1, with a nickname the user gave and no one else has), or
     * it is linked to the logged-in user (bind_third_party). Links are kept in the table
     * platform_accounts by platform and open id.
     */
    private static Map<String, Object> loginFromOtherPlatform(Call call) {
        int type = call.intParam("type", 0);
        if (type <= 0 || type >= PLATFORMS.length) {
            return Call.fail(200, "unknown platform");
        }
        String platform = PLATFORMS[type][0];
        String flag = PLATFORMS[type][1];
        String openId = call.param("open_id", "");
        if (openId.isEmpty() || call.param("platform_token", "").isEmpty()) {
            return Call.fail(200, "the platform's sign-in is missing");
        }
        String key = platform + ":" + openId;
        Map<String, Object> link = call.store.get("platform_accounts", key);
        Map<String, Object> linked = link == null ? null : call.store.get("users", (String) link.get("userId"));
        if ("bind_third_party".equals(call.param("operation"))) {
            if (call.user == null) {
                return Call.fail(BackendServer.SESSION_ENDED, "please log in first");
            }
            if (linked != null && linked != call.user) {
                return Call.fail(200, "this account is bound to another user");
            }
            link(call, key, call.user);
            call.user.put(flag, true);
            return Call.ok("user", Records.user(call.user), "token", call.param("token"),
                    "privateKey", call.user.get("privateKey"));
        }
        if (linked != null) {
            link(call, key, linked);
            linked.put("loginPlatform", platform);
            return login(call, linked);
        }
        String nickname = call.param("nickname", "").trim();
        if (nickname.isEmpty()) {
            return Call.fail(NICKNAME_NEEDED, "please choose a nickname");
        }
        for (Map<String, Object> user : call.store.all("users")) {
            if (nickname.equals(user.get("nickname"))) {
                return Call.fail(NICKNAME_NEEDED, "this nickname is taken, please choose another");
            }
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("nickname", nickname);
        user.put("bindMobile", false);
        user.put("loginPlatform", platform);
        user.put(flag, true);
        call.store.insert("users", user);
        link(call, key, user);
        Map<String, Object> answer = login(call, user);
        answer.put("errorCode", 1);
        answer.put("serverMsg", "welcome, " + nickname);
        return answer;
    }

    private static void link(Call call, String key, Map<String, Object> user) {
        call.store.table("platform_accounts").put(key, Call.ok("userId", user.get("id"),
                "platformToken", call.param("platform_token"), "expire", call.param("expire")));
    }

    static Map<String, Object> userByMobile(Store store, String mobile) {
        for (Map<String, Object> user : store.all("users")) {
            if (mobile != null && mobile.equals(user.get("mobile"))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> login(Call call, Map<String, Object> user) {
        String token = call.store.newSession(user);
        user.put("privateKey", random(16));
        return Call.ok("user", Records.user(user), "token", token, "privateKey", user.get("privateKey"));
    }

    private static Map<String, Object> sendCode(Call call) {
        String phone = call.param("phone_num");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Call.fail(200, "please enter a valid phone number");
        }
        call.store.table("sms").put(phone, Call.ok("code", String.format("%06d", RANDOM.nextInt(1000000))));
        return Call.ok();
    }

    private static boolean codeMatches(Call call) {
        Map<String, Object> sent = call.store.get("sms", call.param("phone_num"));
        return sent != null && sent.get("code").equals(call.param("verification_code"));
    }

    private static String random(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return text.toString();
    }
}
