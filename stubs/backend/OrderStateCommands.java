package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The commands that move orders through their states (Order.OrderState by constant name), seen
 * from the buyer's and the seller's side; logistics, ratings and refunds.
 */
final class OrderStateCommands {
    private OrderStateCommands() {
    }

    static void register(BackendServer server) {
    }

    /** An order as one side sees it: both users' public views, the time left to pay. */
    static Map<String, Object> orderView(Store store, Map<String, Object> order, String viewerId) {
        Map<String, Object> view = new LinkedHashMap<>(order);
        view.remove("events");
        view.put("buyer", Records.user(store.get("users", (String) order.get("buyerId"))));
        view.put("seller", Records.user(store.get("users", (String) order.get("sellerId"))));
        if ("READY_TO_PAY".equals(order.get("state"))) {
            view.put("timeLeftToPay", Math.max(0, OrderCommands.num(order.get("createAt")) == 0 ? 0
                    : ((Number) order.get("createAt")).longValue() + OrderCommands.PAY_TIME - System.currentTimeMillis()));
        }
        return view;
    }

    /** Records what happened to the orders, for their history. */
    static void event(Store store, List<Map<String, Object>> orders, String what) {
        for (Map<String, Object> order : orders) {
            List<Map<String, Object>> events = OrderCommands.list(order.get("events"));
            if (!(order.get("events") instanceof List)) {
                events = new ArrayList<>();
                order.put("events", events);
            }
            events.add(Call.ok("content", what, "time", System.currentTimeMillis()));
        }
    }

    /** The order is paid: it waits for the seller to send the goods. */
    static void paid(Store store, Map<String, Object> order, String how) {
        order.put("state", "READY_TO_SEND_GOODS");
        order.put("paidAt", System.currentTimeMillis());
        order.put("payPlatform", how);
        List<Map<String, Object>> one = new ArrayList<>();
        one.add(order);
        event(store, one, "买家已付款");
    }
}
