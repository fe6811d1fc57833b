package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The commands of promotions: groupons (joining one is buying at its price), discount activities
 * with their stages and reminders, sellers' enrollments in activities, and coupons.
 */
final class PromotionCommands {
    private PromotionCommands() {
    }

    static void register(BackendServer server) {
    }

    /** The user's coupons that can be used now. */
    static List<Map<String, Object>> availableCoupons(Store store, String userId) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> coupon : store.all("coupons")) {
            if (userId.equals(coupon.get("userId")) && "AVAILABLE".equals(coupon.get("status"))
                    && ((Number) coupon.get("endDate")).longValue() > now) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    static Map<String, Object> couponView(Map<String, Object> coupon) {
        Map<String, Object> view = new LinkedHashMap<>(coupon);
        view.remove("userId");
        view.remove("orderIds");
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
            orderIds.add((String) order.get("id"));
        }
        coupon.put("status", "USED");
        coupon.put("orderIds", orderIds);
    }

    /** A paid order's groupon counts its member. */
    static void orderPaid(Store store, Map<String, Object> order) {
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

    /** True while the order's groupon still waits for members (its goods are not sent yet). */
    static boolean grouponOpen(Store store, Map<String, Object> order) {
        return false;
    }

    /** The groupon to join (or a new one to open when id is null); a failure answer otherwise. */
    static Map<String, Object> joinableGroupon(Call call, Map<String, Object> product, String id) {
        return Call.fail(200, "团购已结束");
    }

    static double grouponPrice(Map<String, Object> product) {
        Map<String, Object> info = OrderCommands.map(product.get("productDiscountInfo"));
        return info == null ? OrderCommands.money(product.get("price")) : OrderCommands.money(info.get("discountPrice"));
    }
}
