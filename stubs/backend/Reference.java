package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reference data that the server holds and every area of the app reads: the areas (provinces,
 * their cities, their districts, with coordinates) and the category tree (with brands), and the
 * commands that serve them.
 */
final class Reference {
    /** province, then city:lat:lng, then its districts. */
    private static final String[][] AREAS = {
            {"北京", "北京:39.9042:116.4074", "东城区", "西城区", "朝阳区", "海淀区"},
            {"上海", "上海:31.2304:121.4737", "黄浦区", "徐汇区", "浦东新区"},
            {"广东", "广州:23.1291:113.2644", "天河区", "越秀区", "海珠区"},
            {"广东", "深圳:22.5431:114.0579", "福田区", "南山区", "宝安区"},
            {"浙江", "杭州:30.2741:120.1551", "西湖区", "上城区", "滨江区"},
    };
    /** top category, then its sub categories; brands after "|". */
    private static final String[][] CATEGORIES = {
            {"手机数码", "手机|禾木,青川,远山", "平板|禾木,青川", "相机|远山,北辰"},
            {"电脑办公", "笔记本|青川,北辰", "台式机|北辰", "显示器|远山"},
            {"服饰鞋包", "女装", "男装", "箱包"},
            {"家居生活", "家具", "厨具", "家电|禾木,远山"},
    };

    private Reference() {
    }

    static void register(BackendServer server) {
        seed(server.store);
        server.register("get_area_info", false, call -> Call.ok("areaList", provinces(call.store, true)));
        server.register("get_province", false, call -> Call.ok("areaList", provinces(call.store, false)));
        server.register("get_province_for_address", false, call -> Call.ok("areaList", provinces(call.store, false)));
        server.register("get_city", false, call -> Call.ok("areaList", children(call.store, 1, "name", call.param("province_name"))));
        server.register("get_city_for_address", false, call -> Call.ok("areaList", children(call.store, 1, "id", call.param("province_id"))));
        server.register("get_district", false, call -> Call.ok("areaList", children(call.store, 2, "name", call.param("city_name"))));
        server.register("get_district_for_address", false, call -> Call.ok("areaList", children(call.store, 2, "id", call.param("city_id"))));
        server.register("get_city_name", false, call -> {
            Map<String, Object> city = nearestCity(call.store, call.doubleParam("latitude", 0), call.doubleParam("longitude", 0));
            return city == null ? Call.fail(200, "no city here") : Call.ok("cityName", city.get("name"));
        });
        server.register("all_category", false, call -> {
            List<Map<String, Object>> tops = categories(call.store, null);
            if (call.intParam("type", 0) == 0) {
                // The category tab and the results' drop-down (type 0) begin each list of sub
                // categories with the parent itself, "全部<parent>" (its own id as parentId).
                for (Map<String, Object> top : tops) {
                    Map<String, Object> all = new LinkedHashMap<>(top);
                    all.remove("subCategory");
                    all.put("name", "全部" + top.get("name"));
                    all.put("parentId", top.get("id"));
                    all.put("parentName", top.get("name"));
                    ((List<Map<String, Object>>) top.get("subCategory")).add(0, all);
                }
            }
            return Call.ok("categoryList", tops);
        });
        server.register("get_user_category", true, call -> {
            List<Map<String, Object>> used = new ArrayList<>();
            for (Map<String, Object> product : call.store.all("products")) {
                Object category = product.get("category");
                if (call.userId().equals(product.get("sellerId")) && category instanceof Map && !used.contains(category)) {
                    used.add(copy(call.store, (Map<String, Object>) category, false));
                }
            }
            return Call.ok("categoryList", used);
        });
        server.register("get_category_by_title", false, call -> {
            String title = call.param("productTitle", "");
            for (Map<String, Object> category : call.store.all("categories")) {
                if ((int) category.get("level") == 2 && title.contains((String) category.get("name"))) {
                    return Call.ok("category", copy(call.store, category, false), "currentSoldPrice", soldPrice(call.store, category));
                }
            }
            return Call.ok();
        });
    }

