/*
 * Serves the after-sale commands that register installs: ratings of a completed order with the
 * seller's replies, and refund requests that move through named states, all kept as maps in the
 * evaluates, refunds, orders and users tables of call.store. Each handler first finds a record the
 * caller may act on (buyerOrder, buyerRefund, sellerRefund or visibleRefund) and checks its
 * current state. When the step is not allowed it returns Call.fail with a message; otherwise it
 * changes the stored map in place and, for refunds, appends a timed line to the events list
 * through step. succeed closes the order once refundOf finds a succeeded refund for every line,
 * and refundView and evaluateView build the maps sent back to the client.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * After a sale: the buyer's ratings of the seller (a first rating, one more later, the seller's
 * replies) and refunds (BaseRefund.RefundState by name: the buyer asks, the seller agrees, asks
 * for the goods back to an address or refuses; the buyer changes the request, sends the goods
 * back, cancels or asks the platform's service; the seller takes the goods back and the money
 * returns).
 * <p>
 * Tables: "evaluates" {orderId, lineId, productId, buyerId, sellerId, ...net.model.Evaluate};
 * "refunds" {orderId, lineId, buyerId, sellerId, state, refundSum, refundReason, refundExplain,
 * images, refundType, refundSource, address, logistic, events}.
 */
final class AfterSaleCommands {
    static final String[] REASONS_NOT_SHIPPED = {"不想要了", "拍错了/多拍了", "卖家缺货", "协商一致退款", "其他"};
    static final String[] REASONS_SHIPPED = {"商品与描述不符", "质量问题", "收到商品破损", "少件/漏发", "其他"};

    private AfterSaleCommands() {
    }

    static void register(BackendServer server) {
        registerRatings(server);
        registerRefunds(server);
    }

    // ---------------------------------------------------------------- ratings

