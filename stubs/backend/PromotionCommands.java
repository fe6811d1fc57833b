package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The commands of promotions: groupons (joining one is buying at its price), discount activities
 * with their stages and reminders, sellers' enrollments in activities, and coupons.
 * <p>
 * A groupon product is a record of "products" whose productDiscountInfo has type GROUPON, the
 * groupon price (discountPrice) and the members it needs (severalMember). Table "groupons"
 * {productId, userId (who opened it), createTime, endTime}: its members are the buyers of its
 * paid orders, so its status (UNOPEN until the opener paid, OPENNING, SUCCESS when full, FAILURE
 * when its time ran out) follows from the orders.
 * <p>
 * Discount stages are the records of "discount_activities" (the home page's strip reads the one
 * running now): {activityDesc, percentDiscount, enrollable, startTime, endTime, productIds, and
 * "activityId" when the stage belongs to another record's activity}. An activity's stages are
 * itself and the records that name it; their products are its productIds and the enrollments the
 * server accepted for the stage. Tables "discount_reminds" {userId, productId, stageId},
 * "enrollments" {activityId or bannerId, stageId, productId, sellerId, discountPrice, count,
 * state (ExerciseProduct.ExerciseProductState), modifiedPrice}.
 * <p>
 * Coupons: "coupon_templates" (Coupon JSON and the "token" that activity pages hand out),
 * "coupon_codes" {code, templateId, endDate, usedBy}, "coupons" {userId, templateId, ...Coupon
 * JSON, orderIds}. A coupon past its endDate counts as UNAVAILABLE.
 */
final class PromotionCommands {
    static final long DAY = 24L * 3600 * 1000;
    static final long GROUPON_TIME = DAY;

    private PromotionCommands() {
    }

    static void register(BackendServer server) {
        seed(server.store);
        registerCoupons(server);
        registerGroupons(server);
        registerDiscounts(server);
        registerEnrollment(server);
    }

    /**
     * Reference content: two coupon kinds with their codes, and an activity sellers may enroll in
     * (the sale the home page seeded as running now and one stage a day for the next three days).
     */
    private static void seed(Store store) {
        long now = System.currentTimeMillis();
        Map<String, Object> off = store.insert("coupon_templates", Call.ok("couponType", "ABOVE_GET_OFF_COUPON",
                "displayShortName", "满100减20", "denomination", 20.0, "limitedSum", 100.0, "useCondition", "全场通用",
                "desc", "单笔订单满100元可用", "token", "T-OFF20", "days", 30));
        Map<String, Object> cash = store.insert("coupon_templates", Call.ok("couponType", "CASH_COUPON",
                "displayShortName", "10元现金券", "denomination", 10.0, "limitedSum", 0.0, "useCondition", "全场通用",
                "desc", "下单立减10元", "token", "T-CASH10", "days", 30));
        store.insert("coupon_codes", Call.ok("code", "NEW20", "templateId", off.get("id"), "endDate", now + 365 * DAY,
                "usedBy", new ArrayList<String>()));
        store.insert("coupon_codes", Call.ok("code", "CASH10", "templateId", cash.get("id"), "endDate", now + 365 * DAY,
                "usedBy", new ArrayList<String>()));
        store.insert("coupon_codes", Call.ok("code", "OLD2015", "templateId", cash.get("id"), "endDate", now - DAY,
                "usedBy", new ArrayList<String>()));
        // The daily flash sale sellers enroll in: one stage a day for the next three days.
        long day = midnight(now) + DAY;
        Map<String, Object> head = store.insert("discount_activities", stage("每日特卖", day, 80, true, null));
        head.put("enrollProtocol", "http://127.0.0.1/files/enroll-protocol");
        head.put("activityDesc", "每日特卖，最低8折");
        head.put("descMarkStr", "8折");
        for (int i = 1; i < 3; i++) {
            store.insert("discount_activities", stage("每日特卖", day + i * DAY, 80, true, (String) head.get("id")));
        }
        // The sale running now (the home page's strip) is its stage of today: the flash-sale page
        // shows the stages of one activity, the one its seller button enrolls in.
        for (Map<String, Object> running : store.all("discount_activities")) {
            if (running.get("activityId") == null && running != head && "ongoing".equals(stageStatus(running))) {
                running.put("activityId", head.get("id"));
            }
        }
    }

    /** A stage of a day: from its midnight to the end of the day. */
    static Map<String, Object> stage(String name, long midnight, int percent, boolean enrollable, String activityId) {
        Map<String, Object> stage = Call.ok("activityDesc", name, "percentDiscount", percent, "enrollable", enrollable,
                "descMarkStr", (percent / 10) + "折", "ruleUrl", "", "startTime", midnight, "endTime", midnight + DAY - 1000,
                "productIds", new ArrayList<String>());
        if (activityId != null) {
            stage.put("activityId", activityId);
        }
        return stage;
    }

    static long midnight(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---------------------------------------------------------------- coupons

    private static void registerCoupons(BackendServer server) {
        server.register("get_coupons", true, call -> {
            String wanted = call.param("coupon_status", "AVAILABLE");
            List<Map<String, Object>> chosen = new ArrayList<>();
            int available = 0;
            int used = 0;
            int unavailable = 0;
            for (Map<String, Object> coupon : call.store.all("coupons")) {
                if (!call.userId().equals(coupon.get("userId"))) {
                    continue;
                }
                String status = status(coupon);
                available += "AVAILABLE".equals(status) ? 1 : 0;
                used += "USED".equals(status) ? 1 : 0;
                unavailable += "UNAVAILABLE".equals(status) ? 1 : 0;
                if (status.equals(wanted)) {
                    chosen.add(0, couponView(coupon));
                }
            }
            return Call.ok("coupons", Call.page(chosen, call.intParam("last_id", 0), call.intParam("count", 20)),
                    "availableTotal", available, "usedTotal", used, "unavailableTotal", unavailable);
        });
        server.register("exchange_coupon", true, call -> {
            String code = call.param("redeem_code", "").trim().toUpperCase();
            Map<String, Object> found = null;
            for (Map<String, Object> each : call.store.all("coupon_codes")) {
                if (code.equals(each.get("code"))) {
                    found = each;
                }
            }
            if (found == null) {
                return Call.fail(200, "兑换码不存在，请检查后重新输入");
            }
            if (((Number) found.get("endDate")).longValue() < System.currentTimeMillis()) {
                return Call.fail(200, "兑换码已过期");
            }
            List<String> usedBy = (List<String>) found.get("usedBy");
            if (usedBy.contains(call.userId())) {
                return Call.fail(200, "你已经兑换过这个兑换码了");
            }
            usedBy.add(call.userId());
            Map<String, Object> coupon = give(call.store, call.userId(), call.store.get("coupon_templates", (String) found.get("templateId")));
            return Call.ok("serverMsg", "兑换成功，获得" + coupon.get("displayShortName"));
        });
        server.register("get_coupon", true, call -> {
            Map<String, Object> template = call.store.get("coupon_templates", call.param("coupon_id"));
            if (template == null || !String.valueOf(template.get("token")).equals(call.param("coupon_token"))) {
                return Call.fail(200, "优惠券不存在");
            }
            for (Map<String, Object> coupon : call.store.all("coupons")) {
                if (call.userId().equals(coupon.get("userId")) && template.get("id").equals(coupon.get("templateId"))) {
                    return Call.ok("couponItem", Call.ok("id", template.get("id"), "token", template.get("token"),
                            "state", "COUPON_RECEIVED"), "serverMsg", "你已经领过了");
                }
            }
            give(call.store, call.userId(), template);
            return Call.ok("couponItem", Call.ok("id", template.get("id"), "token", template.get("token"),
                    "state", "COUPON_RECEIVED"), "serverMsg", "领取成功");
        });
    }

    /** Gives the user a coupon of the template, usable from now for the template's days. */
    static Map<String, Object> give(Store store, String userId, Map<String, Object> template) {
        long now = System.currentTimeMillis();
        Map<String, Object> coupon = new LinkedHashMap<>(template);
        coupon.remove("id");
        coupon.remove("token");
        coupon.remove("days");
        coupon.put("userId", userId);
        coupon.put("templateId", template.get("id"));
        coupon.put("status", "AVAILABLE");
        coupon.put("startDate", now);
        coupon.put("endDate", now + OrderCommands.num(template.get("days")) * DAY);
        return store.insert("coupons", coupon);
    }

    /** A coupon's status now: an unused one past its end date is UNAVAILABLE. */
    static String status(Map<String, Object> coupon) {
        String status = (String) coupon.get("status");
        return "AVAILABLE".equals(status) && ((Number) coupon.get("endDate")).longValue() < System.currentTimeMillis()
                ? "UNAVAILABLE" : status;
    }

    /** The user's coupons that can be used now. */
    static List<Map<String, Object>> availableCoupons(Store store, String userId) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (Map<String, Object> coupon : store.all("coupons")) {
            if (userId.equals(coupon.get("userId")) && "AVAILABLE".equals(status(coupon))) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    static Map<String, Object> couponView(Map<String, Object> coupon) {
        Map<String, Object> view = new LinkedHashMap<>(coupon);
        view.remove("userId");
        view.remove("orderIds");
        view.remove("templateId");
        view.put("status", status(coupon));
        return view;
    }

    /**
     * The products of these orders that the coupon can lower: all of them when their total
     * reaches the coupon's minimum (limitedSum), else none.
     */
    static List<String> couponProducts(Map<String, Object> coupon, List<Map<String, Object>> orders) {
        List<String> ids = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> order : orders) {
            for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
                ids.add((String) OrderCommands.map(line.get("product")).get("id"));
                total += OrderCommands.money(line.get("tradeSum"));
            }
        }
        return total > 0 && total >= OrderCommands.money(coupon.get("limitedSum")) ? ids : new ArrayList<>();
    }

    /** The user's coupon of that id if it can lower these orders, else null. */
    static Map<String, Object> usableCoupon(Call call, String id, List<Map<String, Object>> orders) {
        for (Map<String, Object> coupon : availableCoupons(call.store, call.userId())) {
            if (coupon.get("id").equals(id)) {
                return couponProducts(coupon, orders).isEmpty() ? null : coupon;
            }
        }
        return null;
    }

    /**
     * Uses the coupon on the orders: its denomination lowers them one after another (never below
     * zero), and it becomes USED.
     */
    static void useCoupon(Store store, Map<String, Object> coupon, List<Map<String, Object>> orders) {
        double left = OrderCommands.money(coupon.get("denomination"));
        List<String> orderIds = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            double productSum = OrderCommands.money(order.get("productSum"));
            double off = Math.min(left, productSum);
            if (off <= 0) {
                continue;
            }
            left -= off;
            order.put("coupon", couponView(coupon));
            order.put("couponId", coupon.get("id"));
            order.put("productSum", OrderCommands.round(productSum - off));
            double paySum = OrderCommands.round(productSum - off + OrderCommands.money(order.get("freight")));
            order.put("sum", paySum);
            order.put("paySum", paySum);
            for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
                double share = productSum <= 0 ? 0 : OrderCommands.money(line.get("tradeSum")) / productSum * off;
                line.put("couponValue", OrderCommands.round(share));
            }
            orderIds.add((String) order.get("id"));
        }
        coupon.put("status", "USED");
        coupon.put("orderIds", orderIds);
    }

    /** An unpaid order closed: its coupon is available again when no other order of it is left. */
    static void releaseCoupon(Store store, String couponId, String orderId) {
        Map<String, Object> coupon = store.get("coupons", couponId);
        if (coupon == null) {
            return;
        }
        List<String> orderIds = new ArrayList<>();
        if (coupon.get("orderIds") instanceof List) {
            for (Object id : (List<?>) coupon.get("orderIds")) {
                Map<String, Object> other = store.get("orders", String.valueOf(id));
                if (!String.valueOf(id).equals(orderId) && other != null && !"ORDER_CANCELED".equals(other.get("state"))) {
                    orderIds.add(String.valueOf(id));
                }
            }
        }
        coupon.put("orderIds", orderIds);
        if (orderIds.isEmpty()) {
            coupon.put("status", "AVAILABLE");
        }
    }

    // ---------------------------------------------------------------- groupons

    private static void registerGroupons(BackendServer server) {
        server.register("get_groupon_list", false, call -> {
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> product : ProductCommands.onSale(call.store, null)) {
                if (isGrouponProduct(product)) {
                    products.add(grouponProductView(call.store, product, call.userId()));
                }
            }
            return Call.ok("goodsList", Call.page(products, call.intParam("last_id", 0), call.intParam("count", 20)),
                    "labels", new ArrayList<>());
        });
        server.register("get_groupon_info", false, call -> {
            Map<String, Object> groupon = call.store.get("groupons", call.param("groupon_id"));
            if (groupon == null) {
                return Call.fail(200, "拼团不存在");
            }
            return Call.ok("groupon", grouponView(call.store, groupon, call.userId()),
                    "otherGroupons", openGroupons(call, (String) groupon.get("productId"), groupon));
        });
        server.register("get_my_groupons", true, call -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> groupon : call.store.all("groupons")) {
                if (members(call.store, groupon).contains(call.userId())) {
                    mine.add(0, grouponView(call.store, groupon, call.userId()));
                }
            }
            return Call.ok("groupons", mine);
        });
    }

    /** The open groupons (OtherGroupon) of the product but the one given (may be null). */
    private static List<Map<String, Object>> openGroupons(Call call, String productId, Map<String, Object> except) {
        List<Map<String, Object>> others = new ArrayList<>();
        for (Map<String, Object> other : call.store.all("groupons")) {
            if (other != except && productId.equals(other.get("productId"))
                    && "OPENNING".equals(grouponStatus(call.store, other))) {
                Map<String, Object> view = grouponView(call.store, other, call.userId());
                others.add(Call.ok("grouponId", other.get("id"), "createTime", other.get("createTime"),
                        "timeRemain", view.get("timeRemain"), "attend", view.get("attend"),
                        "user", Records.user(call.store.get("users", (String) other.get("userId"))),
                        "content", "还差" + missing(call.store, other) + "人成团"));
            }
        }
        return others;
    }

    /**
     * For the product page (get_product_by_id): a groupon product shows at its groupon price, with
     * its own price as the original price, and the page's productDetailGroupon (tag, its picture,
     * description, the open groupons); asked for the original product (need_ori_product 1, to buy
     * alone) it shows as a plain product.
     */
    static void productPage(Call call, Map<String, Object> record, Map<String, Object> answer) {
        if (!isGrouponProduct(record)) {
            return;
        }
        Map<String, Object> view = OrderCommands.map(answer.get("product"));
        if (call.intParam("need_ori_product", 0) == 1) {
            view.remove("productDiscountInfo");
            return;
        }
        view.putAll(grouponPrices(record));
        answer.put("productDetailGroupon", Call.ok(
                "grouponTag", Records.image(HomeCommands.image(call.server, "groupon_tag", 0xe53935)),
                "grouponTagUrl", HomeCommands.image(call.server, "groupon_rules", 0xffcdd2),
                "grouponDesc", "支付开团，邀请" + (needed(record) - 1) + "人参团，人满发货，人不满自动退款",
                "otherGroupons", openGroupons(call, (String) record.get("id"), null)));
    }

    /** A groupon product as groupon lists show it: at the groupon price, its own price as the original. */
    private static Map<String, Object> grouponProductView(Store store, Map<String, Object> product, String viewerId) {
        Map<String, Object> view = ProductCommands.view(store, product, viewerId);
        view.putAll(grouponPrices(product));
        return view;
    }

    private static Map<String, Object> grouponPrices(Map<String, Object> product) {
        return Call.ok("price", grouponPrice(product), "oriPrice", product.get("price"));
    }

    static boolean isGrouponProduct(Map<String, Object> product) {
        Map<String, Object> info = product == null ? null : OrderCommands.map(product.get("productDiscountInfo"));
        return info != null && "GROUPON".equals(info.get("type"));
    }

    static double grouponPrice(Map<String, Object> product) {
        Map<String, Object> info = OrderCommands.map(product.get("productDiscountInfo"));
        return info == null ? OrderCommands.money(product.get("price")) : OrderCommands.money(info.get("discountPrice"));
    }

    /** The members a groupon needs. */
    private static int needed(Store store, Map<String, Object> groupon) {
        return needed(store.get("products", (String) groupon.get("productId")));
    }

    /** The members each groupon of the product needs. */
    private static int needed(Map<String, Object> product) {
        Map<String, Object> info = product == null ? null : OrderCommands.map(product.get("productDiscountInfo"));
        return info == null ? 2 : Math.max(2, OrderCommands.num(info.get("severalMember")));
    }

    private static int missing(Store store, Map<String, Object> groupon) {
        return Math.max(0, needed(store, groupon) - members(store, groupon).size());
    }

    /**
     * The groupon's members: the buyers of its paid (and not cancelled) orders, in order (a
     * payment the provider confirmed counts: {@link OrderCommands#settle}).
     */
    static List<String> members(Store store, Map<String, Object> groupon) {
        List<String> members = new ArrayList<>();
        for (Map<String, Object> order : store.all("orders")) {
            OrderCommands.settle(store, order);
            String state = (String) order.get("state");
            if ("READY_TO_PAY".equals(state) || "ORDER_CANCELED".equals(state) || "ORDER_DELETED".equals(state)) {
                continue;
            }
            for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
                if (groupon.get("id").equals(line.get("grouponId")) && !members.contains(order.get("buyerId"))) {
                    members.add((String) order.get("buyerId"));
                }
            }
        }
        return members;
    }

    /** Groupon.GrouponStatus by name, from its members and time. */
    static String grouponStatus(Store store, Map<String, Object> groupon) {
        List<String> members = members(store, groupon);
        if (members.size() >= needed(store, groupon)) {
            if (groupon.get("successTime") == null) {
                groupon.put("successTime", System.currentTimeMillis());
            }
            return "SUCCESS";
        }
        if (System.currentTimeMillis() > ((Number) groupon.get("endTime")).longValue()) {
            return "FAILURE";
        }
        return members.contains(groupon.get("userId")) ? "OPENNING" : "UNOPEN";
    }

    private static Map<String, Object> grouponView(Store store, Map<String, Object> groupon, String viewerId) {
        Map<String, Object> view = new LinkedHashMap<>(groupon);
        Map<String, Object> product = store.get("products", (String) groupon.get("productId"));
        List<String> members = members(store, groupon);
        String status = grouponStatus(store, groupon);
        view.put("status", status);
        view.put("product", grouponProductView(store, product, viewerId));
        List<Map<String, Object>> users = new ArrayList<>();
        for (String member : members) {
            users.add(Records.user(store.get("users", member)));
        }
        view.put("users", users);
        view.put("attend", viewerId != null && members.contains(viewerId));
        view.put("timeRemain", "OPENNING".equals(status) || "UNOPEN".equals(status)
                ? (int) Math.max(0, (((Number) groupon.get("endTime")).longValue() - System.currentTimeMillis()) / 1000) : 0);
        view.put("successTime", groupon.get("successTime") == null ? 0L : groupon.get("successTime"));
        view.put("shareInfo", Call.ok("title", "一起拼" + product.get("title"), "content", "还差" + missing(store, groupon) + "人成团",
                "url", "http://127.0.0.1/groupon/" + groupon.get("id")));
        for (Map<String, Object> order : store.all("orders")) {
            if (viewerId != null && viewerId.equals(order.get("buyerId"))) {
                for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
                    if (groupon.get("id").equals(line.get("grouponId"))) {
                        view.put("order", OrderStateCommands.orderView(store, order, viewerId));
                    }
                }
            }
        }
        return view;
    }

    /**
     * The groupon the caller may join (id given: open, not full, not a member yet), or a new one
     * the caller opens (no id); a failure answer otherwise.
     */
    static Map<String, Object> joinableGroupon(Call call, Map<String, Object> product, String id) {
        if (!isGrouponProduct(product)) {
            return Call.fail(200, "该商品没有拼团");
        }
        if (id == null || id.isEmpty()) {
            long now = System.currentTimeMillis();
            return call.store.insert("groupons", Call.ok("productId", product.get("id"), "userId", call.userId(),
                    "createTime", now, "endTime", now + GROUPON_TIME));
        }
        Map<String, Object> groupon = call.store.get("groupons", id);
        if (groupon == null || !product.get("id").equals(groupon.get("productId"))) {
            return Call.fail(200, "拼团不存在");
        }
        if (members(call.store, groupon).contains(call.userId())) {
            return Call.fail(200, "你已经参加了这个拼团");
        }
        String status = grouponStatus(call.store, groupon);
        if (!"OPENNING".equals(status)) {
            return Call.fail(200, "SUCCESS".equals(status) ? "该团已满，去开个新团吧" : "该拼团已结束");
        }
        return groupon;
    }

    /** True while the order's groupon still waits for members (its goods are not sent yet). */
    static boolean grouponOpen(Store store, Map<String, Object> order) {
        for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
            Map<String, Object> groupon = store.get("groupons", (String) line.get("grouponId"));
            if (groupon != null) {
                String status = grouponStatus(store, groupon);
                if ("OPENNING".equals(status) || "UNOPEN".equals(status)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A paid order's groupon counts its members from the orders, so nothing is kept here. */
    static void orderPaid(Store store, Map<String, Object> order) {
    }

    // ---------------------------------------------------------------- discounts

    private static void registerDiscounts(BackendServer server) {
        server.register("get_stage_goods", false, call -> {
            List<Map<String, Object>> stages = stages(call.store);
            if (stages.isEmpty()) {
                return Call.ok("discountStages", new ArrayList<>(), "products", new ArrayList<>(), "enrollFlag", false);
            }
            Map<String, Object> chosen = stages.get(0);
            for (Map<String, Object> stage : stages) {
                if (stage.get("id").equals(call.param("stage_id"))) {
                    chosen = stage;
                }
            }
            List<Map<String, Object>> stageViews = new ArrayList<>();
            for (Map<String, Object> stage : stages) {
                stageViews.add(stageView(stage));
            }
            Map<String, Object> head = head(call.store, chosen);
            return Call.ok("discountStages", stageViews, "products", stageProducts(call, chosen),
                    "enrollFlag", call.user != null && head != null && Boolean.TRUE.equals(head.get("enrollable")));
        });
        server.register("set_product_discount_remind", true, call -> {
            Map<String, Object> stage = call.store.get("discount_activities", call.param("discount_id"));
            if (stage == null || !stageProductIds(call.store, stage).contains(call.param("product_id"))) {
                return Call.fail(200, "商品不在这一场活动里");
            }
            if (!"coming".equals(stageStatus(stage))) {
                return Call.fail(200, "活动已开始，不能再设置提醒");
            }
            Map<String, Object> remind = remind(call.store, call.userId(), call.param("product_id"), (String) stage.get("id"));
            if ("remind".equals(call.param("action"))) {
                if (remind == null) {
                    call.store.insert("discount_reminds", Call.ok("userId", call.userId(), "productId", call.param("product_id"),
                            "stageId", stage.get("id")));
                }
                return Call.ok("serverMsg", "设置成功，开抢前3分钟提醒你");
            }
            if (remind != null) {
                call.store.remove("discount_reminds", (String) remind.get("id"));
            }
            return Call.ok("serverMsg", "已取消提醒");
        });
        server.register("get_reminded_discount_goods", true, call -> {
            List<Map<String, Object>> products = new ArrayList<>();
            List<Map<String, Object>> stages = new ArrayList<>();
            for (Map<String, Object> remind : call.store.all("discount_reminds")) {
                Map<String, Object> stage = call.store.get("discount_activities", (String) remind.get("stageId"));
                Map<String, Object> product = call.store.get("products", (String) remind.get("productId"));
                if (call.userId().equals(remind.get("userId")) && stage != null && product != null
                        && !"completed".equals(stageStatus(stage))) {
                    products.add(discountedView(call, stage, product));
                    Map<String, Object> view = stageView(stage);
                    if (!stages.contains(view)) {
                        stages.add(view);
                    }
                }
            }
            return Call.ok("products", products, "discountStages", stages);
        });
    }

    /** The stages not finished yet, soonest first. */
    static List<Map<String, Object>> stages(Store store) {
        List<Map<String, Object>> stages = new ArrayList<>();
        for (Map<String, Object> stage : store.all("discount_activities")) {
            if (!"completed".equals(stageStatus(stage))) {
                stages.add(stage);
            }
        }
        stages.sort((a, b) -> Long.compare(((Number) a.get("startTime")).longValue(), ((Number) b.get("startTime")).longValue()));
        return stages;
    }

    static String stageStatus(Map<String, Object> stage) {
        long now = System.currentTimeMillis();
        if (now < ((Number) stage.get("startTime")).longValue()) {
            return "coming";
        }
        return now < ((Number) stage.get("endTime")).longValue() ? "ongoing" : "completed";
    }

    /** The record that heads the stage's activity (the stage itself when it names none). */
    static Map<String, Object> head(Store store, Map<String, Object> stage) {
        return stage.get("activityId") == null ? stage : store.get("discount_activities", (String) stage.get("activityId"));
    }

    static Map<String, Object> stageView(Map<String, Object> stage) {
        long now = System.currentTimeMillis();
        long start = ((Number) stage.get("startTime")).longValue();
        long end = ((Number) stage.get("endTime")).longValue();
        String status = stageStatus(stage);
        String name = new SimpleDateFormat("MM-dd HH:mm").format(new Date(start));
        return Call.ok("id", stage.get("id"), "name", "ongoing".equals(status) ? "抢购中" : name + "开抢",
                "desc", stage.get("activityDesc"), "status", status,
                "activityId", stage.get("activityId") == null ? stage.get("id") : stage.get("activityId"),
                "startTime", start, "endTime", end,
                // Seconds to the end while running, minus the seconds to the start while coming (as the app reads it).
                "timeRemain", "coming".equals(status) ? -(int) Math.max(1, (start - now) / 1000) : (int) Math.max(0, (end - now) / 1000),
                "discountTrailer", "ongoing".equals(status) ? "距结束" : "距开抢");
    }

    /** The ids of the stage's products: its own list and the enrollments accepted for it. */
    static List<String> stageProductIds(Store store, Map<String, Object> stage) {
        List<String> ids = new ArrayList<>();
        if (stage.get("productIds") instanceof List) {
            for (Object id : (List<?>) stage.get("productIds")) {
                ids.add(String.valueOf(id));
            }
        }
        for (Map<String, Object> enrollment : store.all("enrollments")) {
            if (stage.get("id").equals(enrollment.get("stageId")) && "SUCESS_EXERCISE".equals(enrollment.get("state"))
                    && !ids.contains(enrollment.get("productId"))) {
                ids.add((String) enrollment.get("productId"));
            }
        }
        return ids;
    }

    private static List<Map<String, Object>> stageProducts(Call call, Map<String, Object> stage) {
        List<Map<String, Object>> products = new ArrayList<>();
        for (String id : stageProductIds(call.store, stage)) {
            Map<String, Object> product = call.store.get("products", id);
            if (product != null && !"DELETE".equals(product.get("productState"))) {
                products.add(discountedView(call, stage, product));
            }
        }
        return products;
    }

    /** The price of a product in a stage: its accepted enrollment's, else the stage's percentage. */
    static double stagePrice(Store store, Map<String, Object> stage, Map<String, Object> product) {
        for (Map<String, Object> enrollment : store.all("enrollments")) {
            if (stage.get("id").equals(enrollment.get("stageId")) && product.get("id").equals(enrollment.get("productId"))
                    && "SUCESS_EXERCISE".equals(enrollment.get("state"))) {
                return OrderCommands.money(enrollment.get("discountPrice"));
            }
        }
        return OrderCommands.round(OrderCommands.money(product.get("price")) * OrderCommands.num(stage.get("percentDiscount")) / 100.0);
    }

    /** The price of a product now in a running stage, or null when none runs with it. */
    static Double discountPrice(Store store, Map<String, Object> product) {
        for (Map<String, Object> stage : store.all("discount_activities")) {
            if ("ongoing".equals(stageStatus(stage)) && stageProductIds(store, stage).contains(product.get("id"))) {
                return stagePrice(store, stage, product);
            }
        }
        return null;
    }

    private static Map<String, Object> discountedView(Call call, Map<String, Object> stage, Map<String, Object> product) {
        Map<String, Object> view = ProductCommands.view(call.store, product, call.userId());
        double price = stagePrice(call.store, stage, product);
        int reminded = 0;
        for (Map<String, Object> remind : call.store.all("discount_reminds")) {
            if (stage.get("id").equals(remind.get("stageId")) && product.get("id").equals(remind.get("productId"))) {
                reminded++;
            }
        }
        view.put("oriPrice", product.get("price"));
        view.put("price", price);
        view.put("productDiscountInfo", Call.ok("type", "TIME_LIMITED", "discountPrice", price, "discountStage", stageView(stage),
                "remindFlag", call.user != null && remind(call.store, call.userId(), (String) product.get("id"), (String) stage.get("id")) != null,
                "remindedNum", reminded, "stockCount", product.get("stockCount"), "soldRate", 0, "soldNumDisplay", 0,
                "litimedCount", 0));
        return view;
    }

    private static Map<String, Object> remind(Store store, String userId, String productId, String stageId) {
        for (Map<String, Object> remind : store.all("discount_reminds")) {
            if (userId.equals(remind.get("userId")) && productId != null && productId.equals(remind.get("productId"))
                    && stageId.equals(remind.get("stageId"))) {
                return remind;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- enrollment

    private static void registerEnrollment(BackendServer server) {
        server.register("get_exercise_list", true, call -> {
            String id = call.param("bannerId", "");
            Map<String, Object> activity = call.store.get("discount_activities", id);
            Map<String, Object> banner = call.store.get("banners", id);
            if (activity == null && banner == null) {
                return Call.fail(99, "活动不存在");
            }
            if (activity != null && (activity.get("activityId") != null || !Boolean.TRUE.equals(activity.get("enrollable")))) {
                return Call.fail(97, "该活动暂不接受报名");
            }
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> product : ProductCommands.onSale(call.store, call.userId())) {
                products.add(exerciseView(call, id, activity, product));
            }
            for (Map<String, Object> enrollment : call.store.all("enrollments")) {
                Map<String, Object> product = call.store.get("products", (String) enrollment.get("productId"));
                if (id.equals(owner(enrollment)) && call.userId().equals(enrollment.get("sellerId")) && product != null
                        && !"ON_SELL".equals(product.get("productState"))) {
                    products.add(exerciseView(call, id, activity, product));
                }
            }
            Map<String, Object> answer = Call.ok("productList", Call.page(products, call.intParam("lastId", 0), call.intParam("count", 20)));
            if (activity != null) {
                Map<String, Object> view = new LinkedHashMap<>(activity);
                view.remove("productIds");
                view.put("currStage", stageView(activity));
                answer.put("discountActivity", view);
                answer.put("exerciseUrl", activity.get("ruleUrl"));
            } else {
                answer.put("exerciseUrl", banner.get("h5Url"));
            }
            return answer;
        });
        server.register("enroll_discount_activity", true, call -> {
            Map<String, Object> activity = call.store.get("discount_activities", call.param("activity_id"));
            Map<String, Object> product = call.store.get("products", call.param("product_id"));
            if (activity == null || !Boolean.TRUE.equals(activity.get("enrollable")) || activity.get("activityId") != null) {
                return Call.fail(200, "该活动暂不接受报名");
            }
            if (product == null || !call.userId().equals(product.get("sellerId")) || !ProductCommands.buyable(product)) {
                return Call.fail(200, "只能报名自己在售的商品");
            }
            Map<String, Object> stage = null;
            for (Map<String, Object> each : activityStages(call.store, activity)) {
                if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) each.get("startTime")).longValue()))
                        .equals(call.param("activity_date")) && "coming".equals(stageStatus(each))) {
                    stage = each;
                }
            }
            if (stage == null) {
                return Call.fail(200, "请选择活动可报名的日期");
            }
            int count = call.intParam("product_num", 0);
            if (count < 1 || count > OrderCommands.num(product.get("stockCount"))) {
                return Call.fail(200, "活动库存需在1到" + OrderCommands.num(product.get("stockCount")) + "件之间");
            }
            double price = OrderCommands.round(call.doubleParam("discount_price", 0));
            double max = OrderCommands.round(OrderCommands.money(product.get("price")) * OrderCommands.num(activity.get("percentDiscount")) / 100.0);
            if (price <= 0) {
                return Call.fail(200, "请设置活动价");
            }
            Map<String, Object> enrollment = enrollment(call.store, (String) activity.get("id"), (String) product.get("id"));
            if (enrollment != null && !"FIAL_EXERCISE".equals(enrollment.get("state"))) {
                return Call.fail(200, "该商品已报名");
            }
            if (enrollment == null) {
                enrollment = call.store.insert("enrollments", Call.ok("activityId", activity.get("id"), "productId", product.get("id"),
                        "sellerId", call.userId()));
            }
            enrollment.put("stageId", stage.get("id"));
            enrollment.put("count", count);
            enrollment.put("discountPrice", price);
            if (price > max) {
                // The platform's review: above the activity's discount it proposes its own price.
                enrollment.put("state", "REFUSED_BY_PRICE");
                enrollment.put("modifiedPrice", max);
                return Call.ok("serverMsg", "活动价需不高于" + OrderCommands.format(max) + "元，请确认平台建议价");
            }
            enrollment.put("state", "SUCESS_EXERCISE");
            return Call.ok("serverMsg", "报名成功");
        });
        server.register("accept_product_modified_price", true, call -> {
            Map<String, Object> enrollment = enrollment(call.store, call.param("activity_id"), call.param("product_id"));
            if (enrollment == null || !call.userId().equals(enrollment.get("sellerId")) || !"REFUSED_BY_PRICE".equals(enrollment.get("state"))) {
                return Call.fail(200, "没有待确认的改价");
            }
            enrollment.put("discountPrice", enrollment.get("modifiedPrice"));
            enrollment.put("state", "SUCESS_EXERCISE");
            return Call.ok("serverMsg", "已接受平台价格，报名成功");
        });
        server.register("cancel_activity_enroll", true, call -> {
            Map<String, Object> enrollment = enrollment(call.store, call.param("activity_id"), call.param("product_id"));
            if (enrollment == null || !call.userId().equals(enrollment.get("sellerId"))) {
                return Call.fail(200, "该商品没有报名");
            }
            Map<String, Object> stage = call.store.get("discount_activities", (String) enrollment.get("stageId"));
            if (stage != null && !"coming".equals(stageStatus(stage))) {
                return Call.fail(200, "活动已开始，不能取消报名");
            }
            call.store.remove("enrollments", (String) enrollment.get("id"));
            return Call.ok("serverMsg", "已取消报名");
        });
        server.register("get_enroll", true, call -> {
            Map<String, Object> banner = call.store.get("banners", call.param("bannerId"));
            Map<String, Object> product = call.store.get("products", call.param("productId"));
            if (banner == null) {
                return Call.fail(200, "活动不存在");
            }
            if (product == null || !call.userId().equals(product.get("sellerId")) || !ProductCommands.buyable(product)) {
                return Call.fail(200, "只能报名自己在售的商品");
            }
            Map<String, Object> enrollment = null;
            for (Map<String, Object> each : call.store.all("enrollments")) {
                if (banner.get("id").equals(each.get("bannerId")) && product.get("id").equals(each.get("productId"))) {
                    enrollment = each;
                }
            }
            if (enrollment != null) {
                return Call.fail(200, "该商品已报名");
            }
            call.store.insert("enrollments", Call.ok("bannerId", banner.get("id"), "productId", product.get("id"),
                    "sellerId", call.userId(), "state", "SUCESS_EXERCISE", "discountPrice", call.doubleParam("discount_price", 0),
                    "count", call.intParam("product_num", 0)));
            if (!(banner.get("productIds") instanceof List)) {
                banner.put("productIds", new ArrayList<String>());
            }
            ((List<Object>) banner.get("productIds")).add(product.get("id"));
            return Call.ok("serverMsg", "报名成功");
        });
    }

    private static String owner(Map<String, Object> enrollment) {
        return (String) (enrollment.get("activityId") != null ? enrollment.get("activityId") : enrollment.get("bannerId"));
    }

    static Map<String, Object> enrollment(Store store, String activityId, String productId) {
        for (Map<String, Object> each : store.all("enrollments")) {
            if (activityId != null && activityId.equals(each.get("activityId")) && productId != null
                    && productId.equals(each.get("productId"))) {
                return each;
            }
        }
        return null;
    }

    /** The stages of an activity: its head and the records naming it, soonest first. */
    static List<Map<String, Object>> activityStages(Store store, Map<String, Object> head) {
        List<Map<String, Object>> stages = new ArrayList<>();
        for (Map<String, Object> stage : store.all("discount_activities")) {
            if (stage == head || head.get("id").equals(stage.get("activityId"))) {
                stages.add(stage);
            }
        }
        stages.sort((a, b) -> Long.compare(((Number) a.get("startTime")).longValue(), ((Number) b.get("startTime")).longValue()));
        return stages;
    }

    /** One of the seller's products as an ExerciseProduct of the activity (or banner). */
    private static Map<String, Object> exerciseView(Call call, String ownerId, Map<String, Object> activity, Map<String, Object> product) {
        Map<String, Object> view = ProductCommands.view(call.store, product, call.userId());
        Map<String, Object> enrollment = null;
        for (Map<String, Object> each : call.store.all("enrollments")) {
            if (ownerId.equals(owner(each)) && product.get("id").equals(each.get("productId"))) {
                enrollment = each;
            }
        }
        String state = enrollment == null ? "ON_ENROLL" : (String) enrollment.get("state");
        view.put("state", state);
        boolean inStock = OrderCommands.num(product.get("stockCount")) > 0;
        if ("ON_ENROLL".equals(state)) {
            view.put("editButtonVisible", inStock ? "ENABLE" : "DISABLE");
            view.put("productUneditableReason", inStock ? null : "库存为0的商品不能报名");
        } else {
            view.put("editButtonVisible", "SUCESS_EXERCISE".equals(state) || "REFUSED_BY_PRICE".equals(state) ? "ENABLE" : "INVISIABLE");
        }
        if (activity != null) {
            List<Long> dates = new ArrayList<>();
            for (Map<String, Object> stage : activityStages(call.store, activity)) {
                if ("coming".equals(stageStatus(stage))) {
                    dates.add(((Number) stage.get("startTime")).longValue());
                }
            }
            long[] available = new long[dates.size()];
            for (int i = 0; i < available.length; i++) {
                available[i] = dates.get(i);
            }
            view.put("availableDate", available);
        }
        if (enrollment != null) {
            Map<String, Object> stage = call.store.get("discount_activities", (String) enrollment.get("stageId"));
            Map<String, Object> info = Call.ok("type", "TIME_LIMITED", "discountPrice", enrollment.get("discountPrice"),
                    "stockCount", enrollment.get("count"));
            if (stage != null) {
                info.put("discountStage", stageView(stage));
            }
            view.put("productDiscountInfo", info);
            view.put("stockCount", enrollment.get("count"));
            if ("REFUSED_BY_PRICE".equals(state)) {
                view.put("productStateCase", "价格未通过");
                view.put("productRefusedReasonDetail", "平台建议活动价" + OrderCommands.format(enrollment.get("modifiedPrice")) + "元");
                view.put("refusedReasonDetailMarkStr", OrderCommands.format(enrollment.get("modifiedPrice")));
            } else if ("SUCESS_EXERCISE".equals(state)) {
                view.put("productStateCase", "报名成功，" + (stage == null ? "" : new SimpleDateFormat("MM月dd日").format(
                        new Date(((Number) stage.get("startTime")).longValue()))) + "开抢");
            }
        }
        return view;
    }
}
