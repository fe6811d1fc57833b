/*
 * Registers the order commands on the BackendServer; their handlers read and change order maps
 * held in the shared Store. A handler finds its order through visibleOrder, buyerOrder or
 * sellerOrder, which return null unless the caller is that party, then checks the state name
 * before changing it. The changes go through paid, close, ship and receive, and each of these
 * appends an entry to the order's events list through event. Reading commands call expire first,
 * so an unpaid order past OrderCommands.PAY_TIME is closed only when it is listed or viewed, which
 * returns its stock and releases its coupon. register must run before any call: it also inserts
 * the courier rows that get_express_name_by_num picks by their positions 0, 1 and 5.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The commands that move orders through their states (Order.OrderState by constant name), each
 * order seen from the buyer's and the seller's side: the lists with their counts, the detail,
 * the seller's price change, cancelling (the buyer of a paid order asks, the seller agrees),
 * shipping by courier or face to face, the logistics the server recorded, receipt, a longer
 * receiving time and deleting a finished order. Ratings and refunds follow in
 * {@link AfterSaleCommands}.
 * <p>
 * An order record keeps "buyerId", "sellerId", "events" (what happened, with times) and the
 * times of its steps (createAt, paidAt, sentAt, receivedAt, cancelledAt).
 */
final class OrderStateCommands {
    /** Days the buyer has to confirm receipt after shipping, and the extension. */
    static final long RECEIVE_TIME = 10L * 24 * 3600 * 1000;
    static final long PROLONG_TIME = 3L * 24 * 3600 * 1000;

    static final String[] CANCEL_REASONS = {"不想买了", "信息填写错误，重新拍", "卖家缺货", "同城见面交易", "其他原因"};
    static final String[][] COMPANIES = {
            {"顺丰速运", "95338"}, {"中通快递", "95311"}, {"圆通速递", "95554"}, {"韵达快递", "95546"},
            {"申通快递", "95543"}, {"邮政EMS", "11183"},
    };

    private OrderStateCommands() {
    }

