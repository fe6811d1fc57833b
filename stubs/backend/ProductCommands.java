package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products: the shared table "products", the product page (detail, more, favourites, comments,
 * reports), publishing and the seller's own list, other users' profiles, follows and blocks.
 * <p>
 * A record of table "products" is the JSON object of net.model.Product (fields as Gson reads them)
 * plus what only the server keeps:
 * <ul>
 * <li>"sellerId": the seller's user id (views put {@code seller} = Records.user(...) instead);</li>
 * <li>"createdAt", "refreshedAt": millis (newest first in lists);</li>
 * </ul>
 * Its app fields: title, name (= title), desc, price, oriPrice (doubles), productState (a
 * BaseProduct.ProductState constant name: ON_SELL, WAIT_CHECK, OFF_THE_SHELF, SHORT_OF_STOCK,
 * DELETE, ...), stockCount and productStockCount (ints), category (the Category map of table
 * "categories"), brand ({id, name} or null), images (list of Records.image(url) maps; a published
 * picture's url is the upload server's /files/&lt;key&gt; url), mainImage (the first image),
 * location, province/city/district ({name, displayName} maps), latitude, longitude,
 * isSupportBargain, supportCheckService, baseOptions, qualityOptions (lists as the app sent them),
 * fitPeopleTypeId, updateTime (text), browNum, editable, canRefund, type (1 new, 2 used).
 * Views ({@link #view}) add seller, fav, favNum, commentNum and recencyStr for the viewer.
 * <p>
 * Other groups: {@link #create} makes a product on sale, {@link #view} / {@link #views} show
 * records, {@link #buyable} says whether one may be bought.
 */
public final class ProductCommands {
    public static final String TABLE = "products";

    private ProductCommands() {
    }

    static void register(BackendServer server) {
    }

    // ---- the record and its views (used by other groups too) ----

    /**
     * A new product on sale, stored in "products": seller, title, price, the category record (or
     * null), one of each in stock, images from the given urls.
     */
    public static Map<String, Object> create(Store store, String sellerId, String title, double price,
            Map<String, Object> category, String... imageUrls) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("sellerId", sellerId);
        record.put("title", title);
        record.put("name", title);
        record.put("desc", "");
        record.put("price", price);
        record.put("oriPrice", 0.0);
        record.put("productState", "ON_SELL");
        record.put("stockCount", 1);
        record.put("productStockCount", 1);
        record.put("category", category == null ? null : new LinkedHashMap<>(category));
        record.put("supportCheckService", false);
        record.put("isSupportBargain", false);
        record.put("type", 2);
        record.put("editable", true);
        record.put("canRefund", true);
        record.put("browNum", 0);
        List<Map<String, Object>> images = new ArrayList<>();
        for (String url : imageUrls) {
            images.add(Records.image(url));
        }
        setImages(record, images);
        long now = System.currentTimeMillis();
        record.put("createdAt", now);
        record.put("refreshedAt", now);
        record.put("updateTime", String.valueOf(now));
        return store.insert(TABLE, record);
    }

    static void setImages(Map<String, Object> record, List<Map<String, Object>> images) {
        record.put("images", images);
        record.put("mainImage", images.isEmpty() ? null : images.get(0));
    }

    /** The product as the viewer (may be null) sees it: a Product JSON object. */
    public static Map<String, Object> view(Store store, Map<String, Object> record, String viewerId) {
        if (record == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>(record);
        view.remove("sellerId");
        view.remove("createdAt");
        view.remove("refreshedAt");
        view.put("seller", Records.user(store.get("users", (String) record.get("sellerId"))));
        String id = (String) record.get("id");
        view.put("fav", viewerId != null && favorite(store, viewerId, id) != null);
        view.put("favNum", count(store, "favorites", "productId", id));
        view.put("commentNum", count(store, "comments", "productId", id));
        view.put("isRefresh", !record.get("refreshedAt").equals(record.get("createdAt")));
        view.put("recencyStr", recency((Long) record.get("refreshedAt")));
        return view;
    }

    /** Views of these records, in order. */
    public static List<Map<String, Object>> views(Store store, List<Map<String, Object>> records, String viewerId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : records) {
            out.add(view(store, record, viewerId));
        }
        return out;
    }

    /** Whether the product may be bought now: on sale, in stock. */
    public static boolean buyable(Map<String, Object> record) {
        return record != null && "ON_SELL".equals(record.get("productState"))
                && ((Number) record.get("stockCount")).intValue() > 0;
    }

    /** The products on sale (newest or last refreshed first), optionally of one seller. */
    public static List<Map<String, Object>> onSale(Store store, String sellerId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : newestFirst(store.all(TABLE))) {
            if ("ON_SELL".equals(record.get("productState")) && (sellerId == null || sellerId.equals(record.get("sellerId")))) {
                out.add(record);
            }
        }
        return out;
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records) {
        List<Map<String, Object>> out = new ArrayList<>(records);
        out.sort((a, b) -> Long.compare((Long) b.get("refreshedAt"), (Long) a.get("refreshedAt")));
        return out;
    }

    static Map<String, Object> favorite(Store store, String userId, String productId) {
        for (Map<String, Object> fav : store.all("favorites")) {
            if (userId.equals(fav.get("userId")) && productId.equals(fav.get("productId"))) {
                return fav;
            }
        }
        return null;
    }

    static int count(Store store, String table, String key, Object value) {
        int n = 0;
        for (Map<String, Object> record : store.all(table)) {
            if (value != null && value.equals(record.get(key))) {
                n++;
            }
        }
        return n;
    }

    private static String recency(long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }
}