    private static void seed(Store store) {
        for (String[] row : AREAS) {
            Map<String, Object> province = find(store, "areas", 0, null, row[0]);
            if (province == null) {
                province = store.insert("areas", area(row[0], 0, null, 0, 0));
            }
            String[] city = row[1].split(":");
            Map<String, Object> cityArea = store.insert("areas", area(city[0], 1, province,
                    Double.parseDouble(city[1]), Double.parseDouble(city[2])));
            for (int i = 2; i < row.length; i++) {
                store.insert("areas", area(row[i], 2, cityArea, (double) cityArea.get("latitude") + 0.01 * (i - 3),
                        (double) cityArea.get("longitude") + 0.01 * (i - 3)));
            }
        }
        for (String[] row : CATEGORIES) {
            Map<String, Object> top = store.insert("categories", category(row[0], 1, null));
            for (int i = 1; i < row.length; i++) {
                String[] named = row[i].split("\\|");
                Map<String, Object> sub = store.insert("categories", category(named[0], 2, top));
                sub.put("hasBrand", named.length > 1);
                if (named.length > 1) {
                    for (String brand : named[1].split(",")) {
                        store.insert("brands", Call.ok("name", brand, "categoryId", sub.get("id")));
                    }
                }
            }
        }
    }

    private static Map<String, Object> area(String name, int level, Map<String, Object> parent, double lat, double lng) {
        Map<String, Object> area = Call.ok("name", name, "displayName", name, "level", level, "latitude", lat, "longitude", lng);
        if (parent != null) {
            area.put("parentId", parent.get("id"));
            area.put("parentName", parent.get("name"));
        }
        return area;
    }

    private static Map<String, Object> category(String name, int level, Map<String, Object> parent) {
        Map<String, Object> category = Call.ok("name", name, "displayName", name, "level", level, "type", "CATEGORY",
                "supportCheckService", level == 2 && parent != null && "手机数码".equals(parent.get("name")));
        if (parent != null) {
            category.put("parentId", parent.get("id"));
            category.put("parentName", parent.get("name"));
        }
        return category;
    }

    static Map<String, Object> find(Store store, String table, int level, Object parentId, String name) {
        for (Map<String, Object> record : store.all(table)) {
            if ((int) record.get("level") == level && name.equals(record.get("name"))
                    && (parentId == null || parentId.equals(record.get("parentId")))) {
                return record;
            }
        }
        return null;
    }

    /** The provinces, with their cities and (deep) districts as subAreaList. */
    private static List<Map<String, Object>> provinces(Store store, boolean deep) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> province : store.all("areas")) {
            if ((int) province.get("level") == 0) {
                Map<String, Object> view = new LinkedHashMap<>(province);
                if (deep) {
                    List<Map<String, Object>> cities = children(store, 1, "id", (String) province.get("id"));
                    for (Map<String, Object> city : cities) {
                        city.put("subAreaList", children(store, 2, "id", (String) city.get("id")));
                    }
                    view.put("subAreaList", cities);
                }
                out.add(view);
            }
        }
        return out;
    }

    /** The areas of a level whose parent has this id or name. */
    private static List<Map<String, Object>> children(Store store, int level, String key, String parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> area : store.all("areas")) {
            if ((int) area.get("level") == level && parent != null
                    && parent.equals(area.get(key.equals("id") ? "parentId" : "parentName"))) {
                out.add(new LinkedHashMap<>(area));
            }
        }
        return out;
    }

    static Map<String, Object> nearestCity(Store store, double lat, double lng) {
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> area : store.all("areas")) {
            double d = Math.pow((double) area.get("latitude") - lat, 2) + Math.pow((double) area.get("longitude") - lng, 2);
            if ((int) area.get("level") == 1 && d < bestDistance) {
                best = area;
                bestDistance = d;
            }
        }
        return bestDistance < 4 ? best : null;
    }

    /** The top categories with their sub categories (and theirs, where a sub category has any). */
    static List<Map<String, Object>> categories(Store store, Object parentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> category : store.all("categories")) {
            if (parentId == null ? (int) category.get("level") == 1 : parentId.equals(category.get("parentId"))) {
                out.add(copy(store, category, true));
            }
        }
        return out;
    }

    private static Map<String, Object> copy(Store store, Map<String, Object> category, boolean withChildren) {
        Map<String, Object> view = new LinkedHashMap<>(category);
        if (withChildren) {
            List<Map<String, Object>> children = categories(store, category.get("id"));
            if ((int) category.get("level") == 1 || !children.isEmpty()) {
                view.put("subCategory", children);
            }
        }
        return view;
    }

    static String soldPrice(Store store, Map<String, Object> category) {
        double sum = 0;
        int count = 0;
        for (Map<String, Object> product : store.all("products")) {
            Object productCategory = product.get("category");
            if (productCategory instanceof Map && category.get("id").equals(((Map<?, ?>) productCategory).get("id"))
                    && product.get("price") instanceof Number) {
                sum += ((Number) product.get("price")).doubleValue();
                count++;
            }
        }
        return count == 0 ? "" : String.format("%.0f", sum / count);
    }
}
