/*
 * Registers the handlers for the user's own pages on the BackendServer. Before that, it seeds the
 * banks and releases tables and registers LicenceServer. Each handler reads its parameters from
 * the Call, reads or changes the caller's user map and the Store tables, and answers with Call.ok
 * or with Call.fail(200, message). The wallet figures are recomputed by refreshWallet from orders,
 * successful refunds and withdrawals whenever a page or a withdrawal check needs them, so the
 * stored account and waitSettle values only reflect the last refresh. Withdrawals, unbinding and
 * the bindings in checkBinding all go through useSmsCode. It removes the phone's sms record on a
 * match, so each texted code passes one call only.
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's own area: the my page, profile, settings (privacy, push and SMS notifications),
 * feedback, version check, contacts and invites, referee; the wallet (balance from settled
 * orders, deal records, withdraw accounts, withdrawals); identity verification; the device id.
 * <p>
 * What a user sets is kept on the user record (privacy, notification settings, refereeNum,
 * alipayAccount, bankAccount, authStatus, isSyncContacts). The balance is computed: the sums of
 * the user's completed orders as seller (table orders) less the withdrawals that have not failed
 * (table withdrawals); paid orders not yet completed are waiting to settle. A withdrawal or an
 * account change needs the SMS code texted to the user's mobile (table sms, as request_sms_verify
 * keeps it); a code is used once.
 */
final class MyCommands {
    /** Order states (Order.OrderState names) in which the buyer has paid and the money waits. */
    private static final List<String> PAID = Arrays.asList("READY_TO_SEND_GOODS", "SCENE_TRADE_CONFIRMING",
            "WAITING_TO_RECEIVE_GOODS");
    private static final String COMPLETE = "ORDER_COMPLETE";
    private static final double MAX_WITHDRAW = 50000;
    /** Banks that withdrawals can go to. */
    private static final String[] BANKS = {"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行"};
    /** The release that the server offers: version name, version code, the oldest code still served. */
    private static final Object[] RELEASE = {"3.8.6", 386, 300};

    /** Withdrawal states (WithdrawState.typeState) and the texts the detail page shows. */
    static final int APPLIED = 1, PROCESSING = 2, DONE = 3, PENDING = 4, FAILED = 5;

    private MyCommands() {
    }