    private static void registerRatings(BackendServer server) {
        server.register("rate_seller", true, call -> {
            Map<String, Object> order = OrderStateCommands.buyerOrder(call);
            if (order == null) {
                return Call.fail(200, "订单不存在");
            }
            if (!"ORDER_COMPLETE".equals(order.get("state"))) {
                return Call.fail(200, "交易完成后才能评价");
            }
            List<Map<String, Object>> rates = OrderCommands.jsonList(call, "rate_content");
            int state = rateState(call.store, order);
            if (state == 2) {
                return Call.fail(200, "已经评价过了");
            }
            String now = now();
            for (Map<String, Object> rate : rates) {
                String content = String.valueOf(rate.get("content") == null ? "" : rate.get("content")).trim();
                List<Map<String, Object>> images = images(call, rate.get("images"));
                if (state == 1) {
                    int level = OrderCommands.num(rate.get("rate"));
                    if (level < 1 || level > 3) {
                        return Call.fail(200, "请选择好评、中评或差评");
                    }
                    Map<String, Object> line = line(order, (String) rate.get("productId"), (String) rate.get("specId"));
                    if (line == null) {
                        return Call.fail(200, "订单里没有这件商品");
                    }
                    call.store.insert("evaluates", Call.ok("orderId", order.get("id"), "lineId", line.get("id"),
                            "productId", OrderCommands.map(line.get("product")).get("id"), "buyerId", order.get("buyerId"),
                            "sellerId", order.get("sellerId"), "rateUser", rater(call.store, (String) order.get("buyerId")),
                            "image", OrderCommands.map(line.get("product")).get("mainImage"), "rateType", level,
                            "content", content.isEmpty() ? defaultContent(level) : content, "rateImages", images,
                            "createTime", now, "status", "BUYER_RATED", "shoppingCartItem", line));
                    count(call.store, (String) order.get("sellerId"), level);
                } else {
                    Map<String, Object> evaluate = call.store.get("evaluates", (String) rate.get("evaluateId"));
                    if (evaluate == null || !order.get("id").equals(evaluate.get("orderId"))) {
                        return Call.fail(200, "评价不存在");
                    }
                    if (content.isEmpty()) {
                        return Call.fail(200, "请填写追加的评价");
                    }
                    evaluate.put("moreContent", content);
                    evaluate.put("moreImages", images);
                    evaluate.put("moreContentTime", now);
                    evaluate.put("status", "BUYER_REPLIED");
                }
            }
            OrderStateCommands.event(call.store, OrderStateCommands.one(order), state == 1 ? "买家已评价" : "买家追加了评价");
            return Call.ok();
        });
        server.register("reply_rate", true, call -> {
            Map<String, Object> evaluate = call.store.get("evaluates", call.param("evaluate_id"));
            if (evaluate == null) {
                return Call.fail(200, "评价不存在");
            }
            String content = call.param("content", "").trim();
            if (content.isEmpty()) {
                return Call.fail(200, "请填写回复内容");
            }
            String status = (String) evaluate.get("status");
            if ("seller_reply".equals(call.param("action"))) {
                if (!call.userId().equals(evaluate.get("sellerId"))) {
                    return Call.fail(200, "只有卖家可以回复");
                }
                if ("BUYER_RATED".equals(status)) {
                    evaluate.put("reply", content);
                    evaluate.put("replyTime", now());
                    evaluate.put("status", "SELLER_REPLIED");
                } else if ("BUYER_REPLIED".equals(status)) {
                    evaluate.put("moreReply", content);
                    evaluate.put("moreReplyTime", now());
                    evaluate.put("status", "SELLER_REPLIED_MORE");
                } else {
                    return Call.fail(200, "已经回复过了");
                }
            } else {
                if (!call.userId().equals(evaluate.get("buyerId"))) {
                    return Call.fail(200, "只有买家可以追加评价");
                }
                if (!"BUYER_RATED".equals(status) && !"SELLER_REPLIED".equals(status)) {
                    return Call.fail(200, "已经追加过评价了");
                }
                evaluate.put("moreContent", content);
                evaluate.put("moreContentTime", now());
                evaluate.put("status", "BUYER_REPLIED");
            }
            return Call.ok("evaluate", evaluateView(call.store, evaluate));
        });
        server.register("get_evaluates", false, call -> {
            String userId = call.param("evaluate_user_id", call.userId());
            return evaluates(call, "sellerId", userId, call.intParam("last_id", 0), call.intParam("count", 20));
        });
        server.register("get_evaluates_by_order_id", true, call -> {
            Map<String, Object> order = OrderStateCommands.visibleOrder(call, call.param("order_id"));
            return order == null ? Call.fail(200, "订单不存在") : evaluates(call, "orderId", (String) order.get("id"), 0, 0);
        });
    }

    /** Order.rateState for the buyer: 1 may rate, 3 may add one more, 2 done (0 not finished). */
    static int rateState(Store store, Map<String, Object> order) {
        if (!"ORDER_COMPLETE".equals(order.get("state"))) {
            return 0;
        }
        boolean rated = false;
        for (Map<String, Object> evaluate : store.all("evaluates")) {
            if (order.get("id").equals(evaluate.get("orderId"))) {
                rated = true;
                String status = (String) evaluate.get("status");
                if ("BUYER_RATED".equals(status) || "SELLER_REPLIED".equals(status)) {
                    return 3;
                }
            }
        }
        return rated ? 2 : 1;
    }

