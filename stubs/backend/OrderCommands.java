package backend;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The commands of buying: the cart, checkout and buy-now, the confirmation that makes orders, the
 * pay information and payment, and the delivery addresses. Every payment provider is a stand-in
 * that leaves an order unpaid; an order is paid only when a provider confirms its payment (see
 * {@link #settle}) or when it costs nothing, never on the app's word. Orders, their states, logistics, ratings and refunds follow in
 * {@link OrderStateCommands} and {@link AfterSaleCommands}; groupons, discounts, enrollments and
 * coupons in {@link PromotionCommands}.
 * <p>
 * Tables: "cart" {userId, productId, specId, count, tracking}; "addresses" {userId, name,
 * phoneNumber, province, city, district, address, postcode, isDefault}; "orders" (the JSON of
 * net.model.Order, plus buyerId, sellerId, couponId); "payments" {userId, orderIds, platform, sum,
 * tradeNo, paid}; "coupons" {userId, ... net.model.Coupon}.
 */
final class OrderCommands {
    /** How long an order waits for its payment. */
    static final long PAY_TIME = 24L * 3600 * 1000;
    /** pay_order's payCode when the server settled the orders by itself: the app shows the paid page. */
    static final int PAY_SETTLED = 88888888;

    private OrderCommands() {
    }

    static void register(BackendServer server) {
        registerCart(server);
        registerCheckout(server);
        registerPay(server);
        registerAddresses(server);
        OrderStateCommands.register(server);
        AfterSaleCommands.register(server);
        PromotionCommands.register(server);
    }

    // ---------------------------------------------------------------- the cart

    private static void registerCart(BackendServer server) {
        server.register("add_shoppingcart_item", true, call -> {
            Map<String, Object> product = call.store.get("products", call.param("product_id"));
            int count = Math.max(1, call.intParam("count", 1));
            String refused = buyable(call, product, call.param("spec_id"), count);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            Map<String, Object> item = findCartItem(call.store, call.userId(), (String) product.get("id"), call.param("spec_id"));
            if (item == null) {
                item = call.store.insert("cart", Call.ok("userId", call.userId(), "productId", product.get("id"),
                        "specId", call.param("spec_id"), "count", 0, "tracking", call.param("tracking"),
                        "createAt", System.currentTimeMillis()));
            }
            int stock = stock(product, (String) item.get("specId"));
            int total = num(item.get("count")) + count;
            if (total > stock) {
                return Call.fail(200, "最多可以购买" + stock + "件，购物车里已有" + num(item.get("count")) + "件");
            }
            item.put("count", total);
            return Call.ok("shoppingCartItem", cartItemView(call.store, item), "count", cartCount(call.store, call.userId()));
        });
        server.register("get_shoppingcart", true, call -> {
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            List<Map<String, Object>> unavailable = new ArrayList<>();
            for (Map<String, Object> item : call.store.all("cart")) {
                if (!call.userId().equals(item.get("userId"))) {
                    continue;
                }
                Map<String, Object> view = cartItemView(call.store, item);
                Map<String, Object> product = call.store.get("products", (String) item.get("productId"));
                String reason = unavailableReason(product, (String) item.get("specId"));
                if (reason != null) {
                    view.put("stateDesc", reason);
                    unavailable.add(view);
                    continue;
                }
                String sellerId = (String) product.get("sellerId");
                Map<String, Object> group = groups.get(sellerId);
                if (group == null) {
                    group = Call.ok("id", sellerId, "seller", Records.user(call.store.get("users", sellerId)),
                            "shoppingCartItems", new ArrayList<Map<String, Object>>());
                    groups.put(sellerId, group);
                }
                list(group.get("shoppingCartItems")).add(view);
            }
            int coupons = PromotionCommands.availableCoupons(call.store, call.userId()).size();
            return Call.ok("shoppingCartGroups", new ArrayList<>(groups.values()), "unAvailableItems", unavailable,
                    "couponInfo", coupons == 0 ? "" : "你有" + coupons + "张优惠券可用");
        });
        server.register("get_product_sku_info", true, call -> {
            Map<String, Object> product = call.store.get("products", call.param("product_id"));
            return product == null ? Call.fail(200, "商品不存在") : Call.ok("product", productView(call.store, product));
        });
        server.register("modify_shoppingcart_items", true, call -> {
            Map<String, Object> changed = null;
            for (Map<String, Object> sent : jsonList(call, "shoppingcart_items")) {
                Map<String, Object> item = ownCartItem(call, (String) sent.get("id"));
                if (item == null) {
                    return Call.fail(200, "购物车里没有这件商品");
                }
                Map<String, Object> product = call.store.get("products", (String) item.get("productId"));
                String specId = sent.get("selectSpecId") != null ? (String) sent.get("selectSpecId") : (String) item.get("specId");
                int count = num(sent.get("count"));
                if (count < 1) {
                    return Call.fail(200, "数量至少为1");
                }
                String refused = buyable(call, product, specId, count);
                if (refused != null) {
                    return Call.fail(200, refused);
                }
                Map<String, Object> same = findCartItem(call.store, call.userId(), (String) item.get("productId"), specId);
                if (same != null && same != item) {
                    // The chosen spec is in the cart already: the two rows become one.
                    same.put("count", Math.min(stock(product, specId), num(same.get("count")) + count));
                    call.store.remove("cart", (String) item.get("id"));
                    changed = same;
                } else {
                    item.put("specId", specId);
                    item.put("count", count);
                    changed = item;
                }
            }
            return Call.ok("shoppingCartItem", changed == null ? null : cartItemView(call.store, changed));
        });
        BackendServer.Command remove = call -> {
            List<String> ids = call.server.gson.fromJson(call.param("shoppingcart_item_ids", "[]"),
                    new TypeToken<List<String>>() {
                    }.getType());
            for (String id : ids) {
                Map<String, Object> item = ownCartItem(call, id);
                if (item == null) {
                    continue;
                }
                call.store.remove("cart", id);
                if (call.command.equals("move_SCItem_to_favorites")) {
                    addFavorite(call.store, call.userId(), (String) item.get("productId"));
                }
            }
            return Call.ok("count", cartCount(call.store, call.userId()));
        };
        server.register("remove_shoppingcart_items", true, remove);
        server.register("move_SCItem_to_favorites", true, remove);
    }

    /** Null when the user may buy count pieces of the product in that spec, else why not. */
    static String buyable(Call call, Map<String, Object> product, String specId, int count) {
        if (product == null) {
            return "商品不存在";
        }
        if (call.userId().equals(product.get("sellerId"))) {
            return "不能购买自己的商品";
        }
        String reason = unavailableReason(product, specId);
        if (reason != null) {
            return reason;
        }
        int stock = stock(product, specId);
        return count > stock ? "最多可以购买" + stock + "件" : null;
    }

    /** Why a product cannot be bought now (off the shelf, sold out), or null. */
    static String unavailableReason(Map<String, Object> product, String specId) {
        if (product == null) {
            return "商品已删除";
        }
        Object state = product.get("productState");
        if (state != null && !"ON_SELL".equals(state) && !"ON_RECOMMEND".equals(state)
                && !"SHORT_OF_STOCK".equals(state)) {
            return "DELETE".equals(state) ? "商品已删除" : "商品已下架";
        }
        return stock(product, specId) <= 0 ? "商品已售完" : null;
    }

    static Map<String, Object> spec(Map<String, Object> product, String specId) {
        if (specId != null && product.get("skuInfo") instanceof List) {
            for (Map<String, Object> spec : list(product.get("skuInfo"))) {
                if (specId.equals(spec.get("id"))) {
                    return spec;
                }
            }
        }
        return null;
    }

    static int stock(Map<String, Object> product, String specId) {
        Map<String, Object> spec = spec(product, specId);
        return spec != null ? num(spec.get("stockCount")) : num(product.get("stockCount"));
    }

    /** The price of one piece: the spec's, else the product's. */
    static double unitPrice(Map<String, Object> product, String specId) {
        Map<String, Object> spec = spec(product, specId);
        return spec != null ? money(spec.get("price")) : money(product.get("price"));
    }

    /**
     * Takes pieces from the stock (negative count gives them back): a product on sale is sold out
     * at 0, and on sale again when pieces come back.
     */
    static void takeStock(Map<String, Object> product, String specId, int count) {
        Map<String, Object> spec = spec(product, specId);
        if (spec != null) {
            spec.put("stockCount", num(spec.get("stockCount")) - count);
        }
        int left = num(product.get("stockCount")) - count;
        product.put("stockCount", left);
        if (left <= 0 && "ON_SELL".equals(product.get("productState"))) {
            product.put("productState", "SHORT_OF_STOCK");
        } else if (left > 0 && "SHORT_OF_STOCK".equals(product.get("productState"))) {
            product.put("productState", "ON_SELL");
        }
    }

    private static Map<String, Object> findCartItem(Store store, String userId, String productId, String specId) {
        for (Map<String, Object> item : store.all("cart")) {
            if (userId.equals(item.get("userId")) && productId.equals(item.get("productId"))
                    && String.valueOf(specId).equals(String.valueOf(item.get("specId")))) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> ownCartItem(Call call, String id) {
        Map<String, Object> item = call.store.get("cart", id);
        return item != null && call.userId().equals(item.get("userId")) ? item : null;
    }

    private static int cartCount(Store store, String userId) {
        int count = 0;
        for (Map<String, Object> item : store.all("cart")) {
            if (userId.equals(item.get("userId"))) {
                count++;
            }
        }
        return count;
    }

    private static void addFavorite(Store store, String userId, String productId) {
        for (Map<String, Object> favorite : store.all("favorites")) {
            if (userId.equals(favorite.get("userId")) && productId.equals(favorite.get("productId"))) {
                return;
            }
        }
        store.insert("favorites", Call.ok("userId", userId, "productId", productId, "createAt", System.currentTimeMillis()));
    }

    /** A product as the app reads it (the product commands' view: its seller's public view in "seller", ...). */
    static Map<String, Object> productView(Store store, Map<String, Object> product) {
        if (product == null) {
            return null;
        }
        return ProductCommands.view(store, product, null);
    }

    /**
     * The product of a cart or order line: priced at the unit price, with only the chosen spec in
     * skuInfo and its text in specStr (the screens read price and stock from the first spec).
     */
    static Map<String, Object> lineProduct(Store store, Map<String, Object> product, String specId, double unitPrice) {
        Map<String, Object> view = productView(store, product);
        Map<String, Object> spec = spec(product, specId);
        view.put("price", unitPrice);
        if (spec != null) {
            Map<String, Object> chosen = new LinkedHashMap<>(spec);
            chosen.put("price", unitPrice);
            List<Map<String, Object>> specs = new ArrayList<>();
            specs.add(chosen);
            view.put("skuInfo", specs);
            view.put("specId", specId);
            view.put("specStr", specText(product, spec));
        } else {
            view.remove("skuInfo");
        }
        return view;
    }

    /** The names of the attribute values a spec is made of, e.g. "黑色 64G". */
    private static String specText(Map<String, Object> product, Map<String, Object> spec) {
        if (spec.get("specStr") != null) {
            return (String) spec.get("specStr");
        }
        StringBuilder text = new StringBuilder();
        List<Object> ids = spec.get("attributeIds") instanceof List ? (List<Object>) spec.get("attributeIds") : new ArrayList<>();
        if (product.get("attributes") instanceof List) {
            for (Map<String, Object> attribute : list(product.get("attributes"))) {
                if (attribute.get("values") instanceof List) {
                    for (Map<String, Object> value : list(attribute.get("values"))) {
                        if (ids.contains(value.get("id"))) {
                            text.append(text.length() > 0 ? " " : "").append(value.get("value"));
                        }
                    }
                }
            }
        }
        return text.toString();
    }

    private static Map<String, Object> cartItemView(Store store, Map<String, Object> item) {
        Map<String, Object> product = store.get("products", (String) item.get("productId"));
        String specId = (String) item.get("specId");
        Map<String, Object> view = Call.ok("id", item.get("id"), "count", item.get("count"), "selectSpecId", specId);
        if (product != null) {
            Double discount = PromotionCommands.discountPrice(store, product);
            view.put("product", lineProduct(store, product, specId, discount != null ? discount : unitPrice(product, specId)));
            view.put("supportCheckService", Boolean.TRUE.equals(product.get("supportCheckService")));
        }
        return view;
    }

    // ---------------------------------------------------------------- checkout and confirmation

    private static void registerCheckout(BackendServer server) {
        BackendServer.Command checkoutCart = call -> {
            List<Map<String, Object>> lines = new ArrayList<>();
            List<Map<String, Object>> refused = new ArrayList<>();
            for (Map<String, Object> sent : jsonList(call, "shoppingcart_items")) {
                Map<String, Object> item = ownCartItem(call, (String) sent.get("id"));
                if (item == null) {
                    continue;
                }
                Map<String, Object> product = call.store.get("products", (String) item.get("productId"));
                Map<String, Object> line = line(call.store, product, (String) item.get("specId"), num(item.get("count")), null);
                line.put("id", item.get("id"));
                String reason = buyable(call, product, (String) item.get("specId"), num(item.get("count")));
                if (reason != null) {
                    line.put("stateDesc", reason);
                    refused.add(line);
                } else {
                    lines.add(line);
                }
            }
            if (lines.isEmpty() && refused.isEmpty()) {
                return Call.fail(200, "请选择要结算的商品");
            }
            Map<String, Object> answer = checkout(call, lines, defaultAddress(call.store, call.userId()));
            answer.put("shoppingCartItems", refused);
            return answer;
        };
        server.register("checkout_shoppingcart_items", true, checkoutCart);
        server.register("checkout_shoppingselect_items", true, checkoutCart);
        server.register("buy_product", true, call -> {
            Map<String, Object> product = call.store.get("products", call.param("product_id"));
            String specId = call.param("spec_id", null);
            int count = Math.max(1, call.intParam("count", 1));
            String grouponId = null;
            Double price = null;
            if ("groupon".equals(call.param("type"))) {
                Map<String, Object> groupon = PromotionCommands.joinableGroupon(call, product, call.param("groupon_id"));
                if (groupon.containsKey("errorCode")) {
                    return groupon;
                }
                grouponId = (String) groupon.get("id");
                price = PromotionCommands.grouponPrice(product);
            }
            String refused = buyable(call, product, specId, count);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            Map<String, Object> line = line(call.store, product, specId, count, price);
            if (grouponId != null) {
                line.put("grouponId", grouponId);
            }
            List<Map<String, Object>> lines = new ArrayList<>();
            lines.add(line);
            return checkout(call, lines, defaultAddress(call.store, call.userId()));
        });
        server.register("update_confirm_order", true, call -> {
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> order : jsonList(call, "orders")) {
                for (Map<String, Object> sent : list(order.get("shoppingCartItems"))) {
                    lines.add(relined(call, sent, new LinkedHashMap<>()));
                }
            }
            Map<String, Object> address = call.server.gson.fromJson(call.param("address", "null"), Map.class);
            return checkout(call, lines, address == null ? null : ownAddress(call, (String) address.get("id"), address));
        });
        server.register("confirm_order", true, OrderCommands::confirmOrder);
    }

    /**
     * A line of an order as the server prices it now: the product (at the given price, else its
     * price in a flash sale running now, else the spec's price) with the count.
     */
    static Map<String, Object> line(Store store, Map<String, Object> product, String specId, int count, Double price) {
        Double discount = price != null ? price : PromotionCommands.discountPrice(store, product);
        double unit = discount != null ? discount : unitPrice(product, specId);
        Map<String, Object> view = lineProduct(store, product, specId, unit);
        // In an order, oriPrice is the unit price it was ordered at (the ceiling of a price change).
        view.put("oriPrice", unit);
        Map<String, Object> line = Call.ok("product", view, "count", count,
                "selectSpecId", specId, "supportCheckService", Boolean.TRUE.equals(product.get("supportCheckService")));
        line.put("tradeSum", round(unit * count));
        return line;
    }

    /**
     * A line the app sent back (a cart item or a confirmation line), priced again by the server:
     * at the groupon's price, else at the price agreed for its product (by product id), else as
     * {@link #line} prices it.
     */
    private static Map<String, Object> relined(Call call, Map<String, Object> sent, Map<String, Double> agreed) {
        Map<String, Object> product = map(sent.get("product"));
        Map<String, Object> stored = call.store.get("products", product == null ? null : (String) product.get("id"));
        if (stored == null) {
            throw new IllegalArgumentException("no such product");
        }
        String specId = (String) sent.get("selectSpecId");
        String grouponId = (String) sent.get("grouponId");
        Double price = grouponId != null && call.store.get("groupons", grouponId) != null
                ? Double.valueOf(PromotionCommands.grouponPrice(stored)) : agreed.get(stored.get("id"));
        Map<String, Object> line = line(call.store, stored, specId, Math.max(1, num(sent.get("count"))), price);
        line.put("id", sent.get("id"));
        line.put("grouponId", grouponId);
        line.put("supportCheckService", Boolean.TRUE.equals(sent.get("supportCheckService")));
        return line;
    }

    /**
     * The checkout answer (CheckoutResult): the lines grouped into one order per seller, priced
     * with freight to the address, and the user's coupons that these orders reach.
     */
    private static Map<String, Object> checkout(Call call, List<Map<String, Object>> lines, Map<String, Object> address) {
        List<Map<String, Object>> orders = group(call.store, lines, address);
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (Map<String, Object> coupon : PromotionCommands.availableCoupons(call.store, call.userId())) {
            List<String> productIds = PromotionCommands.couponProducts(coupon, orders);
            if (!productIds.isEmpty()) {
                Map<String, Object> view = PromotionCommands.couponView(coupon);
                view.put("useForProductIds", productIds);
                coupons.add(view);
            }
        }
        return Call.ok("orders", orders, "address", address, "coupons", coupons);
    }

    /** One order (not stored) per seller from the lines. */
    private static List<Map<String, Object>> group(Store store, List<Map<String, Object>> lines, Map<String, Object> address) {
        Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
        for (Map<String, Object> line : lines) {
            Map<String, Object> product = map(line.get("product"));
            String sellerId = (String) store.get("products", (String) product.get("id")).get("sellerId");
            Map<String, Object> order = orders.get(sellerId);
            if (order == null) {
                order = Call.ok("seller", Records.user(store.get("users", sellerId)), "shoppingCartItems", new ArrayList<>(),
                        "state", "READY_TO_PAY");
                orders.put(sellerId, order);
            }
            list(order.get("shoppingCartItems")).add(line);
        }
        for (Map<String, Object> order : orders.values()) {
            price(store, order, address);
        }
        return new ArrayList<>(orders.values());
    }

    /** Sets productSum, freight, orderSumOri, sum and paySum of an order from its lines. */
    static void price(Store store, Map<String, Object> order, Map<String, Object> address) {
        double productSum = 0;
        double freight = 0;
        int goods = 0;
        for (Map<String, Object> line : list(order.get("shoppingCartItems"))) {
            productSum += money(line.get("tradeSum"));
            goods += num(line.get("count"));
            Map<String, Object> product = store.get("products", (String) map(line.get("product")).get("id"));
            freight = Math.max(freight, freight(product));
        }
        if (address == null) {
            freight = 0;
        }
        order.put("productSum", round(productSum));
        order.put("orderSumOri", round(productSum + (address == null ? 0 : freight)));
        order.put("freight", round(freight));
        order.put("freightMsg", freight > 0 ? "运费" + format(freight) + "元" : "包邮");
        order.put("goodsTotal", goods);
        order.put("sum", round(productSum + freight));
        order.put("paySum", round(productSum + freight));
    }

    /** The product's freight ("freight" as text, e.g. "10" or "包邮"). */
    private static double freight(Map<String, Object> product) {
        try {
            return product == null ? 0 : Double.parseDouble(String.valueOf(product.get("freight")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * confirm_order: one stored order per sent order, unpaid, at the server's prices (or the
     * prices agreed in the bargain or swap it comes from), to the sent address; the coupon (if
     * any) lowers them; the pieces leave the stock and the cart. Answers the Payment.
     */
    private static Map<String, Object> confirmOrder(Call call) {
        List<Map<String, Object>> submits = jsonList(call, "orders");
        if (submits.isEmpty()) {
            return Call.fail(200, "没有要提交的订单");
        }
        Map<String, Double> agreed = agreedPrices(call);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> submit : submits) {
            Map<String, Object> sentAddress = map(submit.get("address"));
            Map<String, Object> address = sentAddress == null ? null : ownAddress(call, (String) sentAddress.get("id"), sentAddress);
            if (address == null) {
                return Call.fail(200, "请填写收货地址");
            }
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> sent : list(submit.get("shoppingcart_items"))) {
                Map<String, Object> line = relined(call, sent, agreed);
                Map<String, Object> product = call.store.get("products", (String) map(line.get("product")).get("id"));
                String refused = buyable(call, product, (String) line.get("selectSpecId"), num(line.get("count")));
                if (refused != null) {
                    return Call.fail(200, map(line.get("product")).get("name") + "：" + refused);
                }
                lines.add(line);
            }
            for (Map<String, Object> order : group(call.store, lines, address)) {
                order.put("address", address);
                Map<String, Object> message = map(submit.get("sumbitMessage"));
                if (message != null && message.get("content") != null && !String.valueOf(message.get("content")).isEmpty()) {
                    order.put("message", Call.ok("content", message.get("content"), "sellerID", message.get("sellerID")));
                }
                orders.add(order);
            }
        }
        Map<String, Object> coupon = null;
        if (call.param("coupon") != null) {
            Map<String, Object> sent = call.server.gson.fromJson(call.param("coupon"), Map.class);
            coupon = PromotionCommands.usableCoupon(call, (String) sent.get("id"), orders);
            if (coupon == null) {
                return Call.fail(200, "优惠券不可用");
            }
        }
        boolean checkService = call.intParam("is_support_check_service", 0) == 1;
        long now = System.currentTimeMillis();
        List<Map<String, Object>> stored = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            String sellerId = (String) map(order.get("seller")).get("id");
            order.put("buyerId", call.userId());
            order.put("sellerId", sellerId);
            order.remove("seller");
            order.put("createAt", now);
            order.put("state", "READY_TO_PAY");
            order.put("supportCheckService", checkService && Boolean.TRUE.equals(list(order.get("shoppingCartItems")).get(0).get("supportCheckService")));
            for (Map<String, Object> line : list(order.get("shoppingCartItems"))) {
                Map<String, Object> product = call.store.get("products", (String) map(line.get("product")).get("id"));
                takeStock(product, (String) line.get("selectSpecId"), num(line.get("count")));
                if (line.get("id") != null) {
                    Map<String, Object> cartItem = ownCartItem(call, (String) line.get("id"));
                    if (cartItem != null) {
                        call.store.remove("cart", (String) line.get("id"));
                    }
                }
                line.put("id", call.store.nextId());
                line.put("canRefund", true);
            }
            stored.add(call.store.insert("orders", order));
        }
        if (coupon != null) {
            PromotionCommands.useCoupon(call.store, coupon, stored);
        }
        OrderStateCommands.event(call.store, stored, "买家下单");
        return Call.ok("payment", payment(call.store, stored));
    }

    /**
     * The unit prices, by product id, agreed in the talk an order comes from: the bargain the
     * seller accepted (type 2: bargain_id, bargain_talk_id) or the accepted swap (type 4:
     * permute_id); none for other orders or when nothing was agreed.
     */
    private static Map<String, Double> agreedPrices(Call call) {
        Map<String, Double> prices = new LinkedHashMap<>();
        if ("2".equals(call.param("type"))) {
            Map<String, Object> bargain = MessageCommands.agreedBargainPrice(call.store, call.param("bargain_id"),
                    call.param("bargain_talk_id", ""), call.userId());
            if (bargain != null) {
                prices.put((String) bargain.get("productId"), money(bargain.get("price")));
            }
        } else if ("4".equals(call.param("type"))) {
            Map<String, Object> permute = MessageCommands.acceptedPermute(call.store, call.param("permute_id"), call.userId());
            if (permute != null) {
                prices.putAll(MessageCommands.permutePrices(call.store, permute));
            }
        }
        return prices;
    }

    /** The Payment of these orders: their views and sums. */
    static Map<String, Object> payment(Store store, List<Map<String, Object>> orders) {
        List<Map<String, Object>> views = new ArrayList<>();
        double sum = 0;
        double paySum = 0;
        for (Map<String, Object> order : orders) {
            views.add(OrderStateCommands.orderView(store, order, (String) order.get("buyerId")));
            sum += money(order.get("orderSumOri"));
            paySum += money(order.get("paySum"));
        }
        return Call.ok("orders", views, "sum", round(sum), "paySum", round(paySum));
    }

    // ---------------------------------------------------------------- paying

    private static void registerPay(BackendServer server) {
        // The finance provider's installment offer: its partner number and the picture that
        // describes it.
        server.store.table("finance").put("installment", Call.ok("partnerNo", "1",
                "installmentDesc", Records.image(HomeCommands.image(server, "installment_desc", 0xff8a65))));
        server.register("get_order_pay_info", true, call -> {
            List<Map<String, Object>> orders = unpaidOrders(call);
            if (orders == null) {
                return Call.fail(200, "订单已支付或已取消");
            }
            double paySum = 0;
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> order : orders) {
                paySum += money(order.get("paySum"));
                ids.add((String) order.get("id"));
            }
            boolean installment = paySum >= 100;
            return Call.ok("orderIds", ids, "paySum", round(paySum), "serviceFee", 0.0, "hasServiceFee", false,
                    "serviceFeeRate", 0.0, "supportInstallment", installment,
                    "installmentTip", installment ? "最低月供" + format(installments(paySum).get(2).get("repaymentValue")) + "元" : null);
        });
        server.register("get_installment_list", true, call -> {
            double sum = call.doubleParam("pay_sum", 0);
            if (sum < 100) {
                return Call.fail(200, "满100元才能分期");
            }
            return Call.ok("installmentList", installments(sum), "installmentPayTips", "分期由合作方提供，按月还款");
        });
        server.register("refresh_order_payment", true, call -> {
            List<Map<String, Object>> orders = ownOrders(call);
            return orders == null ? Call.fail(200, "订单不存在") : Call.ok("payment", payment(call.store, orders));
        });
        server.register("pay_order", true, call -> {
            List<Map<String, Object>> orders = ownOrders(call);
            if (orders == null) {
                return Call.fail(200, "订单不存在");
            }
            double paySum = 0;
            boolean allPaid = true;
            for (Map<String, Object> order : orders) {
                String state = (String) order.get("state");
                if ("ORDER_CANCELED".equals(state) || "ORDER_DELETED".equals(state)) {
                    return Call.fail(200, "订单已取消，不能支付");
                }
                if ("READY_TO_PAY".equals(state)) {
                    allPaid = false;
                    paySum += money(order.get("paySum"));
                }
            }
            if (allPaid) {
                // Paid already (the provider's confirmation reached the server): nothing to pay.
                return Call.ok("payCode", PAY_SETTLED, "paySum", payment(call.store, orders).get("paySum"));
            }
            if (paySum <= 0) {
                for (Map<String, Object> order : orders) {
                    OrderStateCommands.paid(call.store, order, "free");
                }
                return Call.ok("payCode", PAY_SETTLED, "paySum", 0.0);
            }
            String platform = call.param("platform", "");
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> order : orders) {
                ids.add((String) order.get("id"));
            }
            Map<String, Object> pay = call.store.insert("payments", Call.ok("userId", call.userId(), "orderIds", ids,
                    "platform", platform, "sum", round(paySum), "paid", false, "createAt", System.currentTimeMillis()));
            String tradeNo = "T" + pay.get("id");
            pay.put("tradeNo", tradeNo);
            Map<String, Object> answer = Call.ok("payCode", 0, "paySum", round(paySum));
            switch (platform) {
                case "ali_wallet":
                case "ali_pay":
                    // Alipay's mobile payment order string also carries the partner and seller
                    // ids, the service name, a notify address and an RSA sign with its sign_type,
                    // and the SDK expects all of them; this string has only out_trade_no, subject
                    // and total_fee, and it is unsigned.
                    answer.put("strOrderInfo", "out_trade_no=\"" + tradeNo + "\"&subject=\"订单" + ids.get(0)
                            + "\"&total_fee=\"" + format(paySum) + "\"");
                    break;
                case "ali_app_wap":
                    answer.put("aliWapInfo", Call.ok("wapUrl", call.server.baseUrl() + "wap_pay?trade_no=" + tradeNo));
                    break;
                case "wechat_app_pay":
                    // WeChat Pay signs an app payment over all of its fields (appId, partnerId,
                    // prepayId, package, nonceStr, timeStamp) with the merchant's API key; here
                    // appId and partnerId are fixed words and sign is the MD5 of the trade number
                    // alone.
                    answer.put("weixinInfo", Call.ok("appId", "app", "partnerId", "partner", "prepayId", tradeNo,
                            "nonceStr", call.store.nextId(), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                            "packageValue", "Sign=WXPay", "sign", BackendServer.md5(tradeNo)));
                    break;
                case "union_mobile_pay":
                    answer.put("unipayInfo", Call.ok("paymentId", tradeNo));
                    break;
                case "za_app_pay":
                    int months = call.intParam("installment_num", 0);
                    Map<String, Object> plan = null;
                    for (Map<String, Object> option : installments(paySum)) {
                        if (num(option.get("installmentNo")) == months) {
                            plan = option;
                        }
                    }
                    if (plan == null) {
                        return Call.fail(200, "请选择分期数");
                    }
                    answer.put("installmentInfo", Call.ok("outerTradeNo", tradeNo, "partnerNo", "1",
                            "repayment", plan.get("repayment"), "userPhone", call.user.get("mobile"),
                            "thirdUserNo", call.userId(), "extraInfo", months + "期"));
                    break;
                default:
                    return Call.fail(200, "请选择支付方式");
            }
            return answer;
        });
        server.register("get_pay_success_info", true, call -> {
            Map<String, Object> order = call.store.get("orders", call.param("order_id"));
            if (order == null || !call.userId().equals(order.get("buyerId"))) {
                return Call.fail(200, "订单不存在");
            }
            settle(call.store, order);
            if ("READY_TO_PAY".equals(order.get("state"))) {
                return Call.fail(200, "订单未支付");
            }
            Map<String, Object> product = map(list(order.get("shoppingCartItems")).get(0).get("product"));
            return Call.ok("productName", product.get("name"), "productUrl", product.get("url"),
                    "productImageUrl", product.get("mainImage"), "productPrice", order.get("paySum"));
        });
    }

    /** The options to pay a sum in 3, 6 or 12 months (a fee of 0.6% a month). */
    private static List<Map<String, Object>> installments(double sum) {
        List<Map<String, Object>> options = new ArrayList<>();
        for (int months : new int[]{3, 6, 12}) {
            double fee = round(sum * 0.006);
            double repayment = round(sum / months + fee);
            options.add(Call.ok("installmentNo", months, "repayment", format(repayment) + "元×" + months + "期",
                    "charge", "手续费" + format(fee) + "元/期", "repaymentValue", repayment));
        }
        return options;
    }

    /** The finance provider's installment info (PayInstallmentInfo) of the user: partner, number, phone. */
    static Map<String, Object> installmentInfo(Store store, Map<String, Object> user) {
        return Call.ok("partnerNo", store.table("finance").get("installment").get("partnerNo"),
                "thirdUserNo", user == null ? null : user.get("id"),
                "userPhone", user == null ? null : user.get("mobile"));
    }

    /**
     * The same for buying at this price where the plans take it (100 and more, as
     * get_installment_list): with the offer's picture and the least monthly repayment; else null.
     */
    static Map<String, Object> installmentInfo(Store store, Map<String, Object> user, double price) {
        if (price < 100) {
            return null;
        }
        Map<String, Object> info = installmentInfo(store, user);
        info.put("installmentDesc", store.table("finance").get("installment").get("installmentDesc"));
        info.put("repayment", installments(price).get(2).get("repayment"));
        return info;
    }

    /**
     * An unpaid order whose payment a provider confirmed becomes paid, with the other orders of
     * that payment. A real provider sends its notice to this server; here the providers are
     * stand-ins in this JVM, and the server reads the record the Alipay stand-in keeps of the
     * payments a test let through (by trade number, for the payment's sum). The other providers'
     * stand-ins never confirm a payment.
     */
    static void settle(Store store, Map<String, Object> order) {
        if (!"READY_TO_PAY".equals(order.get("state"))) {
            return;
        }
        for (Map<String, Object> pay : store.all("payments")) {
            String confirmed = PayTask.paidOrderInfo((String) pay.get("tradeNo"));
            if (Boolean.TRUE.equals(pay.get("paid")) || !((List<?>) pay.get("orderIds")).contains(order.get("id"))
                    || confirmed == null || !confirmed.contains("total_fee=\"" + format(pay.get("sum")) + "\"")) {
                continue;
            }
            pay.put("paid", true);
            for (Object id : (List<?>) pay.get("orderIds")) {
                Map<String, Object> paid = store.get("orders", (String) id);
                if (paid != null && "READY_TO_PAY".equals(paid.get("state"))) {
                    OrderStateCommands.paid(store, paid, (String) pay.get("platform"));
                }
            }
        }
    }

    /** The buyer's orders named in "orders" (a JSON list of orders with ids), or null. */
    private static List<Map<String, Object>> ownOrders(Call call) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> sent : jsonList(call, "orders")) {
            Map<String, Object> order = call.store.get("orders", (String) sent.get("id"));
            if (order == null || !call.userId().equals(order.get("buyerId"))) {
                return null;
            }
            settle(call.store, order);
            orders.add(order);
        }
        return orders.isEmpty() ? null : orders;
    }

    private static List<Map<String, Object>> unpaidOrders(Call call) {
        List<Map<String, Object>> orders = ownOrders(call);
        if (orders != null) {
            for (Map<String, Object> order : orders) {
                if (!"READY_TO_PAY".equals(order.get("state"))) {
                    return null;
                }
            }
        }
        return orders;
    }

    // ---------------------------------------------------------------- addresses

    private static void registerAddresses(BackendServer server) {
        server.register("get_address_list", true, call -> {
            List<Map<String, Object>> addresses = new ArrayList<>();
            for (Map<String, Object> address : call.store.all("addresses")) {
                if (call.userId().equals(address.get("userId"))) {
                    addresses.add(addressView(address));
                }
            }
            return Call.ok("addresses", addresses);
        });
        server.register("add_address", true, call -> {
            Map<String, Object> address = Call.ok("userId", call.userId(), "type", call.intParam("type", 0));
            String refused = fillAddress(call, address);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            call.store.insert("addresses", address);
            settleDefault(call.store, call.userId(), address);
            return Call.ok("address", addressView(address));
        });
        server.register("update_address", true, call -> {
            Map<String, Object> address = call.store.get("addresses", call.param("address_id"));
            if (address == null || !call.userId().equals(address.get("userId"))) {
                return Call.fail(200, "地址不存在");
            }
            Map<String, Object> changed = new LinkedHashMap<>(address);
            String refused = fillAddress(call, changed);
            if (refused != null) {
                return Call.fail(200, refused);
            }
            address.putAll(changed);
            settleDefault(call.store, call.userId(), address);
            return Call.ok("address", addressView(address));
        });
        server.register("delete_address", true, call -> {
            Map<String, Object> address = call.store.get("addresses", call.param("address_id"));
            if (address == null || !call.userId().equals(address.get("userId"))) {
                return Call.fail(200, "地址不存在");
            }
            call.store.remove("addresses", (String) address.get("id"));
            if (Boolean.TRUE.equals(address.get("isDefault"))) {
                settleDefault(call.store, call.userId(), null);
            }
            return Call.ok();
        });
    }

    /** Fills an address from the form; null, or what is wrong. */
    private static String fillAddress(Call call, Map<String, Object> address) {
        String name = call.param("name", "").trim();
        String phone = call.param("phone_number", "").trim();
        String detail = call.param("address", "").trim();
        if (name.isEmpty()) {
            return "请填写收货人姓名";
        }
        if (!phone.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) {
            return "请填写正确的联系电话";
        }
        if (detail.isEmpty()) {
            return "请填写详细地址";
        }
        Map<String, Object> province = call.store.get("areas", call.param("province_id"));
        Map<String, Object> city = call.store.get("areas", call.param("city_id"));
        Map<String, Object> district = call.store.get("areas", call.param("district_id"));
        if (province == null || num(province.get("level")) != 0 || city == null || !province.get("id").equals(city.get("parentId"))) {
            return "请选择所在地区";
        }
        if (district != null && !city.get("id").equals(district.get("parentId"))) {
            return "区县不属于所选城市";
        }
        address.put("name", name);
        address.put("phoneNumber", phone);
        address.put("address", detail);
        address.put("postcode", call.param("postcode"));
        address.put("province", province);
        address.put("city", city);
        address.put("district", district);
        address.put("isDefault", "true".equals(call.param("default")));
        return null;
    }

    /** Exactly one default address: the one just made default, else the earliest. */
    private static void settleDefault(Store store, String userId, Map<String, Object> chosen) {
        List<Map<String, Object>> own = new ArrayList<>();
        Map<String, Object> current = null;
        for (Map<String, Object> address : store.all("addresses")) {
            if (userId.equals(address.get("userId"))) {
                own.add(address);
                if (Boolean.TRUE.equals(address.get("isDefault")) && address != chosen) {
                    current = address;
                }
            }
        }
        Map<String, Object> keep = chosen != null && Boolean.TRUE.equals(chosen.get("isDefault")) ? chosen
                : current != null ? current : own.isEmpty() ? null : own.get(0);
        for (Map<String, Object> address : own) {
            address.put("isDefault", address == keep);
        }
    }

    static Map<String, Object> defaultAddress(Store store, String userId) {
        for (Map<String, Object> address : store.all("addresses")) {
            if (userId.equals(address.get("userId")) && Boolean.TRUE.equals(address.get("isDefault"))) {
                return addressView(address);
            }
        }
        return null;
    }

    /** The user's stored address of that id; an address without id (a refund's, a shipper's) as sent. */
    private static Map<String, Object> ownAddress(Call call, String id, Map<String, Object> sent) {
        Map<String, Object> address = call.store.get("addresses", id);
        if (address != null) {
            return call.userId().equals(address.get("userId")) ? addressView(address) : null;
        }
        return id == null && sent.get("address") != null ? sent : null;
    }

    static Map<String, Object> addressView(Map<String, Object> address) {
        Map<String, Object> view = new LinkedHashMap<>(address);
        view.remove("userId");
        return view;
    }

    // ---------------------------------------------------------------- small helpers

    static List<Map<String, Object>> jsonList(Call call, String param) {
        List<Map<String, Object>> list = call.server.gson.fromJson(call.param(param, "[]"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    static int num(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : (int) Double.parseDouble(value.toString());
    }

    static double money(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(value.toString());
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String format(Object value) {
        return String.format("%.2f", money(value));
    }
}
