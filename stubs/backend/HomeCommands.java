package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The home tab, the category and result pages, search and the nearby pages: the server content
 * they show (banners, floors, labels, the float layer, the discount strip, activity pages, ad
 * positions, hot words; each a table, seeded with a few records as reference content) and the
 * product lists, searches and filters, computed from the shared "products" table.
 * <p>
 * Tables: "banners" (Banner JSON; server fields "place" (home), "keyword" and "productIds" that
 * choose a type-1 banner's products, "order"), "home_floors" (HomeFloor JSON, "order"),
 * "labels" (Label JSON; "place" home or nearby, "keyword" / "categoryId" that choose a label's
 * products), "float_layers" (HomeFloatLayer JSON; "shownTo": the client ids that saw it),
 * "discount_activities" (DiscountActivity JSON with "endTime" and "productIds"), "activities"
 * (activityName and floorList of an activity page), "ad_positions" (AdPosition JSON;
 * "categoryId" for a category's header), "hot_words" (word, place, weight), "searches" (word,
 * place, count: what users searched), "city_letters" (name, letter: the index letter of a city).
 * <p>
 * Product filters (search_product): the keyword (every word in title, desc, category or brand),
 * the label's rule, filter_options (district / city / province name, category or its parent,
 * brands, price range, usageType 1 new / 2 used), and for the nearby pages in location mode
 * (district_flag 0 with a position) a radius of {@link #NEARBY_KM} km around the position. Orders
 * (sort_type): 0 all (nearest first when a position is known in location mode, else newest), 1
 * nearest, 2 price up, 3 price down, 4 newest. Pages: last_id is the offset, time the first
 * page's time (later products are left out of later pages).
 */
final class HomeCommands {
    /** How far "near the position" reaches, in km. */
    static final double NEARBY_KM = 30;
    private static final Gson GSON = new Gson();
    private static final String PRODUCTS = "products";

    private HomeCommands() {
    }

    static void register(BackendServer server) {
        seed(server);
        registerHome(server);
        registerSearch(server);
        registerNearby(server);
    }

    // ---- home: floors, banners, labels, float layer, discount strip, feed, activity pages ----

    private static void registerHome(BackendServer server) {
        server.register("get_home_floor", false, call -> Call.ok(
                "bannerList", banners(call.store),
                "floorList", publicViews(ordered(call.store.all("home_floors"))),
                "labelList", labels(call.store, "home"),
                "discountActivity", discountActivity(call),
                "homeLogo", new ArrayList<>()));
        server.register("get_idle_hot_goods_banner", false, call -> Call.ok("bannerList", banners(call.store)));
        server.register("get_banner_info", false, call -> {
            Map<String, Object> banner = banner(call.store, call.param("banner_id"));
            return banner == null ? Call.fail(200, "活动已结束") : Call.ok("banner", publicView(banner));
        });
        server.register("banner_products", false, call -> {
            Map<String, Object> banner = banner(call.store, call.param("banner_id"));
            if (banner == null) {
                return Call.fail(200, "活动已结束");
            }
            List<Map<String, Object>> products = bannerProducts(call.store, banner);
            return Call.ok("banner", publicView(banner), "productList",
                    views(call, Call.page(products, call.intParam("last_id", 0), call.intParam("count", 20))));
        });
        server.register("get_discount_activity", false, call -> {
            Map<String, Object> activity = discountActivity(call);
            return activity == null ? Call.fail(200, "暂无限时抢购") : Call.ok("discountActivity", activity);
        });
        server.register("get_home_float_layer", false, call -> {
            String client = call.param("client_id", "");
            long now = System.currentTimeMillis();
            for (Map<String, Object> layer : ordered(call.store.all("float_layers"))) {
                @SuppressWarnings("unchecked")
                List<String> shownTo = (List<String>) layer.get("shownTo");
                if (number(layer.get("endTime")) > now && !shownTo.contains(client)) {
                    shownTo.add(client);
                    return Call.ok("homeFloatLayer", publicView(layer));
                }
            }
            return Call.ok();
        });
        server.register("get_idle_goods_list", false, call -> {
            long time = call.param("time", "0").equals("0") ? System.currentTimeMillis() : (long) call.doubleParam("time", 0);
            int offset = call.intParam("last_id", 0);
            List<Map<String, Object>> products = newestFirst(before(onSale(call.store), time));
            List<Map<String, Object>> ads = new ArrayList<>();
            if (offset == 0) {
                ads = adPositions(call.store, call.param("ad_position_code", ""), null);
            }
            return Call.ok("goodList", views(call, Call.page(products, offset, call.intParam("count", 20))),
                    "feedAdList", ads, "happenTime", time);
        });
        server.register("get_idle_hot_goods_list", false, call -> {
            List<Map<String, Object>> products = newestFirst(onSale(call.store));
            Map<String, Object> label = null;
            for (Map<String, Object> record : call.store.all("labels")) {
                if (call.param("label_name", "").equals(record.get("labelName"))) {
                    label = record;
                }
            }
            if (label != null) {
                products = byLabel(call.store, products, label);
            }
            Map<String, Object> options = object(call.param("filter_options"));
            if (options != null) {
                products = filtered(call.store, products, options);
            }
            return Call.ok("goodList", views(call, Call.page(products, call.intParam("last_id", 0), call.intParam("count", 20))),
                    "labelList", labels(call.store, "home"), "curTime", System.currentTimeMillis());
        });
        server.register("get_activity_info", false, call -> {
            Map<String, Object> activity = call.store.get("activities", call.param("id"));
            if (activity == null) {
                return Call.fail(200, "活动不存在或已结束");
            }
            List<Map<String, Object>> floors = new ArrayList<>();
            for (Object floor : (List<?>) activity.get("floorList")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> view = new LinkedHashMap<>((Map<String, Object>) floor);
                List<Map<String, Object>> products = new ArrayList<>();
                for (Object id : (List<?>) view.remove("productIds")) {
                    Map<String, Object> product = call.store.get(PRODUCTS, (String) id);
                    if (onSale(product)) {
                        products.add(product);
                    }
                }
                Object keyword = view.remove("keyword");
                if (keyword != null) {
                    for (Map<String, Object> product : byKeyword(call.store, newestFirst(onSale(call.store)), (String) keyword)) {
                        if (!products.contains(product) && products.size() < 10) {
                            products.add(product);
                        }
                    }
                }
                if (!products.isEmpty()) {
                    view.put("productTemplates", views(call, products));
                }
                floors.add(view);
            }
            return Call.ok("activityName", activity.get("activityName"), "floorList", floors);
        });
        server.register("get_category_info", false, call -> {
            String categoryId = call.param("category_id", "");
            List<Map<String, Object>> ads = adPositions(call.store, "20", categoryId);
            List<Map<String, Object>> brands = new ArrayList<>();
            for (Map<String, Object> brand : call.store.all("brands")) {
                Map<String, Object> category = call.store.get("categories", (String) brand.get("categoryId"));
                if (category != null && (categoryId.equals(category.get("id")) || categoryId.equals(category.get("parentId")))
                        && !containsName(brands, brand.get("name"))) {
                    brands.add(brandView(call.server, brand));
                }
            }
            return Call.ok("adPosition", ads.isEmpty() ? null : ads.get(0), "brandList", brands);
        });
    }

    private static List<Map<String, Object>> banners(Store store) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> banner : ordered(store.all("banners"))) {
            if ("home".equals(banner.get("place"))) {
                out.add(publicView(banner));
            }
        }
        return out;
    }

    private static Map<String, Object> banner(Store store, String bannerId) {
        for (Map<String, Object> banner : store.all("banners")) {
            if (bannerId != null && (bannerId.equals(banner.get("bannerId")) || bannerId.equals(banner.get("id")))) {
                return banner;
            }
        }
        return null;
    }

    /** A type-1 banner's products: those it names, then those its keyword finds, newest first. */
    private static List<Map<String, Object>> bannerProducts(Store store, Map<String, Object> banner) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : (List<?>) banner.get("productIds")) {
            Map<String, Object> product = store.get(PRODUCTS, (String) id);
            if (onSale(product)) {
                out.add(product);
            }
        }
        String keyword = (String) banner.get("keyword");
        if (keyword != null && !keyword.isEmpty()) {
            for (Map<String, Object> product : byKeyword(store, newestFirst(onSale(store)), keyword)) {
                if (!out.contains(product)) {
                    out.add(product);
                }
            }
        }
        return out;
    }

    private static List<Map<String, Object>> labels(Store store, String place) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> label : ordered(store.all("labels"))) {
            if (place.equals(label.get("place"))) {
                out.add(Call.ok("id", label.get("id"), "labelName", label.get("labelName"), "url", label.get("url"),
                        "icon", label.get("icon")));
            }
        }
        return out;
    }

    /** The discount activity now running, with its products (those still on sale). */
    private static Map<String, Object> discountActivity(Call call) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> activity : call.store.all("discount_activities")) {
            long start = number(activity.get("startTime"));
            long end = number(activity.get("endTime"));
            if (start <= now && now < end) {
                Map<String, Object> view = publicView(activity);
                Map<String, Object> stage = Call.ok("id", activity.get("id"), "name", activity.get("activityDesc"),
                        "status", "ongoing", "activityId", activity.get("id"), "startTime", start, "endTime", end,
                        "timeRemain", (int) ((end - now) / 1000));
                List<Map<String, Object>> products = new ArrayList<>();
                for (Object id : (List<?>) activity.get("productIds")) {
                    Map<String, Object> product = call.store.get(PRODUCTS, (String) id);
                    if (onSale(product)) {
                        Map<String, Object> productView = productView(call.store, product, call.userId());
                        double price = ((Number) product.get("price")).doubleValue();
                        double discountPrice = Math.round(price * number(activity.get("percentDiscount"))) / 100.0;
                        productView.put("oriPrice", price);
                        productView.put("price", discountPrice);
                        productView.put("productDiscountInfo", Call.ok("type", "TIME_LIMITED", "discountPrice", discountPrice,
                                "discountStage", stage, "stockCount", product.get("stockCount"), "imageMark", null));
                        products.add(productView);
                    }
                }
                view.put("currStage", stage);
                view.put("products", products);
                return view;
            }
        }
        return null;
    }

    /** The ad positions of these codes ("10,11"), of one category or of none, in order. */
    private static List<Map<String, Object>> adPositions(Store store, String codes, String categoryId) {
        Set<String> wanted = new HashSet<>(Arrays.asList(codes.split(",")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ad : ordered(store.all("ad_positions"))) {
            String code = String.valueOf(AD_CODES.get(ad.get("adPositionCode")));
            Object adCategory = ad.get("categoryId");
            if (wanted.contains(code) && (categoryId == null ? adCategory == null : categoryId.equals(adCategory))) {
                out.add(publicView(ad));
            }
        }
        return out;
    }

    private static final Map<Object, Integer> AD_CODES = new LinkedHashMap<>();

    static {
        AD_CODES.put("HOME_HEADER", 10);
        AD_CODES.put("HOME_GOODS_FEED", 11);
        AD_CODES.put("CATEGORY_SUBLIST_HEADER", 20);
        AD_CODES.put("CATEGORY_LIST_HEADER", 22);
        AD_CODES.put("CATEGORY_TAG_LIST_HEADER", 24);
        AD_CODES.put("DETAIL_CONTENT_CATEGORY", 30);
    }

    // ---- search: product results with filters, hot words, suggestions, filter options ----

    private static void registerSearch(BackendServer server) {
        server.register("search_product", false, call -> searchProducts(call));
        server.register("search_hot", false, call -> Call.ok("searchHotList", hotWords(call.store, "home")));
        server.register("nearby_search_hot", false, call -> Call.ok("searchHotList", hotWords(call.store, "nearby")));
        server.register("suggest", false, call -> Call.ok("suggestList", suggestions(call.store, call.param("key", ""), "home")));
        server.register("suggest_nearby", false, call -> Call.ok("suggestList", suggestions(call.store, call.param("key", ""), "nearby")));
        server.register("filter_options", false, call -> {
            List<Map<String, Object>> products = onSale(call.store);
            String key = call.param("key", "");
            Map<String, Object> category = call.store.get("categories", key);
            Map<String, Object> options = new LinkedHashMap<>();
            if (category != null) {
                options.put("category", category);
                products = filtered(call.store, products, options);
            } else if (!key.isEmpty()) {
                products = byKeyword(call.store, products, key);
            }
            return filterOptions(call, products, options);
        });
    }

    private static Map<String, Object> searchProducts(Call call) {
        String from = call.param("search_from", "HOME_SEARCH");
        boolean nearbyHome = "NEARBY_HOME".equals(from);
        String key = call.param("key", "").trim();
        Map<String, Object> options = object(call.param("filter_options"));
        if (options == null) {
            options = new LinkedHashMap<>();
        }
        Map<String, Object> label = object(call.param("label"));
        long time = call.param("time", "0").equals("0") ? System.currentTimeMillis() : (long) call.doubleParam("time", 0);
        int offset = call.intParam("last_id", 0);
        int sort = call.intParam("sort_type", 0);
        boolean locationMode = call.intParam("district_flag", 1) == 0;

        double[] position = position(options);
        List<Map<String, Object>> products = before(onSale(call.store), time);
        if (!key.isEmpty()) {
            products = byKeyword(call.store, products, key);
            if (offset == 0) {
                countSearch(call.store, key, "NEARBY_SEARCH".equals(from) ? "nearby" : "home");
            }
        }
        if (label != null) {
            Map<String, Object> stored = call.store.get("labels", (String) label.get("id"));
            products = stored != null ? byLabel(call.store, products, stored)
                    : byKeyword(call.store, products, String.valueOf(label.get("labelName")));
        }
        List<Map<String, Object>> beforeFilters = products;
        products = filtered(call.store, products, options);
        if (nearbyHome && locationMode && position != null) {
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> product : products) {
                Double km = distance(product, position);
                if (km != null && km <= NEARBY_KM) {
                    near.add(product);
                }
            }
            products = near;
        }
        boolean nearestFirst = position != null && (sort == 1 || (sort == 0 && nearbyHome && locationMode));
        products = sorted(products, nearestFirst ? 1 : sort, position, key);

        List<Map<String, Object>> page = Call.page(products, offset, call.intParam("count", 20));
        List<Map<String, Object>> productViews = new ArrayList<>();
        for (Map<String, Object> product : page) {
            Map<String, Object> view = productView(call.store, product, call.userId());
            Double km = position == null ? null : distance(product, position);
            if (km != null) {
                view.put("distanceTag", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
            }
            productViews.add(view);
        }
        Map<String, Object> answer = Call.ok("productList", productViews, "time", time,
                "bIsNoData", products.isEmpty(), "bAllDistanceNodata", products.isEmpty(),
                "allDistanceNodataDes", "附近" + (int) NEARBY_KM + "公里内暂时没有宝贝，换个城市看看吧",
                "cityResultNoDataDes", placeName(options) + "暂时没有宝贝，去别处看看吧");
        if (offset == 0) {
            answer.put("filterOptions", filterOptions(call, beforeFilters, options));
            answer.put("adPositions", adPositions(call.store, call.param("ad_position_code", ""), null));
            answer.put("baseOptions", new ArrayList<>());
            answer.put("recommandKeyword", related(call.store, key));
            if (nearbyHome) {
                answer.put("labels", labels(call.store, "nearby"));
            }
        }
        return answer;
    }

    /** The filters offered for these products: their categories and the brands of the chosen one. */
    private static Map<String, Object> filterOptions(Call call, List<Map<String, Object>> products, Map<String, Object> options) {
        List<Map<String, Object>> categories = new ArrayList<>();
        Set<Object> categoryIds = new HashSet<>();
        for (Map<String, Object> product : products) {
            Map<?, ?> category = (Map<?, ?>) product.get("category");
            if (category != null && categoryIds.add(category.get("id"))) {
                categories.add(Call.ok("id", category.get("id"), "name", category.get("name"),
                        "parentId", category.get("parentId"), "level", category.get("level")));
            }
        }
        Map<?, ?> chosen = (Map<?, ?>) options.get("category");
        Object chosenId = chosen == null ? null : chosen.get("id");
        List<Map<String, Object>> brands = new ArrayList<>();
        for (Map<String, Object> brand : call.store.all("brands")) {
            Map<String, Object> category = call.store.get("categories", (String) brand.get("categoryId"));
            boolean wanted = chosenId == null ? categoryIds.contains(brand.get("categoryId"))
                    : category != null && (chosenId.equals(category.get("id")) || chosenId.equals(category.get("parentId")));
            if (wanted && !containsName(brands, brand.get("name"))) {
                brands.add(brandView(call.server, brand));
            }
        }
        return Call.ok("categorys", categories, "brands", brands, "gender", false, "genders", new ArrayList<>(),
                "showShopType", false, "distance", 0, "distances", new ArrayList<>(),
                "priceFilterTag", Arrays.asList("100", "500", "1000", "5000"), "priceCustomFilterTag", "自定义价格");
    }

    private static List<String> hotWords(Store store, String place) {
        Map<String, Double> weights = new LinkedHashMap<>();
        for (Map<String, Object> word : store.all("hot_words")) {
            if (place.equals(word.get("place"))) {
                weights.merge((String) word.get("word"), (double) number(word.get("weight")), Double::sum);
            }
        }
        for (Map<String, Object> search : store.all("searches")) {
            if (place.equals(search.get("place"))) {
                weights.merge((String) search.get("word"), (double) number(search.get("count")), Double::sum);
            }
        }
        List<String> words = new ArrayList<>(weights.keySet());
        words.sort((a, b) -> Double.compare(weights.get(b), weights.get(a)));
        return new ArrayList<>(words.subList(0, Math.min(10, words.size())));
    }

    private static void countSearch(Store store, String word, String place) {
        for (Map<String, Object> search : store.all("searches")) {
            if (word.equals(search.get("word")) && place.equals(search.get("place"))) {
                search.put("count", number(search.get("count")) + 1);
                return;
            }
        }
        store.insert("searches", Call.ok("word", word, "place", place, "count", 1));
    }

    /** Words that contain the typed text (those that start with it first): hot words, titles, categories, brands. */
    private static List<String> suggestions(Store store, String key, String place) {
        String typed = key.trim().toLowerCase(Locale.ROOT);
        Set<String> candidates = new LinkedHashSet<>(hotWords(store, place));
        for (Map<String, Object> product : newestFirst(onSale(store))) {
            candidates.add(String.valueOf(product.get("title")));
        }
        for (Map<String, Object> category : store.all("categories")) {
            candidates.add((String) category.get("name"));
        }
        for (Map<String, Object> brand : store.all("brands")) {
            candidates.add((String) brand.get("name"));
        }
        List<String> starting = new ArrayList<>();
        List<String> containing = new ArrayList<>();
        for (String word : candidates) {
            String lower = word.toLowerCase(Locale.ROOT);
            if (typed.isEmpty() || lower.equals(typed)) {
                continue;
            }
            if (lower.startsWith(typed)) {
                starting.add(word);
            } else if (lower.contains(typed)) {
                containing.add(word);
            }
        }
        starting.addAll(containing);
        return new ArrayList<>(starting.subList(0, Math.min(10, starting.size())));
    }

    /** Hot words that share the searched word without being it. */
    private static List<String> related(Store store, String key) {
        List<String> out = new ArrayList<>();
        if (key.isEmpty()) {
            return out;
        }
        for (String word : hotWords(store, "home")) {
            if (!word.equals(key) && (word.contains(key) || key.contains(word))) {
                out.add(word);
            }
        }
        return out;
    }

    // ---- nearby: the cities of the city picker ----

    private static void registerNearby(BackendServer server) {
        server.register("get_nearby_city", false, call -> {
            List<Map<String, Object>> cities = new ArrayList<>();
            for (Map<String, Object> area : call.store.all("areas")) {
                if (number(area.get("level")) == 1) {
                    cities.add(Call.ok("id", area.get("id"), "displayName", area.get("name"), "searchName", area.get("name"),
                            "letter", cityLetter(call.store, (String) area.get("name")),
                            "latitude", area.get("latitude"), "longitude", area.get("longitude")));
                }
            }
            cities.sort(Comparator.comparing((Map<String, Object> city) -> (String) city.get("letter"))
                    .thenComparing(city -> (String) city.get("displayName")));
            return Call.ok("cityList", cities);
        });
    }

    private static String cityLetter(Store store, String name) {
        for (Map<String, Object> record : store.all("city_letters")) {
            if (record.get("name").equals(name)) {
                return (String) record.get("letter");
            }
        }
        return "#";
    }

    // ---- products: filters, order, views ----

    /** The records of the products on sale. */
    static List<Map<String, Object>> onSale(Store store) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : store.all(PRODUCTS)) {
            if (onSale(product)) {
                out.add(product);
            }
        }
        return out;
    }

    private static boolean onSale(Map<String, Object> product) {
        return product != null && "ON_SELL".equals(product.get("productState"));
    }

    private static long created(Map<String, Object> product) {
        Object refreshed = product.get("refreshedAt");
        return number(refreshed != null ? refreshed : product.get("createdAt"));
    }

    private static List<Map<String, Object>> before(List<Map<String, Object>> products, long time) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : products) {
            if (created(product) <= time) {
                out.add(product);
            }
        }
        return out;
    }

    private static final Comparator<Map<String, Object>> NEWEST = (a, b) -> {
        int byTime = Long.compare(created(b), created(a));
        return byTime != 0 ? byTime : Long.compare(number(b.get("id")), number(a.get("id")));
    };

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> products) {
        List<Map<String, Object>> out = new ArrayList<>(products);
        out.sort(NEWEST);
        return out;
    }

    /** Products whose title, desc, category or brand hold every word of the keyword. */
    static List<Map<String, Object>> byKeyword(Store store, List<Map<String, Object>> products, String keyword) {
        List<String> words = new ArrayList<>();
        for (String word : keyword.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : products) {
            String text = searchText(product);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                out.add(product);
            }
        }
        return out;
    }

    private static String searchText(Map<String, Object> product) {
        StringBuilder text = new StringBuilder();
        text.append(product.get("title")).append(' ').append(product.get("desc"));
        for (String part : new String[]{"category", "brand"}) {
            Object value = product.get(part);
            if (value instanceof Map) {
                text.append(' ').append(((Map<?, ?>) value).get("name"));
            }
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static List<Map<String, Object>> byLabel(Store store, List<Map<String, Object>> products, Map<String, Object> label) {
        List<Map<String, Object>> out = products;
        if (label.get("keyword") != null) {
            out = byKeyword(store, out, (String) label.get("keyword"));
        }
        if (label.get("categoryId") != null) {
            out = filtered(store, out, Call.ok("category", Call.ok("id", label.get("categoryId"))));
        }
        return out;
    }

    /** The products that pass the app's FilterOptions (a JSON map). */
    static List<Map<String, Object>> filtered(Store store, List<Map<String, Object>> products, Map<String, Object> options) {
        String place = placeName(options);
        Map<?, ?> category = (Map<?, ?>) options.get("category");
        Object categoryId = category == null ? null : category.get("id");
        Set<String> brands = new HashSet<>();
        if (options.get("brands") instanceof List) {
            for (Object brand : (List<?>) options.get("brands")) {
                Map<?, ?> map = (Map<?, ?>) brand;
                if (map.get("id") != null && !"0".equals(map.get("id"))) {
                    brands.add(String.valueOf(map.get("name")));
                }
            }
        }
        double min = number(options.get("minPrice"));
        double max = number(options.get("maxPrice"));
        long usage = number(options.get("usageType"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : products) {
            if (!place.isEmpty() && !inPlace(product, place)) {
                continue;
            }
            if (categoryId != null && !inCategory(product, categoryId)) {
                continue;
            }
            Object brand = product.get("brand");
            if (!brands.isEmpty() && !(brand instanceof Map && brands.contains(String.valueOf(((Map<?, ?>) brand).get("name"))))) {
                continue;
            }
            double price = ((Number) product.get("price")).doubleValue();
            if (price < min || (max > 0 && price > max)) {
                continue;
            }
            if (usage != 0 && usage != number(product.get("type"))) {
                continue;
            }
            out.add(product);
        }
        return out;
    }

    /** The district, city or province that the filter names ("" for anywhere). */
    private static String placeName(Map<String, Object> options) {
        Map<?, ?> district = (Map<?, ?>) options.get("district");
        if (district != null && district.get("name") != null) {
            return String.valueOf(district.get("name"));
        }
        return "";
    }

    private static boolean inPlace(Map<String, Object> product, String place) {
        for (String part : new String[]{"district", "city", "province"}) {
            Object area = product.get(part);
            if (area instanceof Map && place.equals(((Map<?, ?>) area).get("name"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inCategory(Map<String, Object> product, Object categoryId) {
        Object category = product.get("category");
        return category instanceof Map && (categoryId.equals(((Map<?, ?>) category).get("id"))
                || categoryId.equals(((Map<?, ?>) category).get("parentId")));
    }

    /** The position the filter gives: its location, else its district's coordinates. */
    private static double[] position(Map<String, Object> options) {
        for (String part : new String[]{"location", "district"}) {
            Object value = options.get(part);
            if (value instanceof Map) {
                double lat = number(((Map<?, ?>) value).get("latitude"), 0);
                double lng = number(((Map<?, ?>) value).get("longitude"), 0);
                if (lat != 0 || lng != 0) {
                    return new double[]{lat, lng};
                }
            }
        }
        return null;
    }

    /** Kilometres from the position to the product, or null when the product has no place. */
    private static Double distance(Map<String, Object> product, double[] position) {
        double lat = number(product.get("latitude"), 0);
        double lng = number(product.get("longitude"), 0);
        if (lat == 0 && lng == 0) {
            return null;
        }
        return NearbyCommands.distance(new double[]{lat, lng}, position);
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> products, int sort, double[] position, String key) {
        List<Map<String, Object>> out = newestFirst(products);
        Comparator<Map<String, Object>> byPrice = Comparator.comparingDouble(p -> ((Number) p.get("price")).doubleValue());
        switch (sort) {
            case 1:
                if (position != null) {
                    out.sort(Comparator.comparingDouble(p -> {
                        Double km = distance(p, position);
                        return km == null ? Double.MAX_VALUE : km;
                    }));
                }
                break;
            case 2:
                out.sort(byPrice);
                break;
            case 3:
                out.sort(byPrice.reversed());
                break;
            case 0:
                if (!key.isEmpty()) {
                    String lower = key.toLowerCase(Locale.ROOT);
                    out.sort(Comparator.comparing(p -> !String.valueOf(p.get("title")).toLowerCase(Locale.ROOT).contains(lower)));
                }
                break;
            default:
                break;
        }
        return out;
    }

    /** The product as the app reads it (the products' own view: seller, favourites, comments). */
    static Map<String, Object> productView(Store store, Map<String, Object> record, String viewerId) {
        return ProductCommands.view(store, record, viewerId);
    }

    private static List<Map<String, Object>> views(Call call, List<Map<String, Object>> records) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : records) {
            out.add(productView(call.store, record, call.userId()));
        }
        return out;
    }

    private static Map<String, Object> brandView(BackendServer server, Map<String, Object> brand) {
        return Call.ok("id", brand.get("id"), "name", brand.get("name"),
                "icon", Records.image(image(server, "brand" + brand.get("id"), 0x607d8b)));
    }

    private static boolean containsName(List<Map<String, Object>> records, Object name) {
        for (Map<String, Object> record : records) {
            if (record.get("name").equals(name)) {
                return true;
            }
        }
        return false;
    }

    // ---- records: order, server-only fields, JSON ----

    private static final Set<String> SERVER_ONLY = new HashSet<>(Arrays.asList("place", "keyword", "productIds",
            "order", "shownTo", "startTime", "endTime", "categoryId"));

    /** The record without the fields only the server reads. */
    private static Map<String, Object> publicView(Map<String, Object> record) {
        Map<String, Object> view = new LinkedHashMap<>(record);
        view.keySet().removeAll(SERVER_ONLY);
        return view;
    }

    /** The records by their "order". */
    private static List<Map<String, Object>> ordered(List<Map<String, Object>> records) {
        List<Map<String, Object>> out = new ArrayList<>(records);
        out.sort(Comparator.comparingLong(record -> number(record.get("order"))));
        return out;
    }

    private static List<Map<String, Object>> publicViews(List<Map<String, Object>> records) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> record : records) {
            views.add(publicView(record));
        }
        return views;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long number(Object value) {
        return (long) number(value, 0);
    }

    static double number(Object value, double otherwise) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- reference content: a few banners, floors, labels, activities, hot words ----

    private static void seed(BackendServer server) {
        Store store = server.store;
        String[][] letters = {{"北京", "B"}, {"上海", "S"}, {"广州", "G"}, {"深圳", "S"}, {"杭州", "H"}};
        for (String[] letter : letters) {
            store.insert("city_letters", Call.ok("name", letter[0], "letter", letter[1]));
        }
        // The category tab shows every sub category with its icon: the reference categories get
        // one picture each (normal and chosen).
        int shade = 0;
        for (Map<String, Object> category : store.all("categories")) {
            int rgb = 0x5c6bc0 + 0x0b1306 * (shade++ % 8);
            category.putIfAbsent("normalIcon", Records.image(image(server, "category" + category.get("id"), rgb)));
            category.putIfAbsent("selectIcon", category.get("normalIcon"));
        }
        Map<String, Object> phones = categoryNamed(store, "手机");
        Map<String, Object> computers = categoryNamed(store, "电脑办公");
        Map<String, Object> home = categoryNamed(store, "家居生活");

        Map<String, Object> activity = store.insert("activities", Call.ok("activityName", "数码焕新季", "floorList", Arrays.asList(
                Call.ok("id", "f1", "title", "焕新好物", "titleVisible", true, "titleUrl", null, "targetUri", null,
                        "imageTemplates", Arrays.asList(Call.ok("id", "2", "templatePosition", "1", "items", Arrays.asList(
                                item(server, "手机", categoryUri(phones), 0x3f51b5),
                                item(server, "电脑办公", categoryUri(computers), 0x009688)))),
                        "productIds", new ArrayList<>()),
                Call.ok("id", "f2", "title", "精选手机", "titleVisible", true, "titleUrl", null, "targetUri", null,
                        "productIds", new ArrayList<>(), "keyword", "手机"))));
        String activityUri = "ymctoc://native_activity?id=" + activity.get("id") + "&name=" + "数码焕新季";

        store.insert("banners", banner(server, "b1", "手机专场", 1, null, "手机", 1, 0xe53935));
        store.insert("banners", banner(server, "b2", "数码焕新季", 4, activityUri, null, 2, 0x1e88e5));
        server.store.files.put("guide.html", ("<html><head><meta charset=\"utf-8\"><title>交易指南</title></head>"
                + "<body><h1>交易指南</h1><p>当面验货，确认无误再付款。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        store.insert("banners", banner(server, "b3", "交易指南", 2, server.fileUrl("guide.html"), null, 3, 0x43a047));

        store.insert("home_floors", Call.ok("order", 1, "desc", 0, "targetUri", categoryUri(phones), "titleVisable", true,
                "titleUrl", Records.image(image(server, "floor_title_1", 0xff7043)), "templates", Arrays.asList(
                        Call.ok("id", "2", "templatePosition", "1", "items", Arrays.asList(
                                item(server, "手机", categoryUri(phones), 0xef5350),
                                item(server, "电脑办公", categoryUri(computers), 0x5c6bc0))))));
        store.insert("home_floors", Call.ok("order", 2, "desc", 0, "targetUri", activityUri, "titleVisable", false,
                "templates", Arrays.asList(Call.ok("id", "1", "templatePosition", "1", "items", Arrays.asList(
                        item(server, "数码焕新季", activityUri, 0x26a69a))))));

        Map<String, Object> tag = store.insert("labels", Call.ok("place", "home", "order", 3, "labelName", "学生党",
                "keyword", "学生", "icon", Records.image(image(server, "label_student", 0xab47bc))));
        tag.put("url", "ymctoc://tag_list?id=" + tag.get("id") + "&name=学生党");
        store.insert("labels", Call.ok("place", "home", "order", 1, "labelName", "手机", "url", categoryUri(phones),
                "icon", Records.image(image(server, "label_phones", 0xef5350))));
        store.insert("labels", Call.ok("place", "home", "order", 2, "labelName", "电脑办公", "url", categoryUri(computers),
                "icon", Records.image(image(server, "label_computers", 0x5c6bc0))));
        store.insert("labels", Call.ok("place", "home", "order", 4, "labelName", "家居生活", "url", categoryUri(home),
                "icon", Records.image(image(server, "label_home", 0x8d6e63))));
        Map<String, Object> nearbyTag = store.insert("labels", Call.ok("place", "nearby", "order", 1, "labelName", "同城数码",
                "categoryId", phones == null ? null : phones.get("parentId")));
        nearbyTag.put("url", "");
        store.insert("labels", Call.ok("place", "nearby", "order", 2, "labelName", "家具", "keyword", "家具", "url", ""));

        long now = System.currentTimeMillis();
        store.insert("float_layers", Call.ok("order", 1, "title", "数码焕新季", "targetUri", activityUri, "timeout", 5,
                "image", Records.image(image(server, "float_layer", 0xfdd835)), "endTime", now + 365L * 24 * 3600 * 1000,
                "shownTo", new ArrayList<String>()));
        store.insert("discount_activities", Call.ok("activityDesc", "限时抢购", "percentDiscount", 80, "enrollable", false,
                "descMarkStr", "8折", "ruleUrl", "", "stageImage", Records.image(image(server, "discount_stage", 0xff8a65)),
                "startTime", now - 3600 * 1000L, "endTime", now + 24 * 3600 * 1000L, "productIds", new ArrayList<String>()));
        store.insert("ad_positions", Call.ok("adPositionCode", "CATEGORY_LIST_HEADER", "order", 1,
                "image", Records.image(image(server, "ad_category_list", 0x90a4ae)), "uri", activityUri));
        if (phones != null) {
            store.insert("ad_positions", Call.ok("adPositionCode", "CATEGORY_SUBLIST_HEADER", "order", 1,
                    "categoryId", phones.get("parentId"), "uri", categoryUri(phones),
                    "image", Records.image(image(server, "ad_phones", 0xef9a9a))));
        }

        String[][] words = {{"手机", "home", "9"}, {"笔记本", "home", "8"}, {"相机", "home", "7"}, {"自行车", "home", "6"},
                {"书桌", "home", "5"}, {"家具", "nearby", "9"}, {"自行车", "nearby", "8"}, {"手机", "nearby", "7"}};
        for (String[] word : words) {
            store.insert("hot_words", Call.ok("word", word[0], "place", word[1], "weight", Integer.parseInt(word[2])));
        }
    }

    private static Map<String, Object> categoryNamed(Store store, String name) {
        for (Map<String, Object> category : store.all("categories")) {
            if (name.equals(category.get("name"))) {
                return category;
            }
        }
        return null;
    }

    /** The link that opens a category's results (UiNavigation, host "category"). */
    private static String categoryUri(Map<String, Object> category) {
        if (category == null) {
            return "";
        }
        Object parent = category.get("parentId") == null ? category.get("id") : category.get("parentId");
        return "ymctoc://category?id=" + category.get("id") + "&name=" + category.get("name") + "&level="
                + category.get("level") + "&parent_id=" + parent;
    }

    private static Map<String, Object> item(BackendServer server, String content, String targetUrl, int rgb) {
        return Call.ok("content", content, "targetUrl", targetUrl,
                "baseImage", Records.image(image(server, "item_" + Integer.toHexString(rgb), rgb)));
    }

    private static Map<String, Object> banner(BackendServer server, String bannerId, String name, int type, String h5Url,
            String keyword, int order, int rgb) {
        Map<String, Object> image = Records.image(image(server, "banner_" + bannerId, rgb));
        return Call.ok("bannerId", bannerId, "bannerName", name, "bannerType", type, "h5Url", h5Url, "content", name,
                "bannerImages", image, "newBannerImages", image, "place", "home", "keyword", keyword,
                "productIds", new ArrayList<String>(), "order", order);
    }

    /** The url of a one-colour picture that the server keeps under this key. */
    static String image(BackendServer server, String key, int rgb) {
        if (!server.store.files.containsKey(key)) {
            server.store.files.put(key, png(rgb));
        }
        return server.fileUrl(key);
    }

    /** A 16x8 PNG in one colour. */
    private static byte[] png(int rgb) {
        int width = 16;
        int height = 8;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
                out.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0};
            chunk(png, "IHDR", header);
            chunk(png, "IDAT", deflated.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(intBytes(data.length));
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