    /** The line a rating names: by the line id (what the rating screen sends) or the product and spec. */
    private static Map<String, Object> line(Map<String, Object> order, String id, String specId) {
        for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
            Map<String, Object> product = OrderCommands.map(line.get("product"));
            if (id != null && (id.equals(line.get("id")) || id.equals(product.get("id"))
                    && (specId == null || specId.equals(line.get("selectSpecId"))))) {
                return line;
            }
        }
        return null;
    }

    private static String defaultContent(int level) {
        return level == 1 ? "好评" : level == 2 ? "中评" : "差评";
    }

    /** Adds one good (1), normal (2) or bad (3) rating to the seller's counts. */
    private static void count(Store store, String sellerId, int level) {
        Map<String, Object> seller = store.get("users", sellerId);
        if (seller == null) {
            return;
        }
        String field = level == 1 ? "goodEvaluate" : level == 2 ? "normalEvaluate" : "badEvaluate";
        Map<String, Object> reliable = OrderCommands.map(seller.get(field));
        seller.put(field, Call.ok("count", (reliable == null ? 0 : OrderCommands.num(reliable.get("count"))) + 1));
    }

    private static Map<String, Object> evaluates(Call call, String field, String value, int offset, int count) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> evaluate : call.store.all("evaluates")) {
            if (value != null && value.equals(evaluate.get(field))) {
                all.add(0, evaluate);
            }
        }
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> evaluate : Call.page(all, offset, count)) {
            views.add(evaluateView(call.store, evaluate));
        }
        return Call.ok("evaluates", views, "evaluateCount", all.size());
    }

    /** The rating user's public view; one without a picture of their own shows the default avatar. */
    private static Map<String, Object> rater(Store store, String userId) {
        Map<String, Object> rater = Records.user(store.get("users", userId));
        if (rater != null && rater.get("avatar") == null) {
            rater.put("avatar", Records.image("http://127.0.0.1/files/default-avatar"));
        }
        return rater;
    }

    private static Map<String, Object> evaluateView(Store store, Map<String, Object> evaluate) {
        Map<String, Object> view = new LinkedHashMap<>(evaluate);
        view.put("rateUser", rater(store, (String) evaluate.get("buyerId")));
        Map<String, Object> line = OrderCommands.map(evaluate.get("shoppingCartItem"));
        if (line != null) {
            view.put("image", OrderCommands.map(line.get("product")).get("mainImage"));
            List<Map<String, Object>> lines = new ArrayList<>();
            lines.add(line);
            view.put("shoppingCartItems", lines);
        }
        return view;
    }

    /** Uploaded pictures (their keys or URLs) as BaseImage maps. */
    private static List<Map<String, Object>> images(Call call, Object tokens) {
        List<Map<String, Object>> images = new ArrayList<>();
        if (tokens instanceof List) {
            for (Object token : (List<?>) tokens) {
                if (token != null) {
                    String text = token instanceof Map ? String.valueOf(((Map<?, ?>) token).get("imageToken")) : token.toString();
                    images.add(Records.image(text.startsWith("http") ? text : call.server.fileUrl(text)));
                }
            }
        }
        return images;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    // ---------------------------------------------------------------- refunds

    private static void registerRefunds(BackendServer server) {
        server.register("get_init_refund_info", true, call -> {
            Map<String, Object> order = OrderStateCommands.buyerOrder(call);
            Map<String, Object> line = order == null ? null : line(order, call.param("product_id"), call.param("spec_id", null));
            String refused = refusal(call, order, line);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            List<String> reasons = new ArrayList<>();
            for (String reason : shipped(order) ? REASONS_SHIPPED : REASONS_NOT_SHIPPED) {
                reasons.add(reason);
            }
            return Call.ok("reasons", reasons, "maxAmount", maxAmount(order, line), "canModifyAmount", true,
                    "cannotModifyReason", "", "installmentRefund", false);
        });
        server.register("apply_refund", true, call -> {
            Map<String, Object> order = OrderStateCommands.buyerOrder(call);
            Map<String, Object> line = order == null ? null : line(order, call.param("product_id"), call.param("spec_id", null));
            String refused = refusal(call, order, line);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            String type = call.param("refund_type", "1");
            refused = checkRequest(call, order, line, type);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            Map<String, Object> images = call.server.gson.fromJson(call.param("images", "{}"), Map.class);
            Map<String, Object> refund = call.store.insert("refunds", Call.ok("orderId", order.get("id"),
                    "lineId", line.get("id"), "buyerId", order.get("buyerId"), "sellerId", order.get("sellerId"),
                    "state", "WAIT_SELLER_DEAL", "refundSum", OrderCommands.round(call.doubleParam("refund_sum", 0)),
                    "refundReason", call.param("reason"), "refundExplain", call.param("explain", ""),
                    "images", images(call, images == null ? null : images.get("tokens")),
                    "refundType", "0".equals(type) ? "REFUND_WITH_GOODS" : "REFUND_ONLY",
                    "refundSource", "200".equals(call.param("refund_source")) ? "REFUSE_CHECK_REPORT" : "NORMAL_REFUND",
                    "time", System.currentTimeMillis(), "count", line.get("count")));
            step(call.store, refund, "买家申请退款" + OrderCommands.format(refund.get("refundSum")) + "元：" + call.param("reason"));
            return Call.ok("refundId", refund.get("id"));
        });
        server.register("get_refund_detail", true, call -> {
            Map<String, Object> refund = visibleRefund(call);
            return refund == null ? Call.fail(200, "退款不存在") : Call.ok("refundDetail", refundView(call.store, refund, call.userId()));
        });
        server.register("get_buyer_refund_list", true, call -> refundList(call, "buyerId"));
        server.register("get_seller_refund_list", true, call -> refundList(call, "sellerId"));
        server.register("edit_refund_instant", true, call -> {
            Map<String, Object> refund = buyerRefund(call);
            if (refund == null) {
                return Call.fail(200, "退款不存在");
            }
            boolean editable = "WAIT_SELLER_DEAL".equals(refund.get("state")) || "REJECT".equals(refund.get("state"));
            return Call.ok("refundStateChange", !editable, "promptMessage", editable ? "" : "退款状态已变化");
        });
        server.register("edit_refund", true, call -> {
            Map<String, Object> refund = buyerRefund(call);
            if (refund == null) {
                return Call.fail(200, "退款不存在");
            }
            if (!"WAIT_SELLER_DEAL".equals(refund.get("state")) && !"REJECT".equals(refund.get("state"))) {
                return Call.fail(2, "退款状态已变化，不能修改");
            }
            Map<String, Object> order = call.store.get("orders", (String) refund.get("orderId"));
            Map<String, Object> line = lineById(order, (String) refund.get("lineId"));
            String type = call.param("refund_type", "0".equals(refundTypeCode(refund)) ? "0" : "1");
            String refused = checkRequest(call, order, line, type);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            refund.put("refundSum", OrderCommands.round(call.doubleParam("refund_sum", 0)));
            if (!call.param("reason", "").isEmpty()) {
                refund.put("refundReason", call.param("reason"));
            }
            refund.put("refundType", "0".equals(type) ? "REFUND_WITH_GOODS" : "REFUND_ONLY");
            refund.put("state", "WAIT_SELLER_DEAL");
            step(call.store, refund, "买家修改了退款申请：" + OrderCommands.format(refund.get("refundSum")) + "元");
            return Call.ok("maxAmount", maxAmount(order, line), "canModifyAmount", true);
        });
        server.register("cancel_refund", true, call -> {
            Map<String, Object> refund = buyerRefund(call);
            if (refund == null) {
                return Call.fail(200, "退款不存在");
            }
            String state = (String) refund.get("state");
            if (!"WAIT_SELLER_DEAL".equals(state) && !"WAIT_BUYER_RETRUN".equals(state) && !"REJECT".equals(state)) {
                return Call.fail(200, "退款当前不能撤销");
            }
            refund.put("state", "CLOSE");
            step(call.store, refund, "买家撤销了退款申请");
            return Call.ok();
        });
        server.register("accept_refund_v33", true, call -> {
            Map<String, Object> refund = sellerRefund(call);
            String refused = sellerCanDeal(call, refund);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            if (!"REFUND_WITH_GOODS".equals(refund.get("refundType"))) {
                return Call.fail(200, "仅退款的申请请直接同意退款");
            }
            Map<String, Object> address = call.server.gson.fromJson(call.param("address", "null"), Map.class);
            if (address == null || address.get("address") == null) {
                return Call.fail(200, "请选择退货地址");
            }
            refund.put("address", address);
            refund.put("state", "WAIT_BUYER_RETRUN");
            step(call.store, refund, "卖家同意退货，等待买家寄回");
            return Call.ok();
        });
        server.register("reject_refund_v33", true, call -> {
            Map<String, Object> refund = sellerRefund(call);
            String refused = sellerCanDeal(call, refund);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            String reason = call.param("reason", "").trim();
            if (reason.isEmpty()) {
                return Call.fail(200, "请填写拒绝原因");
            }
            refund.put("state", "REJECT");
            refund.put("rejectReason", reason);
            step(call.store, refund, "卖家拒绝退款：" + reason);
            return Call.ok();
        });
        server.register("apply_receive_goods", true, call -> {
            Map<String, Object> refund = sellerRefund(call);
            if (refund == null) {
                return Call.fail(200, "退款不存在");
            }
            String state = (String) refund.get("state");
            boolean only = "WAIT_SELLER_DEAL".equals(state) && "REFUND_ONLY".equals(refund.get("refundType"));
            if (!only && !"WAIT_SELLER_TAKE".equals(state)) {
                return Call.fail(200, "REFUND_ONLY".equals(refund.get("refundType")) ? "退款状态已变化" : "买家还没有寄回商品");
            }
            succeed(call.store, refund, only ? "卖家同意退款" : "卖家确认收到退货");
            return Call.ok();
        });
        server.register("send_refund_goods", true, call -> {
            Map<String, Object> refund = buyerRefund(call);
            if (refund == null || !"WAIT_BUYER_RETRUN".equals(refund.get("state"))) {
                return Call.fail(200, "卖家同意退货后才能寄回");
            }
            String company = call.param("company_name", "").trim();
            String number = call.param("courier_id", "").trim();
            if (company.isEmpty() || !number.matches("[0-9A-Za-z]{6,30}")) {
                return Call.fail(200, "请填写正确的物流公司和单号");
            }
            refund.put("logistic", Call.ok("companyName", company, "logisticsNo", number,
                    "lastUpdateContent", "买家已寄回，" + company + " " + number, "lastUpdateTime", System.currentTimeMillis()));
            refund.put("state", "WAIT_SELLER_TAKE");
            step(call.store, refund, "买家已寄回商品");
            return Call.ok();
        });
        server.register("get_logistic_info_refund", true, call -> {
            Map<String, Object> refund = visibleRefund(call);
            if (refund == null || !(refund.get("logistic") instanceof Map)) {
                return Call.fail(200, "暂无物流信息");
            }
            return OrderStateCommands.logistics(refund, OrderCommands.map(refund.get("logistic")));
        });
        BackendServer.Command service = call -> {
            Map<String, Object> refund = visibleRefund(call);
            if (refund == null) {
                return Call.fail(200, "退款不存在");
            }
            String state = (String) refund.get("state");
            if ("SUCCESS".equals(state) || "CLOSE".equals(state) || "CUSTOMER_SERVICE".equals(state)) {
                return Call.fail(200, "退款当前不能申请客服介入");
            }
            refund.put("state", "CUSTOMER_SERVICE");
            step(call.store, refund, (call.userId().equals(refund.get("buyerId")) ? "买家" : "卖家") + "申请客服介入");
            return Call.ok();
        };
        server.register("refund_need_service_buyer_v33", true, service);
        server.register("refund_need_service_seller_v33", true, service);
    }

    /** Why the buyer cannot ask a refund of this line now, or null. */
    private static String refusal(Call call, Map<String, Object> order, Map<String, Object> line) {
        if (order == null || line == null) {
            return "订单里没有这件商品";
        }
        String state = (String) order.get("state");
        if (!"READY_TO_SEND_GOODS".equals(state) && !"WAITING_TO_RECEIVE_GOODS".equals(state)) {
            return "READY_TO_PAY".equals(state) ? "订单还没有付款" : "订单当前不能申请退款";
        }
        Map<String, Object> open = refundOf(call.store, (String) order.get("id"), (String) line.get("id"));
        return open != null && !"CLOSE".equals(open.get("state")) ? "这件商品已经申请过退款" : null;
    }

    /** Checks the amount, reason and type of a request; null when fine. */
    private static String checkRequest(Call call, Map<String, Object> order, Map<String, Object> line, String type) {
        double sum = call.doubleParam("refund_sum", -1);
        double max = maxAmount(order, line);
        if (sum <= 0 || sum > max) {
            return "退款金额需大于0且不超过" + OrderCommands.format(max) + "元";
        }
        if ("0".equals(type) && !shipped(order)) {
            return "卖家还没有发货，请选择仅退款";
        }
        return null;
    }

    private static boolean shipped(Map<String, Object> order) {
        return "WAITING_TO_RECEIVE_GOODS".equals(order.get("state"));
    }

    /** What the buyer paid for the line (its share of the order after the coupon), freight when not shipped. */
    private static double maxAmount(Map<String, Object> order, Map<String, Object> line) {
        double lineSum = OrderCommands.money(line.get("tradeSum"));
        double linesSum = 0;
        for (Map<String, Object> each : OrderCommands.list(order.get("shoppingCartItems"))) {
            linesSum += OrderCommands.money(each.get("tradeSum"));
        }
        double share = linesSum <= 0 ? 0 : lineSum / linesSum * OrderCommands.money(order.get("productSum"));
        return OrderCommands.round(share + (shipped(order) ? 0 : OrderCommands.money(order.get("freight"))
                * (linesSum <= 0 ? 0 : lineSum / linesSum)));
    }

    private static Map<String, Object> lineById(Map<String, Object> order, String lineId) {
        for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
            if (lineId.equals(line.get("id"))) {
                return line;
            }
        }
        return null;
    }

    private static String refundTypeCode(Map<String, Object> refund) {
        return "REFUND_WITH_GOODS".equals(refund.get("refundType")) ? "0" : "1";
    }

    /** The latest refund of an order's line (an open one first), or null. */
    static Map<String, Object> refundOf(Store store, String orderId, String lineId) {
        Map<String, Object> found = null;
        for (Map<String, Object> refund : store.all("refunds")) {
            if (orderId.equals(refund.get("orderId")) && lineId != null && lineId.equals(refund.get("lineId"))) {
                if (found == null || !"CLOSE".equals(refund.get("state"))) {
                    found = refund;
                }
            }
        }
        return found;
    }

    /** True while goods are on their way back to the seller (the buyer cannot confirm receipt). */
    static boolean waitingReturn(Store store, Map<String, Object> order) {
        for (Map<String, Object> refund : store.all("refunds")) {
            if (order.get("id").equals(refund.get("orderId")) && "WAIT_SELLER_TAKE".equals(refund.get("state"))) {
                return true;
            }
        }
        return false;
    }

    /** Closes the order's refunds still waiting for the seller or the buyer. */
    static void closeOpenRefunds(Store store, Map<String, Object> order, String why) {
        for (Map<String, Object> refund : store.all("refunds")) {
            String state = (String) refund.get("state");
            if (order.get("id").equals(refund.get("orderId"))
                    && ("WAIT_SELLER_DEAL".equals(state) || "REJECT".equals(state) || "WAIT_BUYER_RETRUN".equals(state))) {
                refund.put("state", "CLOSE");
                step(store, refund, why);
            }
        }
    }

    /** The money goes back; an order whose every line was refunded closes. */
    private static void succeed(Store store, Map<String, Object> refund, String what) {
        refund.put("state", "SUCCESS");
        step(store, refund, what + "，" + OrderCommands.format(refund.get("refundSum")) + "元已退回买家");
        Map<String, Object> order = store.get("orders", (String) refund.get("orderId"));
        for (Map<String, Object> line : OrderCommands.list(order.get("shoppingCartItems"))) {
            Map<String, Object> each = refundOf(store, (String) order.get("id"), (String) line.get("id"));
            if (each == null || !"SUCCESS".equals(each.get("state"))) {
                return;
            }
        }
        OrderStateCommands.close(store, order, "全部商品已退款，交易关闭");
    }

    private static void step(Store store, Map<String, Object> refund, String what) {
        if (!(refund.get("events") instanceof List)) {
            refund.put("events", new ArrayList<Map<String, Object>>());
        }
        OrderCommands.list(refund.get("events")).add(Call.ok("content", what, "time", System.currentTimeMillis()));
    }

    private static Map<String, Object> visibleRefund(Call call) {
        Map<String, Object> refund = call.store.get("refunds", call.param("refund_id"));
        return refund != null && (call.userId().equals(refund.get("buyerId")) || call.userId().equals(refund.get("sellerId"))) ? refund : null;
    }

    private static Map<String, Object> buyerRefund(Call call) {
        Map<String, Object> refund = call.store.get("refunds", call.param("refund_id"));
        return refund != null && call.userId().equals(refund.get("buyerId")) ? refund : null;
    }

    private static Map<String, Object> sellerRefund(Call call) {
        Map<String, Object> refund = call.store.get("refunds", call.param("refund_id"));
        return refund != null && call.userId().equals(refund.get("sellerId")) ? refund : null;
    }

    private static String sellerCanDeal(Call call, Map<String, Object> refund) {
        if (refund == null) {
            return "退款不存在";
        }
        return "WAIT_SELLER_DEAL".equals(refund.get("state")) ? null : "退款状态已变化";
    }

    private static Map<String, Object> refundList(Call call, String side) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> refund : call.store.all("refunds")) {
            if (call.userId().equals(refund.get(side))) {
                all.add(0, refund);
            }
        }
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> refund : Call.page(all, call.intParam("last_id", 0), 20)) {
            views.add(refundView(call.store, refund, call.userId()));
        }
        return Call.ok("refundList", views);
    }

    static final Map<String, String> STATE_TEXT = new LinkedHashMap<>();

    static {
        STATE_TEXT.put("WAIT_SELLER_DEAL", "等待卖家处理");
        STATE_TEXT.put("REJECT", "卖家已拒绝");
        STATE_TEXT.put("WAIT_BUYER_RETRUN", "等待买家退货");
        STATE_TEXT.put("WAIT_SELLER_TAKE", "等待卖家收货");
        STATE_TEXT.put("WAIT_PLATFORM_RETRUN", "等待平台退款");
        STATE_TEXT.put("CUSTOMER_SERVICE", "客服介入中");
        STATE_TEXT.put("SUCCESS", "退款成功");
        STATE_TEXT.put("CLOSE", "退款关闭");
    }

    /** A refund as RefundDetail (a BaseRefund with the order, the line and the story so far). */
    static Map<String, Object> refundView(Store store, Map<String, Object> refund, String viewerId) {
        Map<String, Object> view = new LinkedHashMap<>(refund);
        view.remove("events");
        Map<String, Object> order = store.get("orders", (String) refund.get("orderId"));
        Map<String, Object> line = lineById(order, (String) refund.get("lineId"));
        String state = (String) refund.get("state");
        view.put("stateStr", STATE_TEXT.get(state));
        view.put("buyer", Records.user(store.get("users", (String) refund.get("buyerId"))));
        view.put("seller", Records.user(store.get("users", (String) refund.get("sellerId"))));
        view.put("refundProduct", OrderCommands.map(line.get("product")));
        view.put("refundShoppingCartItem", line);
        view.put("canModifyRefundType", shipped(order));
        view.put("order", OrderStateCommands.orderView(store, order, viewerId));
        List<Map<String, Object>> events = OrderCommands.list(refund.get("events"));
        view.put("refundDetail", events.isEmpty() ? "" : events.get(events.size() - 1).get("content"));
        view.put("refundDetailRed", "REJECT".equals(state) ? "拒绝原因：" + refund.get("rejectReason") : "");
        if (view.get("refundExplain") == null) {
            view.put("refundExplain", "");
        }
        return view;
    }
}