    static void register(BackendServer server) {
        for (String[] company : COMPANIES) {
            server.store.insert("logistic_companies", Call.ok("companyName", company[0], "companyTel", company[1],
                    "companyIcon", Records.image("http://127.0.0.1/files/courier-" + company[1])));
        }
        server.register("get_buy_order_list", true, call -> orderList(call, true));
        server.register("get_sell_order_list", true, call -> orderList(call, false));
        server.register("get_order_info", true, call -> {
            Map<String, Object> order = visibleOrder(call, call.param("order_id"));
            return order == null ? Call.fail(200, "订单不存在") : Call.ok("order", orderView(call.store, order, call.userId()));
        });
        server.register("query_coupon_order_info", true, call -> {
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> order : call.store.all("orders")) {
                if (call.userId().equals(order.get("buyerId")) && call.param("coupon_id", "").equals(order.get("couponId"))
                        && "READY_TO_PAY".equals(order.get("state"))) {
                    orders.add(orderView(call.store, order, call.userId()));
                }
            }
            Map<String, Object> answer = Call.ok("orders", orders);
            if (orders.size() > 1) {
                answer.put("serverMsg", "这" + orders.size() + "个订单共用一张优惠券，将一起" + ("pay".equals(call.param("action")) ? "支付" : "取消"));
            }
            return answer;
        });
        server.register("modify_price_order", true, OrderStateCommands::modifyPrice);
        server.register("get_cancel_order_tips", true, call -> Call.ok("tipsTitle", "确定取消订单吗？",
                "tipsContent", "已付款的订单取消后需卖家同意，货款会原路退回。", "servicePhoneNum", "4000000000"));
        server.register("get_cancel_order_reason_list", true, call -> {
            List<Map<String, Object>> reasons = new ArrayList<>();
            for (String reason : CANCEL_REASONS) {
                reasons.add(Call.ok("title", reason));
            }
            return Call.ok("orderCancelReasons", reasons);
        });
        server.register("cancel_order", true, OrderStateCommands::cancel);
        server.register("accept_cancel_order", true, call -> {
            Map<String, Object> order = sellerOrder(call);
            if (order == null) {
                return Call.fail(200, "订单不存在");
            }
            if (!Boolean.TRUE.equals(order.get("cancelledByBuyer")) || !"READY_TO_SEND_GOODS".equals(order.get("state"))) {
                return Call.fail(200, "买家没有申请取消这个订单");
            }
            close(call.store, order, "卖家同意取消，货款已退回买家");
            return Call.ok();
        });
        server.register("send_goods", true, call -> {
            Map<String, Object> order = sellerOrder(call);
            boolean again = order != null && "WAITING_TO_RECEIVE_GOODS".equals(order.get("state"))
                    && Boolean.TRUE.equals(order.get("canModifyCourier")) && OrderCommands.num(order.get("receiveGoodsType")) == 1;
            String refused = again ? null : canShip(call.store, order);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            String company = call.param("company_name", "").trim();
            String number = call.param("courier_id", "").trim();
            if (company.isEmpty() || !number.matches("[0-9A-Za-z]{6,30}")) {
                return Call.fail(200, "请填写正确的物流公司和单号");
            }
            if (again) {
                // The seller corrects the courier once; the receiving time keeps running.
                order.put("canModifyCourier", false);
                event(call.store, one(order), "卖家修改物流为" + company + " " + number);
            } else {
                ship(call, order, 1);
                order.put("canModifyCourier", true);
            }
            order.put("logistic", Call.ok("companyName", company, "logisticsNo", number,
                    "lastUpdateContent", "卖家已发货，" + company + " " + number, "lastUpdateTime", System.currentTimeMillis()));
            return Call.ok();
        });
        server.register("scene_trade_goods", true, call -> {
            Map<String, Object> order = sellerOrder(call);
            String refused = canShip(call.store, order);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            order.put("state", "SCENE_TRADE_CONFIRMING");
            order.put("receiveGoodsType", 2);
            order.put("orderNotice", "卖家选择当面交易，请见面后确认");
            event(call.store, one(order), "卖家选择当面交易");
            return Call.ok();
        });
        server.register("scene_trade_confirm", true, call -> {
            Map<String, Object> order = buyerOrder(call);
            if (order == null || !"SCENE_TRADE_CONFIRMING".equals(order.get("state"))) {
                return Call.fail(200, "订单不在当面交易确认中");
            }
            if ("accept".equals(call.param("action"))) {
                order.put("sentAt", System.currentTimeMillis());
                receive(call.store, order, "买家确认当面交易完成");
            } else {
                order.put("state", "READY_TO_SEND_GOODS");
                order.remove("receiveGoodsType");
                event(call.store, one(order), "买家拒绝当面交易");
            }
            return Call.ok();
        });
        server.register("logistic_company_list", false, call -> {
            List<Map<String, Object>> companies = new ArrayList<>();
            for (Map<String, Object> company : call.store.all("logistic_companies")) {
                companies.add(new LinkedHashMap<>(company));
            }
            return Call.ok("companyList", companies);
        });
        server.register("get_express_name_by_num", false, call -> {
            // Couriers' numbers: SF starts with a digit 9..., the others are told apart by length.
            String number = call.param("num", "");
            List<Map<String, Object>> found = new ArrayList<>();
            List<Map<String, Object>> companies = call.store.all("logistic_companies");
            if (number.matches("\\d{12}")) {
                found.add(companies.get(0));
            } else if (number.matches("\\d{13}")) {
                found.add(companies.get(5));
            } else if (number.matches("[0-9A-Za-z]{10,}")) {
                found.add(companies.get(1));
            }
            return Call.ok("companyList", found);
        });
        server.register("get_logistic_info", true, call -> {
            Map<String, Object> order = visibleOrder(call, call.param("order_id"));
            if (order == null || !(order.get("logistic") instanceof Map)) {
                return Call.fail(200, "暂无物流信息");
            }
            return logistics(order, (Map<String, Object>) order.get("logistic"));
        });
        server.register("confirm_received_goods", true, call -> {
            Map<String, Object> order = buyerOrder(call);
            if (order == null || !"WAITING_TO_RECEIVE_GOODS".equals(order.get("state"))) {
                return Call.fail(200, "订单不是待收货状态");
            }
            if (AfterSaleCommands.waitingReturn(call.store, order)) {
                return Call.fail(200, "有退货未完成，请等待卖家收货");
            }
            AfterSaleCommands.closeOpenRefunds(call.store, order, "买家确认收货，退款关闭");
            receive(call.store, order, "买家确认收货");
            return Call.ok();
        });
        server.register("buy_prolong_order", true, call -> {
            Map<String, Object> order = buyerOrder(call);
            if (order == null || !"WAITING_TO_RECEIVE_GOODS".equals(order.get("state"))) {
                return Call.fail(200, "订单不是待收货状态");
            }
            if (OrderCommands.num(order.get("prolongReceiveGoods")) != 0) {
                return Call.fail(200, "每笔订单只能延长一次");
            }
            order.put("prolongReceiveGoods", 1);
            order.put("receiveDeadline", deadline(order) + PROLONG_TIME);
            event(call.store, one(order), "买家延长收货时间3天");
            return Call.ok();
        });
        BackendServer.Command delete = call -> {
            Map<String, Object> order = visibleOrder(call, call.param("order_id"));
            if (order == null) {
                return Call.fail(200, "订单不存在");
            }
            String state = (String) order.get("state");
            if (!"ORDER_COMPLETE".equals(state) && !"ORDER_CANCELED".equals(state)) {
                return Call.fail(200, "只能删除已完成或已关闭的订单");
            }
            order.put(call.userId().equals(order.get("buyerId")) ? "deletedByBuyer" : "deletedBySeller", true);
            return Call.ok();
        };
        server.register("delete_order", true, delete);
        server.register("del_order", true, delete);
    }

    // ---------------------------------------------------------------- lists

    private static Map<String, Object> orderList(Call call, boolean buying) {
        String side = buying ? "buyerId" : "sellerId";
        int type = call.intParam("type", -1);
        List<Map<String, Object>> all = new ArrayList<>();
        int waitingPay = 0;
        int waitingSend = 0;
        int waitingReceive = 0;
        for (Map<String, Object> order : call.store.all("orders")) {
            if (!call.userId().equals(order.get(side)) || Boolean.TRUE.equals(order.get(buying ? "deletedByBuyer" : "deletedBySeller"))) {
                continue;
            }
            expire(call.store, order);
            String state = (String) order.get("state");
            waitingPay += "READY_TO_PAY".equals(state) ? 1 : 0;
            waitingSend += "READY_TO_SEND_GOODS".equals(state) ? 1 : 0;
            waitingReceive += "WAITING_TO_RECEIVE_GOODS".equals(state) ? 1 : 0;
            if (type < 0 || stateCode(state) == type) {
                all.add(0, order);
            }
        }
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> order : Call.page(all, call.intParam("last_id", 0), call.intParam("count", 10))) {
            views.add(orderView(call.store, order, call.userId()));
        }
        return Call.ok("orders", views, "waitingPayOrderNum", waitingPay, "waitingSendNum", waitingSend,
                "waitingReceiveOrderNum", waitingReceive);
    }

    /** Order.OrderState's wire code of a state name. */
    static int stateCode(String state) {
        switch (state) {
            case "READY_TO_PAY":
                return 0;
            case "READY_TO_SEND_GOODS":
                return 1;
            case "SCENE_TRADE_CONFIRMING":
                return 2;
            case "WAITING_TO_RECEIVE_GOODS":
                return 3;
            case "ORDER_COMPLETE":
                return 4;
            case "ORDER_CANCELED":
                return 5;
            case "ORDER_CANCELEDING":
                return 6;
            default:
                return 30;
        }
    }

    /**
     * An unpaid order whose payment a provider confirmed is paid; one past its time to pay closes
     * (and gives its pieces back).
     */
    static void expire(Store store, Map<String, Object> order) {
        OrderCommands.settle(store, order);
        if ("READY_TO_PAY".equals(order.get("state")) && order.get("createAt") instanceof Number
                && ((Number) order.get("createAt")).longValue() + OrderCommands.PAY_TIME < System.currentTimeMillis()) {
            close(store, order, "超时未付款，订单关闭");
        }
    }

    // ---------------------------------------------------------------- one order

    /** An order as one side sees it: both users' public views, times and what the side may do. */
    static Map<String, Object> orderView(Store store, Map<String, Object> order, String viewerId) {
        expire(store, order);
        Map<String, Object> view = new LinkedHashMap<>(order);
        view.remove("events");
        view.remove("receiveDeadline");
        boolean buyer = viewerId != null && viewerId.equals(order.get("buyerId"));
        view.put("buyer", Records.user(store.get("users", (String) order.get("buyerId"))));
        view.put("seller", Records.user(store.get("users", (String) order.get("sellerId"))));
        String state = (String) order.get("state");
        long now = System.currentTimeMillis();
        String description;
        String countdown = null;
        String red = null;
        switch (state) {
            case "READY_TO_PAY":
                long left = ((Number) order.get("createAt")).longValue() + OrderCommands.PAY_TIME - now;
                view.put("timeLeftToPay", Math.max(0, left));
                description = buyer ? "等待付款" : "等待买家付款";
                red = hours(left);
                countdown = "剩余" + red + "自动关闭";
                break;
            case "READY_TO_SEND_GOODS":
                description = Boolean.TRUE.equals(order.get("cancelledByBuyer")) ? "买家申请取消订单"
                        : buyer ? "等待卖家发货" : "买家已付款，请发货";
                break;
            case "SCENE_TRADE_CONFIRMING":
                description = buyer ? "卖家选择当面交易，请确认" : "等待买家确认当面交易";
                break;
            case "WAITING_TO_RECEIVE_GOODS":
                long receiveLeft = deadline(order) - now;
                description = buyer ? "卖家已发货" : "已发货，等待买家收货";
                red = hours(receiveLeft);
                countdown = "剩余" + red + "自动确认收货";
                view.put("prolongReceive", receiveLeft < PROLONG_TIME);
                view.put("prolongReceiveContent", "距离自动确认收货还有" + red);
                break;
            case "ORDER_COMPLETE":
                description = "交易成功";
                break;
            case "ORDER_CANCELED":
                description = "交易关闭";
                break;
            default:
                description = "";
        }
        view.put("stateDescription", description);
        view.put("countdownInfo", countdown);
        view.put("orderRedNotice", red);
        view.put("prolongReceiveGoods", OrderCommands.num(order.get("prolongReceiveGoods")));
        view.put("rateState", AfterSaleCommands.rateState(store, order));
        view.put("directType", "MY_ACCOUNT");
        List<Map<String, Object>> lines = new ArrayList<>();
        boolean refundable = buyer && ("READY_TO_SEND_GOODS".equals(state) || "WAITING_TO_RECEIVE_GOODS".equals(state));
        for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
            Map<String, Object> lineView = new LinkedHashMap<>(line);
            Map<String, Object> refund = AfterSaleCommands.refundOf(store, (String) order.get("id"), (String) line.get("id"));
            lineView.put("refundState", refund == null ? "UN_REQUEST_REFUND" : refund.get("state"));
            lineView.put("refundId", refund == null ? null : refund.get("id"));
            lineView.put("canRefund", refundable && refund == null);
            if (line.get("grouponId") != null) {
                Map<String, Object> groupon = store.get("groupons", (String) line.get("grouponId"));
                lineView.put("grouponStatus", groupon == null ? null : groupon.get("status"));
            }
            lines.add(lineView);
        }
        view.put("shoppingCartItems", lines);
        view.put("canConfirmReceiveGoods", !AfterSaleCommands.waitingReturn(store, order));
        return view;
    }

    private static String hours(long millis) {
        long hours = Math.max(0, millis) / 3600000;
        return hours >= 24 ? hours / 24 + "天" + hours % 24 + "小时" : hours + "小时" + Math.max(0, millis) / 60000 % 60 + "分";
    }

    /** When the buyer's time to confirm receipt ends. */
    static long deadline(Map<String, Object> order) {
        if (order.get("receiveDeadline") instanceof Number) {
            return ((Number) order.get("receiveDeadline")).longValue();
        }
        return order.get("sentAt") instanceof Number ? ((Number) order.get("sentAt")).longValue() + RECEIVE_TIME : 0;
    }

    /** The order if the caller is its buyer or seller. */
    static Map<String, Object> visibleOrder(Call call, String id) {
        Map<String, Object> order = call.store.get("orders", id);
        return order != null && (call.userId().equals(order.get("buyerId")) || call.userId().equals(order.get("sellerId"))) ? order : null;
    }

    static Map<String, Object> buyerOrder(Call call) {
        Map<String, Object> order = call.store.get("orders", call.param("order_id"));
        return order != null && call.userId().equals(order.get("buyerId")) ? order : null;
    }

    static Map<String, Object> sellerOrder(Call call) {
        Map<String, Object> order = call.store.get("orders", call.param("order_id"));
        return order != null && call.userId().equals(order.get("sellerId")) ? order : null;
    }

    static List<Map<String, Object>> one(Map<String, Object> order) {
        List<Map<String, Object>> one = new ArrayList<>();
        one.add(order);
        return one;
    }

    /** Records what happened to the orders, for their history. */
    static void event(Store store, List<Map<String, Object>> orders, String what) {
        for (Map<String, Object> order : orders) {
            if (!(order.get("events") instanceof List)) {
                order.put("events", new ArrayList<Map<String, Object>>());
            }
            OrderCommands.list(order.get("events")).add(Call.ok("content", what, "time", System.currentTimeMillis()));
        }
    }

    // ---------------------------------------------------------------- state changes

    /** The order is paid: it waits for the seller to send the goods. */
    static void paid(Store store, Map<String, Object> order, String how) {
        order.put("state", "READY_TO_SEND_GOODS");
        order.put("paidAt", System.currentTimeMillis());
        order.put("payPlatform", how);
        event(store, one(order), "买家已付款");
        PromotionCommands.orderPaid(store, order);
    }

    /** Closes an order: the pieces go back to the stock, an unused coupon back to the buyer. */
    static void close(Store store, Map<String, Object> order, String why) {
        boolean unpaid = "READY_TO_PAY".equals(order.get("state"));
        order.put("state", "ORDER_CANCELED");
        order.put("cancelledAt", System.currentTimeMillis());
        order.put("cancelledByBuyer", false);
        for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
            Map<String, Object> product = store.get("products", (String) OrderCommands.map(line.get("product")).get("id"));
            if (product != null) {
                OrderCommands.takeStock(product, (String) line.get("selectSpecId"), -OrderCommands.num(line.get("count")));
            }
        }
        if (unpaid && order.get("couponId") != null) {
            PromotionCommands.releaseCoupon(store, (String) order.get("couponId"), (String) order.get("id"));
        }
        event(store, one(order), why);
    }

    private static String canShip(Store store, Map<String, Object> order) {
        if (order == null) {
            return "订单不存在";
        }
        if (!"READY_TO_SEND_GOODS".equals(order.get("state"))) {
            return "READY_TO_PAY".equals(order.get("state")) ? "买家还没有付款，不能发货" : "订单不是待发货状态";
        }
        if (PromotionCommands.grouponOpen(store, order)) {
            return "拼团还没有成功，暂不能发货";
        }
        return null;
    }

    private static void ship(Call call, Map<String, Object> order, int receiveGoodsType) {
        order.put("state", "WAITING_TO_RECEIVE_GOODS");
        order.put("receiveGoodsType", receiveGoodsType);
        order.put("sentAt", System.currentTimeMillis());
        order.put("cancelledByBuyer", false);
        String returnAddress = call.param("return_address");
        if (returnAddress != null && !"null".equals(returnAddress)) {
            order.put("returnAddress", call.server.gson.fromJson(returnAddress, Map.class));
        }
        event(call.store, one(order), "卖家已发货");
    }

    private static void receive(Store store, Map<String, Object> order, String what) {
        order.put("state", "ORDER_COMPLETE");
        order.put("receivedAt", System.currentTimeMillis());
        event(store, one(order), what);
    }

    /**
     * The logistics of an order (or a refund): the courier, its number, and the events the server
     * recorded for it, newest first (a courier's own tracking is outside this server).
     */
    static Map<String, Object> logistics(Map<String, Object> owner, Map<String, Object> logistic) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> event : OrderCommands.list(owner.get("events"))) {
            events.add(0, Call.ok("companyName", logistic.get("companyName"), "logisticsNo", logistic.get("logisticsNo"),
                    "lastUpdateContent", event.get("content"), "lastUpdateTime", event.get("time")));
        }
        return Call.ok("companyName", logistic.get("companyName"), "courierId", logistic.get("logisticsNo"),
                "logisticInformation", events);
    }

    /**
     * modify_price_order: the seller of an unpaid order sets each line's unit price (above zero,
     * not above what it was ordered at) and the freight; a coupon fixes the prices.
     */
    private static Map<String, Object> modifyPrice(Call call) {
        Map<String, Object> sent = call.server.gson.fromJson(call.param("order", "{}"), Map.class);
        Map<String, Object> order = call.store.get("orders", (String) sent.get("id"));
        if (order == null || !call.userId().equals(order.get("sellerId"))) {
            return Call.fail(200, "订单不存在");
        }
        if (!"READY_TO_PAY".equals(order.get("state"))) {
            return Call.fail(200, "买家已付款，不能再改价");
        }
        List<Map<String, Object>> lines = OrderCommands.list(order.get("shoppingCartItems"));
        List<Map<String, Object>> sentLines = OrderCommands.list(sent.get("shoppingCartItems"));
        if (sentLines.size() != lines.size()) {
            return Call.fail(200, "订单商品不符");
        }
        double freight = OrderCommands.money(sent.get("freight"));
        if (freight < 0) {
            return Call.fail(200, "运费不能为负");
        }
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> product = OrderCommands.map(lines.get(i).get("product"));
            double price = OrderCommands.round(OrderCommands.money(OrderCommands.map(sentLines.get(i).get("product")).get("price")));
            double ordered = OrderCommands.money(product.get("oriPrice"));
            if (order.get("couponId") != null && price != OrderCommands.money(product.get("price"))) {
                return Call.fail(200, "使用了优惠券的订单不能修改商品价格");
            }
            if (price <= 0 || price > ordered) {
                return Call.fail(200, "价格需大于0且不高于原价");
            }
            prices.add(price);
        }
        double productSum = 0;
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> line = lines.get(i);
            OrderCommands.map(line.get("product")).put("price", prices.get(i));
            double trade = OrderCommands.round(prices.get(i) * OrderCommands.num(line.get("count")));
            line.put("tradeSum", trade);
            productSum += trade;
        }
        double off = order.get("coupon") instanceof Map ? OrderCommands.money(OrderCommands.map(order.get("coupon")).get("denomination")) : 0;
        productSum = OrderCommands.round(Math.max(0, productSum - off));
        order.put("productSum", productSum);
        order.put("freight", OrderCommands.round(freight));
        order.put("sum", OrderCommands.round(productSum + freight));
        order.put("paySum", OrderCommands.round(productSum + freight));
        event(call.store, one(order), "卖家修改了价格");
        return Call.ok();
    }

    /**
     * cancel_order (ids joined by commas): an unpaid order closes at once; the buyer of a paid
     * order, not yet shipped, asks the seller, who agrees with accept_cancel_order.
     */
    private static Map<String, Object> cancel(Call call) {
        String reason = call.param("reason", "");
        List<Map<String, Object>> orders = new ArrayList<>();
        for (String id : call.param("order_id", "").split(",")) {
            Map<String, Object> order = call.store.get("orders", id.trim());
            if (order == null || !call.userId().equals(order.get("buyerId"))) {
                return Call.fail(200, "订单不存在");
            }
            String state = (String) order.get("state");
            if (!"READY_TO_PAY".equals(state) && !"READY_TO_SEND_GOODS".equals(state) && !"SCENE_TRADE_CONFIRMING".equals(state)) {
                return Call.fail(200, "卖家已发货，不能取消订单，可以申请退款");
            }
            if (Boolean.TRUE.equals(order.get("cancelledByBuyer"))) {
                return Call.fail(200, "已申请取消，等待卖家处理");
            }
            orders.add(order);
        }
        for (Map<String, Object> order : orders) {
            order.put("cancelReason", reason);
            if ("READY_TO_PAY".equals(order.get("state"))) {
                close(call.store, order, "买家取消订单：" + reason);
            } else {
                order.put("state", "READY_TO_SEND_GOODS");
                order.put("cancelledByBuyer", true);
                event(call.store, one(order), "买家申请取消订单：" + reason);
            }
        }
        return Call.ok();
    }
}
