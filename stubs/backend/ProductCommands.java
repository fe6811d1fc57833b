/*
 * Seeds the report reasons, then registers the product-page, publishing and people commands, which
 * all read and write tables of the shared Store. A stored product keeps sellerId, createdAt and
 * refreshedAt; view copies the record, drops those three fields and adds per-viewer data: the
 * seller's userView, favourite and comment counts, the latest rating, whether a refresh is
 * allowed, and the state text from STATES. Counts and lookups scan a whole table each time, so one
 * view scans favorites, comments, friends and the products several times. newestFirst orders
 * products by refreshedAt, so product_refresh moves a product to the front of onSale and of the
 * seller's list. pubTab sorts a product into tab 0 (on sale with stock), tab 1 (waiting for check)
 * or tab 2 (other), or into no tab if it is deleted. Deleting a product only sets productState to
 * DELETE, so favourites and orders that point at it still find the record.
 */
package backend;

import com.google.gson.Gson;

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
 * plus what only the server keeps: "sellerId" (the seller's user id; views put {@code seller}
 * instead) and "createdAt", "refreshedAt" (millis; lists show the last refreshed first).
 * Its app fields: title, name (= title), desc, price, oriPrice (doubles; no oriPrice when the
 * seller gave none), productState (a
 * BaseProduct.ProductState constant name: ON_SELL, WAIT_CHECK, OFF_THE_SHELF, SHORT_OF_STOCK,
 * DELETE, ...), stockCount and productStockCount (ints), category (the Category map of table
 * "categories"), brand ({id, name} or null), images (Records.image(url) maps with "token", the
 * upload key; a published picture's url is the upload server's /files/&lt;key&gt; url), mainImage
 * (the first image), url (its web page), location, province/city/district (area maps), latitude,
 * longitude, isSupportBargain, supportCheckService, baseOptions, qualityOptions (lists as the app
 * sent them), fitPeopleTypeId, updateTime (text), freight, browNum, editable, canRefund, type
 * (1 new, 2 used). A deleted product stays with productState DELETE (favourites show it invalid).
 * Views ({@link #view}) add for the viewer: seller ({@link #userView}), fav, favNum, commentNum,
 * isRefresh (may refresh today), recencyStr (全新/二手), status (the state as text), evaluate and
 * evaluateCount (from the ratings' table "evaluates"), installmentInfo (where the installment plans
 * take the price).
 * <p>
 * Other tables: "favorites" {userId, productId}, "comments" {productId, userId, content,
 * commentTime, replyCommentId}, "reports" {kind, targetId, reporterId, reason, reportDes,
 * contactInfo, photos}, "friends" {userId, friendId} (userId follows friendId), "blocks" {userId,
 * blockedId}.
 * <p>
 * Other groups: {@link #create} makes a product on sale, {@link #view} / {@link #views} show
 * records, {@link #buyable} says whether one may be bought, {@link #onSale} lists those on sale,
 * {@link #blocked} says whether a user blocked another.
 */
public final class ProductCommands {
    public static final String TABLE = "products";

    private ProductCommands() {
    }

    /** The reasons a user may give for a report. */
    private static final String[] REPORT_REASONS = {"虚假商品", "违禁物品", "价格欺诈", "骚扰或广告", "其他"};
    /** The base options (name: values) and quality options the check service looks at. */
    private static final String[] CHECK_BASE_OPTIONS = {"容量:64G,128G,256G", "成色:全新,九成新,八成新及以下", "网络:全网通,移动版"};
    private static final String[] CHECK_QUALITY_OPTIONS = {"屏幕完好:屏幕有划痕或坏点", "电池正常:电池续航差",
            "机身无磕碰:机身有磕碰", "功能正常:有功能故障", "未拆修:有拆修记录"};
    /** Products priced above this wait for the platform's check before they go on sale. */
    static final double CHECK_ABOVE_PRICE = 50000;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** How the states read on the seller's list. */
    private static final Map<Object, String> STATES = new LinkedHashMap<>();

    static {
        String[] states = {"ON_SELL:在售", "ON_RECOMMEND:推荐中", "ENROLL:活动中", "WAIT_CHECK:审核中", "WAIT_MODIFY:待修改",
                "OFF_THE_SHELF:已下架", "SHORT_OF_STOCK:已售完", "DELETE:已删除"};
        for (String state : states) {
            STATES.put(state.split(":")[0], state.split(":")[1]);
        }
    }

    /** The web page of a product, the link that shares carry. */
    static final String SHARE_PAGE = "https://m.shop.example/product/";

    static void register(BackendServer server) {
        seed(server.store);
        registerDetail(server);
        registerPublish(server);
        registerPeople(server);
    }

    private static void seed(Store store) {
        for (String reason : REPORT_REASONS) {
            store.insert("report_reasons", Call.ok("content", reason));
        }
    }

    // ---- product page: detail, more, favourites, comments, reports, ratings ----

    private static void registerDetail(BackendServer server) {
        server.register("get_product_by_id", false, call -> {
            Map<String, Object> record = call.store.get(TABLE, call.param("product_id"));
            if (record == null) {
                return Call.fail(200, "没有这个商品了");
            }
            if (!java.util.Objects.equals(record.get("sellerId"), call.userId())) {
                record.put("browNum", number(record, "browNum") + 1);
            }
            List<Map<String, Object>> comments = comments(call.store, (String) record.get("id"));
            Map<String, Object> answer = Call.ok("product", view(call.store, record, call.userId()),
                    "comments", Call.page(comments, 0, 5), "commentCount", comments.size());
            PromotionCommands.productPage(call, record, answer);
            return answer;
        });
        server.register("get_detail_more", false, call -> {
            Map<String, Object> record = call.store.get(TABLE, call.param("product_id"));
            List<Map<String, Object>> same = new ArrayList<>();
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> other : onSale(call.store, null)) {
                if (record != null && !other.get("id").equals(record.get("id"))) {
                    (sameCategory(other, record) ? same : others).add(other);
                }
            }
            same.addAll(others);
            return Call.ok("findMoreProduct", views(call.store, Call.page(same, 0, 6), call.userId()));
        });
        server.register("add_myfavorite", true, call -> {
            Map<String, Object> record = call.store.get(TABLE, call.param("product_id"));
            if (record == null || "DELETE".equals(record.get("productState"))) {
                return Call.fail(200, "没有这个商品了");
            }
            if (call.userId().equals(record.get("sellerId"))) {
                return Call.fail(200, "不能收藏自己的商品");
            }
            if (favorite(call.store, call.userId(), (String) record.get("id")) == null) {
                call.store.insert("favorites", Call.ok("userId", call.userId(), "productId", record.get("id"),
                        "createAt", System.currentTimeMillis()));
            }
            return favAnswer(call.store, record.get("id"), true);
        });
        server.register("cancel_myfavorite", true, call -> {
            Map<String, Object> fav = favorite(call.store, call.userId(), call.param("product_id", ""));
            if (fav != null) {
                call.store.remove("favorites", (String) fav.get("id"));
            }
            return favAnswer(call.store, call.param("product_id"), false);
        });
        server.register("get_myfavorite", true, call -> {
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> fav : reversed(call.store.all("favorites"))) {
                Map<String, Object> record = call.store.get(TABLE, (String) fav.get("productId"));
                if (call.userId().equals(fav.get("userId")) && record != null) {
                    products.add(record);
                }
            }
            return Call.ok("goodsList", views(call.store,
                    Call.page(products, call.intParam("last_id", 0), call.intParam("count", 20)), call.userId()));
        });
        server.register("delet_myfavorite_invalid_goods", true, call -> {
            for (Map<String, Object> product : list(call.param("ids", "[]"))) {
                Map<String, Object> record = call.store.get(TABLE, (String) product.get("id"));
                Map<String, Object> fav = favorite(call.store, call.userId(), (String) product.get("id"));
                if (fav != null && !buyable(record)) {
                    call.store.remove("favorites", (String) fav.get("id"));
                }
            }
            return Call.ok();
        });
        server.register("send_message_lq", true, call -> {
            Map<String, Object> record = call.store.get(TABLE, call.param("product_id"));
            String content = call.param("content", "").trim();
            if (record == null) {
                return Call.fail(200, "没有这个商品了");
            }
            if (content.isEmpty()) {
                return Call.fail(200, "评论内容不能为空");
            }
            if (blocked(call.store, (String) record.get("sellerId"), call.userId())) {
                return Call.fail(200, "对方已将你屏蔽，不能评论");
            }
            Map<String, Object> reply = call.store.get("comments", call.param("comment_id"));
            Map<String, Object> comment = call.store.insert("comments", Call.ok("productId", record.get("id"),
                    "userId", call.userId(), "content", content, "commentTime", System.currentTimeMillis(),
                    "replyCommentId", reply == null ? null : reply.get("id")));
            String notified = reply == null ? (String) record.get("sellerId") : (String) reply.get("userId");
            if (notified != null && !notified.equals(call.userId())) {
                call.store.addUnread(notified, "commentSession", 1);
            }
            return Call.ok("id", comment.get("id"));
        });
        server.register("delete_comment", true, call -> {
            Map<String, Object> comment = call.store.get("comments", call.param("comment_id"));
            Map<String, Object> record = comment == null ? null : call.store.get(TABLE, (String) comment.get("productId"));
            if (comment == null || record == null) {
                return Call.fail(200, "评论已不存在");
            }
            if (!call.userId().equals(comment.get("userId")) && !call.userId().equals(record.get("sellerId"))) {
                return Call.fail(200, "只能删除自己的评论或自己商品下的评论");
            }
            call.store.remove("comments", (String) comment.get("id"));
            return Call.ok();
        });
        server.register("get_goods_comment_list", false, call -> {
            List<Map<String, Object>> comments = comments(call.store, call.param("product_id"));
            return Call.ok("comments", Call.page(comments, call.intParam("last_id", 0), call.intParam("count", 20)),
                    "commentCount", comments.size());
        });
        server.register("get_report_content", false, call -> Call.ok("reportContentList", call.store.all("report_reasons")));
        server.register("report_product", true, call -> report(call, "product", call.param("product_id"), TABLE));
        server.register("report_user", true, call -> report(call, "user", call.param("report_user_id"), "users"));
    }

    private static Map<String, Object> favAnswer(Store store, Object productId, boolean fav) {
        return Call.ok("id", productId, "fav", fav, "favNum", count(store, "favorites", "productId", productId));
    }

    /** A product's comments, newest first, each with its user and the comment it answers. */
    static List<Map<String, Object>> comments(Store store, String productId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> comment : reversed(store.all("comments"))) {
            if (productId != null && productId.equals(comment.get("productId"))) {
                out.add(commentView(store, comment, true));
            }
        }
        return out;
    }

    private static Map<String, Object> commentView(Store store, Map<String, Object> comment, boolean withReply) {
        Map<String, Object> view = Call.ok("id", comment.get("id"), "content", comment.get("content"),
                "commentTime", comment.get("commentTime"),
                "user", Records.user(store.get("users", (String) comment.get("userId"))));
        Map<String, Object> reply = store.get("comments", (String) comment.get("replyCommentId"));
        if (withReply && reply != null) {
            view.put("replyComment", commentView(store, reply, false));
        }
        return view;
    }

    private static Map<String, Object> report(Call call, String kind, String targetId, String table) {
        Map<String, Object> content = object(call.param("report_content", "{}"));
        if (call.store.get(table, targetId) == null) {
            return Call.fail(200, "举报的对象不存在");
        }
        if (content.get("content") == null || content.get("content").toString().isEmpty()) {
            return Call.fail(200, "请选择举报原因");
        }
        List<String> photos = new ArrayList<>();
        Object certificates = content.get("certificates");
        if (certificates instanceof Map && ((Map<?, ?>) certificates).get("tokens") instanceof List) {
            for (Object token : (List<?>) ((Map<?, ?>) certificates).get("tokens")) {
                photos.add(call.server.fileUrl((String) ((Map<?, ?>) token).get("imageToken")));
            }
        }
        call.store.insert("reports", Call.ok("kind", kind, "targetId", targetId, "reporterId", call.userId(),
                "reason", content.get("content"), "reportDes", content.get("reportDes"),
                "contactInfo", content.get("contactInfo"), "photos", photos, "createAt", System.currentTimeMillis()));
        return Call.ok();
    }

    /** The ratings of a product (table "evaluates" of the ratings: "productId", "buyerId"), newest first. */
    static List<Map<String, Object>> evaluates(Store store, String productId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> evaluate : reversed(store.all("evaluates"))) {
            if (productId != null && productId.equals(evaluate.get("productId"))) {
                out.add(evaluate);
            }
        }
        return out;
    }

    // ---- publish, edit, my published list, refresh, delete, brands, prices, check service ----

    private static void registerPublish(BackendServer server) {
        server.register("public_product_four", true, call -> {
            Map<String, Object> record = null;
            if (!call.param("product_id", "").isEmpty()) {
                record = call.store.get(TABLE, call.param("product_id"));
                if (record == null || !call.userId().equals(record.get("sellerId")) || "DELETE".equals(record.get("productState"))) {
                    return Call.fail(200, "只能编辑自己发布的商品");
                }
            }
            String title = call.param("title", "").trim();
            double price = call.doubleParam("price", 0);
            Map<String, Object> category = call.store.get("categories", call.param("category_id"));
            List<Map<String, Object>> images = new ArrayList<>();
            Map<String, Object> tokens = object(call.param("images", "{}"));
            if (tokens.get("tokens") instanceof List) {
                for (Object token : (List<?>) tokens.get("tokens")) {
                    Map<?, ?> picture = (Map<?, ?>) token;
                    String key = (String) picture.get("imageToken");
                    if (key != null && (call.store.files.containsKey(key) || hasImage(record, key))) {
                        Map<String, Object> image = Records.image(call.server.fileUrl(key));
                        image.put("token", key);
                        image.put("width", picture.get("width") instanceof Number ? ((Number) picture.get("width")).intValue() : 0);
                        image.put("height", picture.get("height") instanceof Number ? ((Number) picture.get("height")).intValue() : 0);
                        images.add(image);
                    }
                }
            }
            if (title.isEmpty()) {
                return Call.fail(200, "请输入标题");
            }
            if (price <= 0 || price > 100000000) {
                return Call.fail(200, "售价必须在0~1千万元之间");
            }
            if (images.isEmpty()) {
                return Call.fail(200, "请至少上传一张图片");
            }
            if (category == null || ((Number) category.get("level")).intValue() != 2) {
                return Call.fail(200, "请选择类目");
            }
            int stock = Math.max(1, call.intParam("stock", 1));
            if (record == null) {
                record = create(call.store, call.userId(), title, price, category);
            }
            record.put("title", title);
            record.put("name", title);
            record.put("price", price);
            double oriPrice = call.doubleParam("ori_price", -1);
            if (oriPrice < 0) {
                record.remove("oriPrice");
            } else {
                record.put("oriPrice", oriPrice);
            }
            record.put("category", new LinkedHashMap<>(category));
            record.put("desc", call.param("desc", ""));
            record.put("stockCount", stock);
            record.put("productStockCount", stock);
            record.put("type", call.intParam("type", 2));
            record.put("isSupportBargain", "true".equals(call.param("support_bargain")));
            record.put("supportCheckService", "true".equals(call.param("support_check_service"))
                    && Boolean.TRUE.equals(category.get("supportCheckService")));
            record.put("baseOptions", list(call.param("base_options", "[]")));
            record.put("qualityOptions", list(call.param("quality_options", "[]")));
            record.put("fitPeopleTypeId", call.param("fit_people_type_id", ""));
            String brandId = call.param("brand_id", "");
            String brandName = call.param("brand_name", "");
            Map<String, Object> brand = call.store.get("brands", brandId);
            record.put("brand", brand != null ? Call.ok("id", brand.get("id"), "name", brand.get("name"))
                    : brandName.isEmpty() ? null : Call.ok("name", brandName));
            placeProduct(call, record);
            setImages(record, images);
            record.put("updateTime", time(System.currentTimeMillis()));
            boolean check = price > CHECK_ABOVE_PRICE;
            record.put("productState", check ? "WAIT_CHECK" : "ON_SELL");
            return Call.ok("product", view(call.store, record, call.userId()), "showAuthDialog", false,
                    "waitCheckRemain", check ? "价格较高的商品需要审核，审核通过后自动上架" : "");
        });
        server.register("get_my_pub_two", true, call -> {
            int[] counts = new int[3];
            List<Map<String, Object>> tab = new ArrayList<>();
            int type = call.intParam("type", 0);
            for (Map<String, Object> record : newestFirst(call.store.all(TABLE))) {
                int recordTab = pubTab(record);
                if (call.userId().equals(record.get("sellerId")) && recordTab >= 0) {
                    counts[recordTab]++;
                    if (recordTab == type) {
                        tab.add(record);
                    }
                }
            }
            List<Map<String, Object>> page = views(call.store, Call.page(tab, call.intParam("last_id", 0), call.intParam("count", 20)), call.userId());
            for (Map<String, Object> product : page) {
                product.put("outProductTime", outTime(call.store.get(TABLE, (String) product.get("id"))));
            }
            return Call.ok("mypubList", page, "publishCount", counts[0] + counts[1] + counts[2],
                    "sellingCount", counts[0], "veryfyCount", counts[1], "finishedCount", counts[2]);
        });
        server.register("product_refresh", true, call -> {
            Map<String, Object> record = call.store.get(TABLE, call.param("id"));
            if (record == null || !call.userId().equals(record.get("sellerId")) || pubTab(record) != 0) {
                return Call.fail(1, "只能刷新自己在售的商品");
            }
            long now = System.currentTimeMillis();
            if (now - number(record, "refreshedAt") < DAY && number(record, "refreshedAt") != number(record, "createdAt")) {
                return Call.fail(1, "今天已经刷过排名了，明天再来吧");
            }
            record.put("refreshedAt", now);
            Map<String, Object> product = view(call.store, record, call.userId());
            product.put("outProductTime", outTime(record));
            return Call.ok("successMessage", "排名已刷新，商品排到了前面", "product", product);
        });
        server.register("delete_mypub_product", true, call -> {
            Map<String, Object> record = call.store.get(TABLE, call.param("product_id"));
            if (record == null || !call.userId().equals(record.get("sellerId"))) {
                return Call.fail(200, "只能删除自己发布的商品");
            }
            record.put("productState", "DELETE");
            return Call.ok();
        });
        server.register("suggest_brand_two", false, call -> {
            String key = call.param("key", "").trim();
            List<Map<String, Object>> brands = new ArrayList<>();
            for (Map<String, Object> brand : call.store.all("brands")) {
                String name = (String) brand.get("name");
                if (brand.get("categoryId").equals(call.param("category_id")) && name.contains(key)
                        && !containsName(brands, name)) {
                    brands.add(Call.ok("id", brand.get("id"), "name", name));
                }
            }
            boolean own = !key.isEmpty() && !containsName(brands, key);
            return Call.ok("brandList", brands, "isShowBrandBySelf", own,
                    "showBrandBySelfMsg", own ? "使用“" + key + "”作为品牌" : "");
        });
        server.register("get_recommand_price", false, call -> {
            Map<String, Object> category = call.store.get("categories", call.param("category_id"));
            return category == null ? Call.fail(200, "请选择类目")
                    : Call.ok("currentSoldPrice", Reference.soldPrice(call.store, category));
        });
        server.register("get_check_service_options", false, call -> {
            Map<String, Object> category = call.store.get("categories", call.param("category_id"));
            if (category == null || !Boolean.TRUE.equals(category.get("supportCheckService"))) {
                return Call.fail(200, "该类目不支持验机服务");
            }
            List<Map<String, Object>> base = new ArrayList<>();
            for (String option : CHECK_BASE_OPTIONS) {
                String[] parts = option.split(":");
                List<Map<String, Object>> values = new ArrayList<>();
                for (String value : parts[1].split(",")) {
                    values.add(Call.ok("id", parts[0] + "-" + value, "name", value));
                }
                base.add(Call.ok("id", parts[0], "name", parts[0], "attrList", values));
            }
            List<Map<String, Object>> quality = new ArrayList<>();
            for (int i = 0; i < CHECK_QUALITY_OPTIONS.length; i++) {
                String[] parts = CHECK_QUALITY_OPTIONS[i].split(":");
                quality.add(Call.ok("id", "q" + i, "normalName", parts[0], "abnormalName", parts[1], "normalFlag", true));
            }
            return Call.ok("baseOptions", base, "qualityOptions", quality);
        });
    }

    /** Whether the product already shows the picture of this upload key (an edit keeps it). */
    private static boolean hasImage(Map<String, Object> record, String key) {
        if (record != null && record.get("images") instanceof List) {
            for (Object image : (List<?>) record.get("images")) {
                if (key.equals(((Map<?, ?>) image).get("token"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tab of my published list a product shows in: 0 selling, 1 waiting for check, 2 finished, -1 none. */
    static int pubTab(Map<String, Object> record) {
        String state = (String) record.get("productState");
        if ("ON_SELL".equals(state) || "ON_RECOMMEND".equals(state) || "ENROLL".equals(state)) {
            return number(record, "stockCount") > 0 ? 0 : 2;
        }
        if ("WAIT_CHECK".equals(state) || "WAIT_MODIFY".equals(state)) {
            return 1;
        }
        return "DELETE".equals(state) ? -1 : 2;
    }

    private static String outTime(Map<String, Object> record) {
        return new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(number(record, "refreshedAt") + 30 * DAY)) + " 下架";
    }

    /** The place the seller gave: province, city, district names, matched to the areas where known. */
    private static void placeProduct(Call call, Map<String, Object> record) {
        StringBuilder location = new StringBuilder();
        String[] keys = {"province", "city", "district"};
        for (int level = 0; level < keys.length; level++) {
            String name = call.param(keys[level], "");
            Map<String, Object> area = name.isEmpty() ? null : Reference.find(call.store, "areas", level, null, name);
            record.put(keys[level], area != null ? new LinkedHashMap<>(area)
                    : name.isEmpty() ? null : Call.ok("name", name, "displayName", name, "level", level));
            if (!name.isEmpty() && location.indexOf(name) < 0) {
                location.append(name);
            }
        }
        record.put("location", location.toString());
        record.put("latitude", call.doubleParam("latitude", 0));
        record.put("longitude", call.doubleParam("longitude", 0));
    }

    private static boolean containsName(List<Map<String, Object>> records, String name) {
        for (Map<String, Object> record : records) {
            if (name.equals(record.get("name"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameCategory(Map<String, Object> a, Map<String, Object> b) {
        Object ca = a.get("category");
        Object cb = b.get("category");
        return ca instanceof Map && cb instanceof Map && java.util.Objects.equals(((Map<?, ?>) ca).get("id"), ((Map<?, ?>) cb).get("id"));
    }

    // ---- other users: profile, goods, follows, blocks ----

    private static void registerPeople(BackendServer server) {
        server.register("get_other_user_info", false, call -> {
            Map<String, Object> user = call.store.get("users", call.param("friend_id"));
            if (user == null) {
                return Call.fail(200, "这个用户不存在");
            }
            Map<String, Object> view = userView(call.store, user, call.userId());
            view.put("blockFlag", call.userId() != null && blocked(call.store, call.userId(), (String) user.get("id")));
            return Call.ok("user", view, "storeIcon", view.get("avatar"));
        });
        server.register("published_goods", false, call -> {
            List<Map<String, Object>> goods = onSale(call.store, call.param("friend_id"));
            return Call.ok("goodsToUser", views(call.store,
                    Call.page(goods, call.intParam("last_id", 0), call.intParam("count", 20)), call.userId()));
        });
        server.register("add_friend", true, call -> {
            String friendId = call.param("friend_id", "");
            if (call.store.get("users", friendId) == null || friendId.equals(call.userId())) {
                return Call.fail(200, friendId.equals(call.userId()) ? "不能关注自己" : "这个用户不存在");
            }
            if (follow(call.store, call.userId(), friendId) == null) {
                call.store.insert("friends", Call.ok("userId", call.userId(), "friendId", friendId,
                        "createAt", System.currentTimeMillis()));
                call.store.addUnread(friendId, "noti", 1);
            }
            return Call.ok();
        });
        server.register("delete_friend", true, call -> {
            Map<String, Object> follow = follow(call.store, call.userId(), call.param("friend_id", ""));
            if (follow != null) {
                call.store.remove("friends", (String) follow.get("id"));
            }
            return Call.ok();
        });
        server.register("get_my_friend", true, call -> {
            List<Map<String, Object>> friends = new ArrayList<>();
            for (Map<String, Object> follow : reversed(call.store.all("friends"))) {
                if (call.userId().equals(follow.get("userId"))) {
                    friends.add(userView(call.store, call.store.get("users", (String) follow.get("friendId")), call.userId()));
                }
            }
            return Call.ok("friendList", Call.page(friends, call.intParam("last_id", 0), call.intParam("count", 20)));
        });
        server.register("block_user", true, call -> {
            String other = call.param("block_user_id", "");
            if (call.store.get("users", other) == null || other.equals(call.userId())) {
                return Call.fail(200, other.equals(call.userId()) ? "不能屏蔽自己" : "这个用户不存在");
            }
            Map<String, Object> block = block(call.store, call.userId(), other);
            if ("block".equals(call.param("action")) && block == null) {
                call.store.insert("blocks", Call.ok("userId", call.userId(), "blockedId", other,
                        "createAt", System.currentTimeMillis()));
            } else if ("unblock".equals(call.param("action")) && block != null) {
                call.store.remove("blocks", (String) block.get("id"));
            }
            return Call.ok();
        });
        server.register("blocked_user_list", true, call -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> block : reversed(call.store.all("blocks"))) {
                if (call.userId().equals(block.get("userId"))) {
                    Map<String, Object> view = userView(call.store, call.store.get("users", (String) block.get("blockedId")), call.userId());
                    view.put("blockFlag", true);
                    users.add(view);
                }
            }
            return Call.ok("blockedUserList", Call.page(users, call.intParam("last_id", 0), call.intParam("count", 20)),
                    "totalCount", users.size());
        });
    }

    /**
     * A user as the viewer sees them: the public view with follows and products on sale counted,
     * and the rating counts that the ratings keep on the user (none yet: 0).
     */
    public static Map<String, Object> userView(Store store, Map<String, Object> user, String viewerId) {
        Map<String, Object> view = Records.user(user);
        String id = (String) user.get("id");
        view.put("isFollowedByMe", viewerId != null && follow(store, viewerId, id) != null);
        view.put("isFollowingMe", viewerId != null && follow(store, id, viewerId) != null);
        view.put("friendNum", count(store, "friends", "userId", id));
        view.put("productCount", onSale(store, id).size());
        view.put("saleProductCount", onSale(store, id).size());
        for (String rating : new String[] {"goodEvaluate", "normalEvaluate", "badEvaluate"}) {
            view.putIfAbsent(rating, Call.ok("count", 0));
        }
        return view;
    }

    static Map<String, Object> follow(Store store, String userId, String friendId) {
        return pair(store, "friends", "friendId", userId, friendId);
    }

    static Map<String, Object> block(Store store, String userId, String blockedId) {
        return pair(store, "blocks", "blockedId", userId, blockedId);
    }

    /** Whether the user has blocked the other one. */
    public static boolean blocked(Store store, String userId, String otherId) {
        return userId != null && otherId != null && block(store, userId, otherId) != null;
    }

    private static Map<String, Object> pair(Store store, String table, String key, String userId, String otherId) {
        for (Map<String, Object> record : store.all(table)) {
            if (userId.equals(record.get("userId")) && otherId.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    // ---- the record and its views (used by the other commands too) ----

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
            Map<String, Object> image = Records.image(url);
            image.put("token", url.substring(url.lastIndexOf('/') + 1));
            images.add(image);
        }
        setImages(record, images);
        long now = System.currentTimeMillis();
        record.put("createdAt", now);
        record.put("refreshedAt", now);
        record.put("updateTime", time(now));
        record.put("freight", "包邮");
        store.insert(TABLE, record);
        record.put("url", SHARE_PAGE + record.get("id"));
        return record;
    }

    static void setImages(Map<String, Object> record, List<Map<String, Object>> images) {
        record.put("images", images);
        record.put("mainImage", images.isEmpty() ? null : images.get(0));
    }

    /** The product as the viewer (may be null) sees it: a Product JSON object. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> view(Store store, Map<String, Object> record, String viewerId) {
        if (record == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>(record);
        view.remove("sellerId");
        view.remove("createdAt");
        view.remove("refreshedAt");
        Map<String, Object> sellerRecord = store.get("users", (String) record.get("sellerId"));
        view.put("seller", sellerRecord == null ? null : userView(store, sellerRecord, viewerId));
        String id = (String) record.get("id");
        view.put("fav", viewerId != null && favorite(store, viewerId, id) != null);
        view.put("favNum", count(store, "favorites", "productId", id));
        view.put("commentNum", count(store, "comments", "productId", id));
        view.put("isRefresh", now() - number(record, "refreshedAt") >= DAY || number(record, "refreshedAt") == number(record, "createdAt"));
        view.put("recencyStr", Integer.valueOf(1).equals(record.get("type")) ? "全新" : "二手");
        view.put("status", STATES.getOrDefault(record.get("productState"), ""));
        List<Map<String, Object>> evaluates = evaluates(store, id);
        view.put("evaluateCount", evaluates.size());
        Map<String, Object> evaluate = evaluates.isEmpty() ? null : new LinkedHashMap<>(evaluates.get(0));
        if (evaluate != null) {
            evaluate.put("rateUser", Records.user(store.get("users", (String) evaluate.get("buyerId"))));
        }
        view.put("evaluate", evaluate);
        view.put("installmentInfo", OrderCommands.installmentInfo(store, store.get("users", viewerId),
                OrderCommands.money(record.get("price"))));
        Map<String, Object> seller = (Map<String, Object>) view.get("seller");
        if (seller != null) {
            seller.put("blockFlag", blocked(store, (String) record.get("sellerId"), viewerId));
        }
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
                && number(record, "stockCount") > 0;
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
        out.sort((a, b) -> Long.compare(number(b, "refreshedAt"), number(a, "refreshedAt")));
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

    private static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(millis));
    }

    /**
     * A number field of a record, 0 when it is missing (records that other commands put in the table
     * themselves may lack the fields only this server keeps).
     */
    static long number(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** A JSON array the app sent, as a list of objects (empty when it is not one). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String json) {
        try {
            List<Map<String, Object>> list = new Gson().fromJson(json, List.class);
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** A JSON object the app sent, as a map (empty when it is not one). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String json) {
        try {
            Map<String, Object> map = new Gson().fromJson(json, Map.class);
            return map == null ? new LinkedHashMap<>() : map;
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }
}