    static void register(BackendServer server) {
        seed(server.store);
        LicenceServer.register(server);

        server.register("get_my_home", true, call -> {
            Map<String, Object> user = refreshWallet(call.store, call.user);
            Map<String, Object> view = Records.user(user);
            view.put("productCount", count(call.store, "products", "seller", call.userId(), null));
            view.put("favCount", count(call.store, "favorites", "user", call.userId(), null));
            view.put("friendNum", count(call.store, "friends", "user", call.userId(), null));
            view.put("couponNum", count(call.store, "coupons", "user", call.userId(), "AVAILABLE"));
            view.put("installmentInfo", OrderCommands.installmentInfo(call.store, user));
            int refunds = 0;
            for (Map<String, Object> refund : call.store.all("refunds")) {
                boolean mine = call.userId().equals(owner(refund, "buyer")) || call.userId().equals(owner(refund, "seller"));
                if (mine && !"SUCCESS".equals(refund.get("state")) && !"CLOSE".equals(refund.get("state"))) {
                    refunds++;
                }
            }
            view.put("refundCount", refunds);
            int buying = 0;
            int selling = 0;
            for (Map<String, Object> order : call.store.all("orders")) {
                boolean open = state(order) != null && !state(order).startsWith("ORDER_");
                if (open && call.userId().equals(owner(order, "buyer"))) {
                    buying++;
                }
                if (open && call.userId().equals(owner(order, "seller"))) {
                    selling++;
                }
            }
            return Call.ok("user", view, "buying", buying, "selling", selling);
        });

        server.register("update_info", true, call -> {
            String nickname = call.param("nickname", "").trim();
            if (nickname.isEmpty()) {
                return Call.fail(200, "昵称不能为空");
            }
            if (!nickname.equals(call.user.get("nickname"))) {
                if (Boolean.FALSE.equals(call.user.get("nickNameModifyFlag"))) {
                    return Call.fail(200, "昵称只能修改一次");
                }
                for (Map<String, Object> other : call.store.all("users")) {
                    if (other != call.user && nickname.equals(other.get("nickname"))) {
                        return Call.fail(200, "该昵称已被使用");
                    }
                }
                call.user.put("nickname", nickname);
                call.user.put("nickNameModifyFlag", false);
            }
            putIfGiven(call, "name", "name");
            putIfGiven(call, "description", "description");
            call.user.put("gender", call.intParam("gender", -1));
            String avatar = call.param("avatar", "");
            if (!avatar.isEmpty()) {
                if (!call.store.files.containsKey(avatar)) {
                    return Call.fail(200, "头像上传失败，请重试");
                }
                Map<String, Object> image = Records.image(call.server.fileUrl(avatar));
                image.put("token", avatar);
                call.user.put("avatar", image);
            }
            Map<String, Object> province = area(call.store, 0, null, call.param("province_name"));
            Map<String, Object> city = area(call.store, 1, province, call.param("city_name"));
            Map<String, Object> district = area(call.store, 2, city, call.param("district_name"));
            if (province != null && city != null && district != null) {
                call.user.put("province", province);
                call.user.put("city", city);
                call.user.put("district", district);
            }
            return Call.ok();
        });

        server.register("get_privacy_set", true, call ->
                Call.ok("myGoodPrivacy", Boolean.TRUE.equals(call.user.get("myGoodPrivacy"))));
        server.register("privacy_setting", true, call -> {
            call.user.put("myGoodPrivacy", Boolean.parseBoolean(call.param("my_good_privacy")));
            return Call.ok();
        });
        server.register("get_notification_set", true, call ->
                Call.ok("notificationSetting", notificationSetting(call, "notificationSetting")));
        server.register("notification_setting", true, call -> setNotification(call, "notificationSetting"));
        server.register("get_sms_notify_set", true, call ->
                Call.ok("notificationSetting", notificationSetting(call, "smsNotifySetting")));
        server.register("sms_notify_setting", true, call -> setNotification(call, "smsNotifySetting"));

        server.register("add_feedback", false, call -> {
            String content = call.param("content", "").trim();
            if (content.isEmpty()) {
                return Call.fail(200, "请填写反馈内容");
            }
            call.store.insert("feedback", Call.ok("userId", call.userId(), "type", call.param("type", "Other"),
                    "content", content, "contact", call.param("contact", ""), "time", System.currentTimeMillis()));
            return Call.ok();
        });

        server.register("check_version", false, call -> {
            Map<String, Object> release = latestRelease(call.store);
            int code = call.intParam("version_code", 0);
            Map<String, Object> device = call.store.get("devices", call.param("sm_device_id"));
            if (device != null) {
                device.put("version", call.param("version"));
            }
            int latest = ((Number) release.get("versionCode")).intValue();
            int oldest = ((Number) release.get("oldestServed")).intValue();
            int updateType = code >= latest ? 0 : code < oldest ? 2 : 1;
            return Call.ok("updateType", updateType, "url", updateType == 0 ? "" : release.get("url"),
                    "serverMsg", updateType == 0 ? "" : "发现新版本 " + release.get("versionName") + "，" + release.get("notes"));
        });

        server.register("sm_device_id", false, call -> {
            String client = call.param("client_id", "");
            for (Map<String, Object> device : call.store.all("devices")) {
                if (client.equals(device.get("clientId"))) {
                    return Call.ok("smDeviceId", device.get("id"));
                }
            }
            return Call.ok("smDeviceId", call.store.insert("devices", Call.ok("clientId", client)).get("id"));
        });

        registerInvites(server);
        registerWallet(server);
        registerIdentity(server);
    }

