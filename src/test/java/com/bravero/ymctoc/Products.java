package com.bravero.ymctoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ProductCommands;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;

import java.util.Map;

/** What the product tests share: users, products on the backend stand-in, and screen texts. */
public final class Products {
    private Products() {
    }

    /** Registers and logs in a new user; returns their id. */
    public static String user(String phone) {
        // Dropping the current session first keeps registerAndLogin's wait for a login from being
        // met by an earlier user's session.
        com.bravero.ymctoc.liequnet.api.LoginApis.clearUser();
        TestSupport.registerAndLogin(phone, "secret1");
        // The id is read from the session that registerAndLogin left, so it belongs to the user
        // just registered.
        return LoginUserManager.getInstance().getCurrentUser().id;
    }

    /** Logs an existing user in again, with the salted password, as the login screen does. */
    public static void login(String phone) {
        TestSupport.login(phone, "secret1");
    }

    /** The text of the message dialog showing last, or null when none shows. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only dialogs holding the message dialog's title view count, so a showing list dialog or
        // any other dialog also gives null.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.ymdialog_title) == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // The whole decor view is read, so the title, the message and the button texts each come
        // out on a line of their own.
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Runs the main looper until the activity finishes; fails with the dialog it shows instead. */
    public static void waitForFinish(Activity activity) {
        TestSupport.waitFor(activity.getClass().getSimpleName() + " to finish", () -> {
            String dialog = dialogText();
            // A dialog while the activity is still open fails the test at once rather than at the
            // thirty-second timeout; a dialog shown while the activity is finishing is tolerated.
            if (dialog != null && !activity.isFinishing()) {
                throw new AssertionError("shows a dialog: " + dialog);
            }
            return activity.isFinishing();
        });
    }

