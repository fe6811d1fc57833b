/*
 * Sets up buying scenarios through the app's own API classes and watches the dialogs and screens
 * that follow. Each network step starts a request whose callback writes into a one-element array,
 * then blocks in TestSupport.waitFor until that slot fills, so the steps run strictly in order:
 * user or loginAs, then address, order and pay. From address on, every request needs a logged-in
 * user. The view helpers share depth-first walks, and the dialog helpers call settle on every
 * poll, so the main looper keeps running while they wait.
 */
package com.bravero.ymctoc;

import static org.junit.Assert.assertTrue;

import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import backend.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the buying tests set up: users (registered and logged in through the app), products in the
 * server's "products" table (in the shape of net.model.Product), an address added through the
 * app's own command, and switching the logged-in user.
 */
public final class Deals {
    /**
     * One password for every user made here, so loginAs can sign in anyone that user registered.
     */
    public static final String PASSWORD = "deal1234";

    private Deals() {
    }

    public static Store store() {
        return TestSupport.server().store;
    }

    /** Registers a user with this phone, leaves it logged in, and returns its id. */
    public static String user(String phone) {
        // This is called only for its effect; the returned server is discarded.
        TestSupport.server();
        // Any user still logged in from an earlier step is cleared first, so the id read
        // afterwards belongs to the phone just registered.
        LoginApis.clearUser();
        TestSupport.registerAndLogin(phone, PASSWORD);
        return LoginUserManager.getInstance().getCurrentUserId();
    }

    /** Logs in a registered user as the log-in screen does (salted password). */
    public static void loginAs(String phone) {
        TestSupport.server();
        TestSupport.login(phone, PASSWORD);
    }

    /** A product on sale by the seller, made as the publish command stores it, with this stock. */
    public static Map<String, Object> product(String sellerId, String name, double price, int stock) {
        // The product comes from the backend's own create command, with a null fourth argument and
        // an image path built from the name. Stock and original price are then set on the returned
        // map: a price of 50 gives an oriPrice of 100.
        Map<String, Object> product = backend.ProductCommands.create(store(), sellerId, name, price, null,
                "http://127.0.0.1/files/" + name);
        product.put("stockCount", stock);
        product.put("productStockCount", stock);
        product.put("oriPrice", price * 2);
        return product;
    }

    /** The area of that name and level from the server's reference data. */
    public static YMCtoCArea area(String name, int level) {
        // The levels follow the use in address: 0 for province, 1 for city, 2 for district. The
        // same name can appear at more than one level, which is why both name and level must
        // match.
        for (Map<String, Object> area : store().all("areas")) {
            if (name.equals(area.get("name")) && level == ((Number) area.get("level")).intValue()) {
                // Only id and name are filled in on the returned area.
                YMCtoCArea found = new YMCtoCArea();
                found.id = (String) area.get("id");
                found.name = name;
                return found;
            }
        }
        throw new AssertionError("no area " + name);
    }