    private static void registerInvites(BackendServer server) {
        server.register("upload_contacts", true, call -> {
            List<Map<String, Object>> contacts = call.server.gson.fromJson(call.param("contacts", "[]"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            call.store.table("contacts").put(call.userId(), Call.ok("contacts", contacts));
            call.user.put("isSyncContacts", true);
            return Call.ok();
        });
        server.register("get_contacts", true, call -> {
            Map<String, Object> uploaded = call.store.get("contacts", call.userId());
            if (uploaded == null) {
                return Call.fail(200, "请先上传通讯录");
            }
            List<Map<String, Object>> friends = new ArrayList<>();
            for (Object item : (List<?>) uploaded.get("contacts")) {
                Map<?, ?> contact = (Map<?, ?>) item;
                for (Object number : (List<?>) contact.get("phoneNumbers")) {
                    String mobile = String.valueOf(number).replaceAll("[^0-9]", "");
                    Map<String, Object> user = AccountCommands.userByMobile(call.store, mobile);
                    Map<String, Object> friend = user == null ? new LinkedHashMap<>() : Records.user(user);
                    friend.put("name", contact.get("name"));
                    friend.put("mobile", mobile);
                    friends.add(friend);
                }
            }
            friends.sort((a, b) -> String.valueOf(a.get("name")).compareTo(String.valueOf(b.get("name"))));
            return Call.ok("friendList", friends);
        });
        server.register("get_friend_sina", true, call -> {
            if (!Boolean.TRUE.equals(call.user.get("isBindSina"))) {
                return Call.fail(200, "请先绑定微博");
            }
            List<Map<String, Object>> friends = new ArrayList<>();
            for (Map<String, Object> link : call.store.all("sina_friends")) {
                if (call.userId().equals(link.get("userId"))) {
                    friends.add(new LinkedHashMap<>(link));
                }
            }
            return Call.ok("friendList", Call.page(friends, call.intParam("last_id", 0), call.intParam("count", 100)));
        });
        server.register("invite_user", true, call -> {
            List<Map<String, Object>> users = call.server.gson.fromJson(call.param("users", "[]"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            if (users.isEmpty()) {
                return Call.fail(200, "请选择要邀请的好友");
            }
            for (Map<String, Object> user : users) {
                call.store.insert("invitations", Call.ok("userId", call.userId(), "platform", call.intParam("platform", 0),
                        "name", user.get("name"), "mobile", user.get("mobile")));
            }
            return Call.ok();
        });
        server.register("set_referee", true, call -> {
            String number = call.param("referee_num", "").trim();
            if (call.user.get("refereeNum") != null) {
                return Call.fail(200, "你已填写过推荐人");
            }
            Map<String, Object> referee = AccountCommands.userByMobile(call.store, number);
            if (referee == null) {
                referee = call.store.get("users", number);
            }
            if (referee == null) {
                return Call.fail(200, "推荐码不存在");
            }
            if (referee == call.user) {
                return Call.fail(200, "不能填写自己的推荐码");
            }
            call.user.put("refereeNum", number);
            call.user.put("refereeId", referee.get("id"));
            return Call.ok("serverMsg", "推荐人设置成功");
        });
    }

    private static void registerWallet(BackendServer server) {
        server.register("get_account", true, call ->
                Call.ok("user", Records.user(refreshWallet(call.store, call.user))));

        server.register("get_dealrecord", true, call -> {
            int type = call.intParam("type", 0);
            List<Map<String, Object>> deals = type == 0 ? settlements(call.store, call.userId()) : withdrawRecords(call.store, call.userId());
            double total = 0;
            for (Map<String, Object> deal : deals) {
                total += ((Number) deal.get("money")).doubleValue();
            }
            return Call.ok("type", type, "money", round(total),
                    "sumDeals", Call.page(deals, call.intParam("last_id", 0), call.intParam("count", 10)));
        });

        server.register("get_order_settlement_info", true, call -> {
            Map<String, Object> order = call.store.get("orders", call.param("order_id"));
            if (order == null || !call.userId().equals(owner(order, "seller"))) {
                return Call.fail(200, "没有这笔订单的结算");
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> item : orderItems(order)) {
                Map<String, Object> product = item.get("product") instanceof Map ? (Map<String, Object>) item.get("product") : Call.ok();
                double price = number(item.get("tradeSum"), number(product.get("price"), 0) * Math.max(1, number(item.get("count"), 1)));
                Map<String, Object> line = Call.ok("baseProduct", product, "productPrice", price, "commission", 0,
                        "settlementPrice", price);
                for (Map<String, Object> refund : refunds(call.store, order)) {
                    if (refund.get("lineId") != null && refund.get("lineId").equals(item.get("id"))) {
                        line.put("refundNo", refund.get("id"));
                        line.put("refundPrice", String.valueOf(refund.get("refundSum")));
                        line.put("settlementPrice", round(price - number(refund.get("refundSum"), 0)));
                    }
                }
                items.add(line);
            }
            boolean settled = COMPLETE.equals(state(order));
            return Call.ok("ordId", order.get("id"), "orderSum", number(order.get("sum"), number(order.get("paySum"), 0)),
                    "settlementSum", settled ? orderSum(call.store, order) : 0,
                    "settementInfo", settled ? "订单已完成，货款已结算到账户余额" : "买家确认收货后，货款结算到账户余额",
                    "productSettlements", items);
        });

        server.register("check_with_draw_money", true, call -> {
            String refused = withdrawRefusal(call, call.doubleParam("money", 0));
            return refused == null ? Call.ok() : Call.fail(200, refused);
        });

        server.register("with_draw", true, call -> {
            double money = call.doubleParam("money", 0);
            String refused = withdrawRefusal(call, money);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            Map<String, Object> account = call.intParam("type", -1) == 0 ? (Map<String, Object>) call.user.get("alipayAccount")
                    : firstBank(call.user);
            if (account == null) {
                return Call.fail(200, "请先设置提现账户");
            }
            if (!useSmsCode(call, (String) call.user.get("mobile"), call.param("sms_verify"))) {
                return Call.fail(200, "验证码错误");
            }
            long now = System.currentTimeMillis();
            List<Map<String, Object>> states = new ArrayList<>();
            states.add(withdrawState(APPLIED, "提交申请", now));
            states.add(withdrawState(PROCESSING, "平台处理中", now));
            states.add(withdrawState(PENDING, "预计3个工作日内到账", now));
            call.store.insert("withdrawals", Call.ok("userId", call.userId(), "money", round(money),
                    "account", new LinkedHashMap<>(account), "time", now, "states", states));
            refreshWallet(call.store, call.user);
            return Call.ok();
        });

        server.register("withdraw_detail", true, call -> {
            Map<String, Object> withdrawal = call.store.get("withdrawals", call.param("record_id"));
            if (withdrawal == null || !call.userId().equals(withdrawal.get("userId"))) {
                return Call.fail(200, "没有这笔提现");
            }
            List<Map<String, Object>> states = (List<Map<String, Object>>) withdrawal.get("states");
            Map<String, Object> current = states.get(states.size() - 1);
            if ((int) current.get("typeState") == PENDING) {
                current = states.get(states.size() - 2);
            }
            Map<String, Object> account = (Map<String, Object>) withdrawal.get("account");
            return Call.ok("withdrawPrice", withdrawal.get("money"), "withdrawAccount", account,
                    "createDate", format((long) withdrawal.get("time"), "yyyy-MM-dd HH:mm"), "withdrawState", current,
                    "stateList", states, "withdrawInfo", (int) account.get("type") == 0
                            ? "提现到支付宝，一般1-3个工作日到账" : "提现到银行卡，一般3-5个工作日到账");
        });

        server.register("check_cash_account_two", true, MyCommands::checkCashAccount);
        server.register("check_cash_account_three", true, MyCommands::checkCashAccount);

        server.register("get_bank_list", false, call -> {
            List<Map<String, Object>> banks = new ArrayList<>();
            for (Map<String, Object> bank : call.store.all("banks")) {
                banks.add(new LinkedHashMap<>(bank));
            }
            return Call.ok("bankList", banks);
        });

        server.register("bind_alipay", true, call ->
                bindAlipay(call, (String) call.user.get("mobile"), call.param("name"), call.param("account")));
        server.register("bind_mobile_check_account", true, call ->
                bindAlipay(call, call.param("phone_num"), call.param("user_name"), call.param("account")));
        server.register("bind_bank", true, call ->
                bindBank(call, (String) call.user.get("mobile")));
        server.register("mobile_bind_bank", true, call ->
                bindBank(call, call.param("phone_num")));

        server.register("un_bind_alipay", true, call -> {
            Map<String, Object> alipay = (Map<String, Object>) call.user.get("alipayAccount");
            if (alipay == null || !alipay.get("account").equals(call.param("account"))) {
                return Call.fail(200, "没有绑定这个支付宝账户");
            }
            if (!useSmsCode(call, (String) call.user.get("mobile"), call.param("sms_verify"))) {
                return Call.fail(200, "验证码错误");
            }
            call.user.remove("alipayAccount");
            return Call.ok();
        });
        server.register("un_bind_bank", true, call -> {
            Map<String, Object> bank = firstBank(call.user);
            if (bank == null || !bank.get("account").equals(call.param("account"))) {
                return Call.fail(200, "没有绑定这张银行卡");
            }
            if (!useSmsCode(call, (String) call.user.get("mobile"), call.param("sms_verify"))) {
                return Call.fail(200, "验证码错误");
            }
            ((List<?>) call.user.get("bankAccount")).remove(bank);
            return Call.ok();
        });
    }

    private static void registerIdentity(BackendServer server) {
        server.register("request_id_cert_info", true, call -> {
            Map<String, Object> cert = certOf(call.store, call.userId());
            if (cert == null) {
                return Call.ok("idCertInfo", Call.ok("userId", call.userId(), "status", "UNSUBMIT"));
            }
            return Call.ok("idCertInfo", new LinkedHashMap<>(cert));
        });
        server.register("register_id_cert_info", true, call -> {
            Map<String, Object> cert = certOf(call.store, call.userId());
            if (cert != null && !"UNPASSED".equals(cert.get("status"))) {
                return Call.fail(200, "SUBMITED".equals(cert.get("status")) ? "认证资料正在审核中" : "你已通过实名认证");
            }
            String name = call.param("name", "").trim();
            String idNumber = call.param("id_number", "").trim().toUpperCase(Locale.US);
            if (name.isEmpty()) {
                return Call.fail(200, "请填写真实姓名");
            }
            if (!validIdNumber(idNumber)) {
                return Call.fail(200, "身份证号码不正确");
            }
            Map<String, Object> tokens = call.server.gson.fromJson(call.param("images", "{}"),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            List<Map<String, Object>> images = new ArrayList<>();
            Object list = tokens == null ? null : tokens.get("tokens");
            for (Object token : list instanceof List ? (List<?>) list : new ArrayList<>()) {
                String key = String.valueOf(((Map<?, ?>) token).get("imageToken"));
                if (!call.store.files.containsKey(key)) {
                    return Call.fail(200, "证件照片上传失败，请重新上传");
                }
                Map<String, Object> image = Records.image(call.server.fileUrl(key));
                image.put("token", key);
                images.add(image);
            }
            if (images.size() < 3) {
                return Call.fail(200, "请上传身份证正面、反面和手持身份证照片");
            }
            Map<String, Object> record = Call.ok("userId", call.userId(), "name", name, "idNumber", idNumber,
                    "images", images, "status", "SUBMITED", "reason", "资料已提交，1-3个工作日内完成审核",
                    "date", format(System.currentTimeMillis(), "yyyy-MM-dd"));
            if (cert != null) {
                record.put("id", cert.get("id"));
                call.store.table("id_certs").put((String) cert.get("id"), record);
            } else {
                call.store.insert("id_certs", record);
            }
            call.user.put("authStatus", "SUBMITED");
            return Call.ok("serverMsg", "提交成功，请等待审核");
        });
    }

    // ---- settings ----

    private static Map<String, Object> notificationSetting(Call call, String key) {
        Object setting = call.user.get(key);
        if (setting == null) {
            setting = Call.ok("addfriend", true, "deliver", true, "messaged", true, "comment", true, "bargain", true,
                    "topic", true, "activityNotify", true);
            call.user.put(key, setting);
        }
        return new LinkedHashMap<>((Map<String, Object>) setting);
    }

    private static Map<String, Object> setNotification(Call call, String key) {
        Map<String, Object> sent = call.server.gson.fromJson(call.param("notification_setting", "null"),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        if (sent == null) {
            return Call.fail(200, "设置失败，请重试");
        }
        Map<String, Object> setting = notificationSetting(call, key);
        for (String name : new ArrayList<>(setting.keySet())) {
            if (sent.get(name) instanceof Boolean) {
                setting.put(name, sent.get(name));
            }
        }
        call.user.put(key, setting);
        return Call.ok();
    }

    private static void putIfGiven(Call call, String param, String field) {
        String value = call.param(param);
        if (value != null) {
            call.user.put(field, value.trim());
        }
    }

    private static Map<String, Object> area(Store store, int level, Map<String, Object> parent, String name) {
        if (name == null || (level > 0 && parent == null)) {
            return null;
        }
        Map<String, Object> found = Reference.find(store, "areas", level, parent == null ? null : parent.get("id"), name);
        return found == null ? null : new LinkedHashMap<>(found);
    }

    private static Map<String, Object> latestRelease(Store store) {
        Map<String, Object> latest = null;
        for (Map<String, Object> release : store.all("releases")) {
            if (latest == null || ((Number) release.get("versionCode")).intValue() > ((Number) latest.get("versionCode")).intValue()) {
                latest = release;
            }
        }
        return latest;
    }

    // ---- wallet ----

    /** Puts the computed balance, the amount waiting to settle and the account lists on the user. */
    static Map<String, Object> refreshWallet(Store store, Map<String, Object> user) {
        String userId = (String) user.get("id");
        double settled = 0;
        double waiting = 0;
        for (Map<String, Object> order : store.all("orders")) {
            if (userId.equals(owner(order, "seller"))) {
                if (COMPLETE.equals(state(order))) {
                    settled += orderSum(store, order);
                } else if (PAID.contains(state(order))) {
                    waiting += orderSum(store, order);
                }
            }
        }
        for (Map<String, Object> deal : withdrawRecords(store, userId)) {
            if ((int) deal.get("state") != 3) {
                settled -= ((Number) deal.get("money")).doubleValue();
            }
        }
        user.put("account", round(settled));
        user.put("waitSettle", round(waiting));
        if (!(user.get("bankAccount") instanceof List)) {
            user.put("bankAccount", new ArrayList<>());
        }
        return user;
    }

    /** The user's completed sales as deal records (type 0), newest first. */
    private static List<Map<String, Object>> settlements(Store store, String userId) {
        List<Map<String, Object>> deals = new ArrayList<>();
        for (Map<String, Object> order : store.all("orders")) {
            if (userId.equals(owner(order, "seller")) && COMPLETE.equals(state(order))) {
                Map<String, Object> product = Call.ok();
                List<Map<String, Object>> items = orderItems(order);
                if (!items.isEmpty() && items.get(0).get("product") instanceof Map) {
                    product = (Map<String, Object>) items.get(0).get("product");
                }
                deals.add(0, Call.ok("id", order.get("id"), "order", order.get("id"), "productName", product.get("name"),
                        "productIcon", product.get("mainImage"), "money", orderSum(store, order), "state", 2, "type", 0,
                        "time", (long) number(order.get("receivedAt"), number(order.get("createAt"), 0))));
            }
        }
        return deals;
    }

    /**
     * The user's withdrawals as deal records (type 1), newest first: state 1 in progress, 2 done,
     * 3 failed; "order" holds the withdrawal's id (the detail page asks by it), "account" the
     * account it goes to.
     */
    private static List<Map<String, Object>> withdrawRecords(Store store, String userId) {
        List<Map<String, Object>> deals = new ArrayList<>();
        for (Map<String, Object> withdrawal : store.all("withdrawals")) {
            if (userId.equals(withdrawal.get("userId"))) {
                List<Map<String, Object>> states = (List<Map<String, Object>>) withdrawal.get("states");
                int last = (int) states.get(states.size() - 1).get("typeState");
                Map<String, Object> account = (Map<String, Object>) withdrawal.get("account");
                String name = (int) account.get("type") == 0 ? "支付宝 " + account.get("account")
                        : account.get("bankName") + " 尾号 " + tail(String.valueOf(account.get("account")));
                deals.add(0, Call.ok("id", withdrawal.get("id"), "order", withdrawal.get("id"), "account", name,
                        "money", withdrawal.get("money"), "state", last == DONE ? 2 : last == FAILED ? 3 : 1,
                        "type", 1, "time", withdrawal.get("time")));
            }
        }
        return deals;
    }

    private static String withdrawRefusal(Call call, double money) {
        refreshWallet(call.store, call.user);
        if (money <= 0) {
            return "请输入提现金额";
        }
        if (money > MAX_WITHDRAW) {
            return "单笔提现不能超过50000元";
        }
        if (money > ((Number) call.user.get("account")).doubleValue() + 1e-9) {
            return "提现金额超过账户余额";
        }
        return null;
    }

    private static Map<String, Object> withdrawState(int typeState, String text, long time) {
        return Call.ok("typeState", typeState, "state", text, "StateActionDate", format(time, "yyyy-MM-dd"),
                "StateActionTime", format(time, "HH:mm"));
    }

    private static Map<String, Object> checkCashAccount(Call call) {
        String account = call.param("account", "").trim();
        boolean alipay = call.intParam("account_type", 0) == 0;
        if (call.param("receiver", "").trim().isEmpty()) {
            return Call.fail(200, "请填写收款人姓名");
        }
        if (alipay ? !account.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !account.matches("\\d{12,19}")) {
            return Call.fail(200, alipay ? "支付宝账号应为手机号或邮箱" : "银行卡号不正确");
        }
        for (Map<String, Object> other : call.store.all("users")) {
            if (other != call.user && boundTo(other, account)) {
                return Call.fail(200, "该账户已被其他用户绑定");
            }
        }
        return Call.ok();
    }

    private static Map<String, Object> bindAlipay(Call call, String phone, String name, String account) {
        Map<String, Object> refused = checkBinding(call, phone, name, account, "1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (refused != null) {
            return refused;
        }
        call.user.put("alipayAccount", Call.ok("id", call.store.nextId(), "type", 0, "account", account,
                "accountName", name));
        return Call.ok();
    }

    private static Map<String, Object> bindBank(Call call, String phone) {
        String account = call.param("account", "");
        String name = call.param("user_name");
        Map<String, Object> bank = call.store.get("banks", call.param("bank_id"));
        for (Map<String, Object> each : call.store.all("banks")) {
            if (bank == null && each.get("bankName").equals(call.param("bank_id"))) {
                bank = each;
            }
        }
        if (bank == null) {
            return Call.fail(200, "请选择银行");
        }
        Map<String, Object> refused = checkBinding(call, phone, name, account, "\\d{12,19}");
        if (refused != null) {
            return refused;
        }
        List<Object> banks = new ArrayList<>();
        banks.add(Call.ok("id", call.store.nextId(), "type", 1, "account", account, "accountName", name,
                "bankName", bank.get("bankName"), "image", bank.get("image")));
        call.user.put("bankAccount", banks);
        return Call.ok();
    }

    /** The checks of every binding: name, account format, not someone else's, the SMS code; binds the phone. */
    private static Map<String, Object> checkBinding(Call call, String phone, String name, String account, String format) {
        if (name == null || name.trim().isEmpty()) {
            return Call.fail(200, "请填写收款人姓名");
        }
        if (account == null || !account.matches(format)) {
            return Call.fail(200, "账号格式不正确");
        }
        for (Map<String, Object> other : call.store.all("users")) {
            if (other != call.user && boundTo(other, account)) {
                return Call.fail(200, "该账户已被其他用户绑定");
            }
        }
        if (call.user.get("mobile") == null) {
            Map<String, Object> other = AccountCommands.userByMobile(call.store, phone);
            if (other != null && other != call.user) {
                return Call.fail(200, "该手机号已绑定其他账号");
            }
        }
        if (!useSmsCode(call, phone, call.param("sms_verify"))) {
            return Call.fail(200, "验证码错误");
        }
        if (call.user.get("mobile") == null) {
            call.user.put("mobile", phone);
            call.user.put("bindMobile", true);
        }
        refreshWallet(call.store, call.user);
        return null;
    }

    private static boolean boundTo(Map<String, Object> user, String account) {
        Object alipay = user.get("alipayAccount");
        if (alipay instanceof Map && account.equals(((Map<?, ?>) alipay).get("account"))) {
            return true;
        }
        return firstBank(user) != null && account.equals(firstBank(user).get("account"));
    }

    private static Map<String, Object> firstBank(Map<String, Object> user) {
        Object banks = user.get("bankAccount");
        return banks instanceof List && !((List<?>) banks).isEmpty() ? (Map<String, Object>) ((List<?>) banks).get(0) : null;
    }

    /** True when the code is the one last texted to the phone; the code is then used up. */
    static boolean useSmsCode(Call call, String phone, String code) {
        Map<String, Object> sent = call.store.get("sms", phone);
        if (sent == null || code == null || !sent.get("code").equals(code.trim())) {
            return false;
        }
        call.store.remove("sms", phone);
        return true;
    }

    // ---- identity ----

    private static Map<String, Object> certOf(Store store, String userId) {
        for (Map<String, Object> cert : store.all("id_certs")) {
            if (userId.equals(cert.get("userId"))) {
                return cert;
            }
        }
        return null;
    }

    /** An 18-character resident id: 17 digits and the ISO 7064 check character. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ---- records of other areas, read by field name ----

    /** The id of a record's owner: "<role>Id", or the id of the nested "<role>" user. */
    static String owner(Map<String, Object> record, String role) {
        Object id = record.get(role + "Id");
        if (id == null && record.get(role) instanceof Map) {
            id = ((Map<?, ?>) record.get(role)).get("id");
        }
        return id == null ? null : String.valueOf(id);
    }

    private static int count(Store store, String table, String role, String userId, String status) {
        int n = 0;
        for (Map<String, Object> record : store.all(table)) {
            if (userId.equals(owner(record, role)) && (status == null || status.equals(String.valueOf(record.get("status"))))
                    && !Boolean.TRUE.equals(record.get("deleted"))) {
                n++;
            }
        }
        return n;
    }

    private static String state(Map<String, Object> order) {
        return order.get("state") == null ? null : String.valueOf(order.get("state"));
    }

    /** What the seller gets for the order: its sum less the refunds that went through. */
    private static double orderSum(Store store, Map<String, Object> order) {
        double sum = number(order.get("sum"), number(order.get("paySum"), 0));
        for (Map<String, Object> refund : refunds(store, order)) {
            sum -= number(refund.get("refundSum"), 0);
        }
        return round(Math.max(0, sum));
    }

    private static List<Map<String, Object>> refunds(Store store, Map<String, Object> order) {
        List<Map<String, Object>> done = new ArrayList<>();
        for (Map<String, Object> refund : store.all("refunds")) {
            if (order.get("id").equals(refund.get("orderId")) && "SUCCESS".equals(refund.get("state"))) {
                done.add(refund);
            }
        }
        return done;
    }

    private static List<Map<String, Object>> orderItems(Map<String, Object> order) {
        Object items = order.get("shoppingCartItems");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>();
    }

    private static double number(Object value, double otherwise) {
        return value instanceof Number ? ((Number) value).doubleValue() : otherwise;
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private static String tail(String account) {
        return account.length() > 4 ? account.substring(account.length() - 4) : account;
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static void seed(Store store) {
        for (String bank : BANKS) {
            store.insert("banks", Call.ok("bankName", bank, "type", 1, "image", Records.image("")));
        }
        store.insert("releases", Call.ok("versionName", RELEASE[0], "versionCode", RELEASE[1], "oldestServed", RELEASE[2],
                "url", "http://shop.example/download/app.apk", "notes", "修复了一些问题"));
    }
}