    /** The dialog shown last. */
    public static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog;
    }

    /** Picks the item of the list dialog shown last. */
    public static void choose(String item) {
        android.widget.ListView list = dialog().findViewById(R.id.ymdialog_listview);
        // Items match by their String.valueOf form, so the adapter's items must print as the text
        // the test names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The position is passed again as the item id, and no row view is given.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Taps the row of the list that shows this text. */
    public static void tapRow(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh by the adapter with no parent, and find accepts such
            // detached views, so rows match even though they are not on screen.
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                // Unlike choose, this passes the adapter's own item id.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks the item of the popup menu shown last (a list of texts). */
    public static void chooseInMenu(String item) {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no menu is showing");
        }
        // Rows are matched by the text of the view the adapter builds, not by the item value as in
        // choose.
        android.widget.ListView list = popup.getContentView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), item) != null) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Presses the button of the dialog shown last that reads this text. */
    public static void press(String button) {
        android.app.Dialog dialog = dialog();
        // The left button is tried before the right one, and a hidden button never matches even
        // when its text is equal.
        for (int id : new int[] {R.id.ymdialog_left_button, R.id.ymdialog_right_button}) {
            TextView view = dialog.findViewById(id);
            // contentEquals compares the characters of the CharSequence, so styled text matches
            // too.
            if (view != null && view.getVisibility() == View.VISIBLE && button.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    /** A product on sale of the seller, in the first sub category, with one picture. */
    public static Map<String, Object> product(String sellerId, String title, double price) {
        return product(sellerId, title, price, 1);
    }

    /** A product on sale of the seller, in the first sub category, with pictures (urls of the upload server). */
    public static Map<String, Object> product(String sellerId, String title, double price, int pictures) {
        backend.BackendServer server = TestSupport.server();
        String[] urls = new String[pictures];
        for (int i = 0; i < pictures; i++) {
            // Each url takes a fresh store id, so no two pictures, of one product or of different
            // products, share a url. No file is written here; only the urls are built.
            urls[i] = server.fileUrl("pic" + server.store.nextId());
        }
        Map<String, Object> category = null;
        // The first level-2 category in the store's order is taken. If there is none, category
        // stays null and is passed on as it is.
        for (Map<String, Object> c : server.store.all("categories")) {
            if (((Number) c.get("level")).intValue() == 2) {
                category = c;
                break;
            }
        }
        Map<String, Object> product = ProductCommands.create(server.store, sellerId, title, price, category, urls);
        // The place fields are set on the returned map after creation, each to backend.Call.ok's
        // value with name and displayName both equal to the place string.
        product.put("location", "北京海淀区");
        for (String[] place : new String[][] {{"province", "北京"}, {"city", "北京"}, {"district", "海淀区"}}) {
            product.put(place[0], backend.Call.ok("name", place[1], "displayName", place[1]));
        }
        return product;
    }

    /** All the texts the activity shows, joined by newlines. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown views below this one, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A GONE or INVISIBLE view hides its whole subtree, so the texts of its children are
        // skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, so button and edit-field texts are listed too, and an
        // empty text still gives an empty line.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A PNG file (400 x 400), as a gallery or the camera hands one over, in the phone's camera folder. */
    public static java.io.File photo(String name) {
        try {
            // The folder sits under the app's cache dir. mkdirs creates it on first use, and a
            // file of the same name is overwritten.
            java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "dcim/camera");
            dir.mkdirs();
            java.io.File file = new java.io.File(dir, name + ".png");
            // Nothing is drawn on the image, so photos with different names hold the same picture
            // and differ only in their file names.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "png", file);
            return file;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The byte count of the file the upload server serves at this url. */
    public static int served(String url) {
        // The whole body is read into memory and its length returned. Any IOException fails the
        // test, including the FileNotFoundException that URL.openStream throws for a missing file.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes().length;
        } catch (java.io.IOException e) {
            throw new AssertionError("not served: " + url, e);
        }
    }

    /** Clicks the view (or its nearest clickable parent) that shows this text. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Walks up from the matched text to its first clickable ancestor, for example a row layout
        // that holds the label. view is null when no text matched.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing clickable shows " + text);
        }
        view.performClick();
    }

    /** The text view below this view that shows this text, or null. */
    public static View find(View view, String text) {
        // Detached views, with no parent or no window token, match even though isShown is false
        // for them, which lets rows built by an adapter be searched. Attached views must be shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (view.isShown() || view.getParent() == null || view.getWindowToken() == null)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the next click pass NoDoubleClickListener (it drops a second click within 1 s). */
    public static void laterClick(View view) {
        // The clock is set to 1100 ms past the current uptime, 100 ms beyond the guard's one
        // second, so the guard sees enough time since the last click.
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1100);
        view.performClick();
    }

    /** Runs the main looper until the activity shows the text. */
    public static void waitForText(Activity activity, String text) {
        TestSupport.waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> texts(activity).contains(text));
    }

    /**
     * Starts a screen the way the app does: the starter calls the screen's own start method from a
     * host activity, and the screen is built from the intent it sent.
     */
    public static <T extends Activity> T open(Class<T> type, java.util.function.Consumer<Activity> starter) {
        // A bare Activity is built and set up to serve as the host whose startActivity Robolectric
        // records.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        // next takes the intent that the starter made the host send and builds the target screen
        // from it.
        return next(host, type);
    }

    /** Opens a product's page as the app does, once its title shows. */
    public static ProductDetailActivity openDetail(Map<String, Object> product) {
        ProductDetailActivity screen = open(ProductDetailActivity.class,
                host -> ProductDetailActivity.startActivity(host, (String) product.get("id"), "", ""));
        // Waiting for the title makes sure the product's details have come from the server and are
        // on screen.
        waitForText(screen, (String) product.get("title"));
        return screen;
    }

    /** Builds the activity that the given one started last, which must be of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call gets
        // the activity started after it.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup runs create, start and resume, and makes the activity visible, so the returned
        // screen is showing, with the intent as its launch intent.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }
}