    /** Adds an address (Beijing, Haidian) for the logged-in user through the app's add_address. */
    public static void address(String name, String phone) {
        YMCtoCAddress address = new YMCtoCAddress();
        address.name = name;
        address.phoneNumber = phone;
        address.province = area("北京", 0);
        address.city = area("北京", 1);
        address.district = area("海淀区", 2);
        address.address = "中关村大街1号";
        address.isDefault = true;
        // A one-element array lets the anonymous callback hand its result back to this method.
        final BaseResponse[] answer = new BaseResponse[1];
        UserApis.addAddress(address, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                answer[0] = result;
            }
        }, 0);
        // Blocks until the callback has stored a response; isSucceeded then decides the outcome,
        // with the server's message as the failure text.
        TestSupport.waitFor("the address", () -> answer[0] != null);
        assertTrue(answer[0].serverMsg, answer[0].isSucceeded());
    }

    /**
     * The logged-in buyer orders count pieces of the product now (buy_product, then confirm_order
     * to the default address, as the confirm screen sends them) and gets the unpaid Payment.
     */
    public static com.bravero.ymctoc.net.model.Payment order(Map<String, Object> product, int count) {
        // The cart item carries only the product id and the count.
        com.bravero.ymctoc.net.model.ShoppingCartItem item = new com.bravero.ymctoc.net.model.ShoppingCartItem();
        item.product = new com.bravero.ymctoc.net.model.Product();
        item.product.id = (String) product.get("id");
        item.count = count;
        final com.bravero.ymctoc.net.http.response.CheckoutResult[] checkout = new com.bravero.ymctoc.net.http.response.CheckoutResult[1];
        // buy_product answers with the orders to confirm and an address; that answer must arrive
        // before the submits can be built.
        com.bravero.ymctoc.liequnet.api.CheckoutApis.buyProduct(item,
                new ResponseCallbackImpl<com.bravero.ymctoc.net.http.response.CheckoutResult>(com.bravero.ymctoc.net.http.response.CheckoutResult.class) {
                    @Override
                    public void onSuccess(com.bravero.ymctoc.net.http.response.CheckoutResult result) {
                        checkout[0] = result;
                    }
                });
        TestSupport.waitFor("the checkout", () -> checkout[0] != null);
        ArrayList<com.bravero.ymctoc.net.model.CTOCSubmitOrder> submits = new ArrayList<>();
        // One submit is built per checkout order, each with the checkout's address and that
        // order's cart items, so a checkout split into two orders is confirmed as two submits.
        for (com.bravero.ymctoc.net.model.Order order : checkout[0].getOrders()) {
            com.bravero.ymctoc.net.model.CTOCSubmitOrder submit = new com.bravero.ymctoc.net.model.CTOCSubmitOrder();
            submit.address = checkout[0].address;
            submit.shoppingcart_items = order.shoppingCartItems;
            submits.add(submit);
        }
        final com.bravero.ymctoc.net.http.response.PaymentResult[] payment = new com.bravero.ymctoc.net.http.response.PaymentResult[1];
        // Only submits changes between calls; every other confirmOrder argument is the same fixed
        // value each time.
        com.bravero.ymctoc.liequnet.api.OrderApis.confirmOrder("", "1", null, 0, null, submits, null,
                new ResponseCallbackImpl<com.bravero.ymctoc.net.http.response.PaymentResult>(com.bravero.ymctoc.net.http.response.PaymentResult.class) {
                    @Override
                    public void onSuccess(com.bravero.ymctoc.net.http.response.PaymentResult result) {
                        payment[0] = result;
                    }
                });
        TestSupport.waitFor("the order", () -> payment[0] != null);
        // Fails with the server's message unless confirm_order succeeded, so the returned Payment
        // belongs to an order the server accepted.
        assertTrue(payment[0].serverMsg, payment[0].isSucceeded());
        return payment[0].payment;
    }

    /**
     * The logged-in buyer pays the orders as the pay screen does with Alipay (pay_order, the
     * provider's payment, the paid page's get_pay_success_info), the stand-in let through by this
     * test: the server marks them paid.
     */
    public static void pay(com.bravero.ymctoc.net.model.Payment payment) {
        final com.bravero.ymctoc.net.http.response.PayResult[] pay = new com.bravero.ymctoc.net.http.response.PayResult[1];
        // pay_order covers every order of the payment through the ali_wallet channel, and its
        // answer supplies the order-info string that the PayTask call below needs.
        com.bravero.ymctoc.liequnet.api.PayApis.payOrder(payment.getOrders(), "ali_wallet", 0,
                new ResponseCallbackImpl<com.bravero.ymctoc.net.http.response.PayResult>(com.bravero.ymctoc.net.http.response.PayResult.class) {
                    @Override
                    public void onSuccess(com.bravero.ymctoc.net.http.response.PayResult result) {
                        pay[0] = result;
                    }
                });
        TestSupport.waitFor("the trade", () -> pay[0] != null);
        // The let-through is set up before PayTask.pay runs on pay_order's order info; a null
        // Activity is passed, because no screen takes part.
        com.alipay.sdk.app.PayTask.payNextForTest();
        new com.alipay.sdk.app.PayTask(null).pay(pay[0].getStrOrderInfo(), true);
        final BaseResponse[] paid = new BaseResponse[1];
        // Only the first order's id is queried, and the success of that call is what this method
        // asserts.
        com.bravero.ymctoc.liequnet.api.PayApis.getPaySuccessinfo(payment.getOrders().get(0).id,
                new ResponseCallbackImpl<com.bravero.ymctoc.net.http.response.PaySuccessInfoResult>(com.bravero.ymctoc.net.http.response.PaySuccessInfoResult.class) {
                    @Override
                    public void onSuccess(com.bravero.ymctoc.net.http.response.PaySuccessInfoResult result) {
                        paid[0] = result;
                    }
                });
        TestSupport.waitFor("the paid order", () -> paid[0] != null);
        assertTrue(paid[0].serverMsg, paid[0].isSucceeded());
    }

    /** Sets an order's state in the server's store, as the later steps (or time) would. */
    public static Map<String, Object> setState(String orderId, String state) {
        // The state is written into the map that the store returns, and that map is handed back;
        // no request goes through the app.
        Map<String, Object> order = store().get("orders", orderId);
        order.put("state", state);
        return order;
    }

    /** Runs the main looper with the clock moving, so that layout passes and delayed posts run. */
    public static void settle() {
        // Five rounds of 300 ms move the looper's clock 1.5 seconds in all.
        for (int i = 0; i < 5; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    /** Moves the clock past NoDoubleClickListener's one second, so the next click counts. */
    public static void later() {
        // Both the system wall clock and the looper's clock move 1100 ms, 100 ms past the one
        // second, whichever of them the listener measures with.
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1100);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** Taps the view of this id in the dialog shown last (e.g. R.id.ymdialog_right_button). */
    public static void dialogClick(int id) {
        // getLatestDialog returns the last dialog created, which may already be dismissed; a
        // missing dialog or view fails as an assertion.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.findViewById(id) == null) {
            throw new AssertionError("no dialog with that view");
        }
        dialog.findViewById(id).performClick();
    }

    /** Waits for a shown dialog with a view showing this text, and taps that view. */
    public static void dialogButton(String text) {
        final android.view.View[] button = new android.view.View[1];
        // Each poll first settles the main looper, so dialogs posted late get shown, and then
        // searches every shown dialog.
        TestSupport.waitFor("a dialog with " + text, () -> {
            settle();
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                // The assignment inside the condition keeps the matching view for the click after
                // the wait; withText needs an exact, visible match.
                if (dialog.isShowing() && (button[0] = withText(dialog.getWindow().getDecorView(), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        button[0].performClick();
    }

    /** Waits for a shown dialog listing a row with this text, and taps that row. */
    public static void dialogItem(String text) {
        final android.widget.ListView[] list = new android.widget.ListView[1];
        final int[] row = new int[1];
        TestSupport.waitFor("a dialog listing " + text, () -> {
            settle();
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                // Only the first ListView in each showing dialog is searched, and only its
                // attached rows, so an item scrolled out of view is not found.
                android.widget.ListView found = dialog.isShowing() ? findList(dialog.getWindow().getDecorView()) : null;
                for (int i = 0; found != null && i < found.getChildCount(); i++) {
                    // texts here is this class's joined string, so contains is a substring test: a
                    // row showing "AB" also matches a search for "A".
                    if (texts(found.getChildAt(i)).contains(text)) {
                        list[0] = found;
                        row[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        // Child index and adapter position differ once the list has scrolled: with a first visible
        // position of 3, child 2 is position 5.
        int position = list[0].getFirstVisiblePosition() + row[0];
        // performItemClick runs the ListView's item-click listener, as a tap on a row of a
        // dialog's list does.
        list[0].performItemClick(list[0].getChildAt(row[0]), position, list[0].getItemIdAtPosition(position));
    }

    /**
     * Searches depth first and returns the first ListView it meets; the children of that ListView
     * are not searched further.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view under root that shows exactly this text. */
    public static android.view.View withText(android.view.View root, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search; ancestors above root
        // are not checked.
        if (root.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; the first match in depth-first order wins.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view under root with this id, in drawing order. */
    public static List<android.view.View> all(android.view.View root, int id) {
        // A pre-order walk that includes root itself and views of any visibility.
        List<android.view.View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(android.view.View view, int id, List<android.view.View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /** The texts of the visible TextViews under root, joined by "|" (to assert on what a screen shows). */
    public static String texts(android.view.View root) {
        // Each text is followed by "|", so views showing "A" and "B" give "A|B|", and a tree with
        // no visible text gives an empty string.
        StringBuilder out = new StringBuilder();
        texts(root, out);
        return out.toString();
    }

    private static void texts(android.view.View view, StringBuilder out) {
        // A view that is not VISIBLE ends the walk for its subtree; null and empty texts are
        // skipped, so no empty fields appear between the bars.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('|');
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
