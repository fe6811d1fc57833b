package backend;


import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The nearby map: markers that group the products on sale of the shared "products" table (those
 * with a place: latitude, longitude, city) and the products of one marker.
 * <p>
 * A marker is a group of products at a level: 1 their city, 2 their district, 3 their place (the
 * position rounded to {@link #PLACE_GRID} degrees, about 100 m). Its poi (id, title, centre of its
 * products) names the group: "city:&lt;area id&gt;", "district:&lt;area id&gt;" or
 * "place:&lt;lat&gt;,&lt;lng&gt;", so that get_products_by_marker finds the same products again.
 * Markers come nearest to the sent position first; the {@link #PICTURES} nearest show their newest
 * product's picture, the others a plain mark. The answer's queryType is the level (3: a marker
 * holds the products of one place, which a tap opens).
 * <ul>
 * <li>get_markers_by_level: the products of the city named (anywhere when none), grouped at the
 * level asked, published before the time sent;</li>
 * <li>get_markers_by_distance: the products within distance km of the location, by place;</li>
 * <li>get_markers_by_gesture_two: the products inside the visible rectangle, grouped at the level
 * of the zoom (up to 8 city, up to 10 district, above that place);</li>
 * <li>get_products_by_marker: a page (last_id offset, count) of the poi's products, newest first.</li>
 * </ul>
 */
final class NearbyCommands {
    static final double PLACE_GRID = 0.001;
    static final int PICTURES = 10;

    private NearbyCommands() {
    }

    static void register(BackendServer server) {
        server.register("get_markers_by_level", false, call -> {
            int level = Math.max(1, Math.min(3, call.intParam("level", 3)));
            List<Map<String, Object>> products = inCity(placed(call), call.param("city_name", ""));
            return markers(call, products, level, position(HomeCommands.object(call.param("location"))));
        });
        server.register("get_markers_by_distance", false, call -> {
            double[] position = position(HomeCommands.object(call.param("location")));
            if (position == null) {
                return Call.fail(200, "定位失败，请稍后再试");
            }
            double km = call.doubleParam("distance", 1);
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> product : placed(call)) {
                if (distance(latLng(product), position) <= km) {
                    near.add(product);
                }
            }
            return markers(call, near, 3, position);
        });
        server.register("get_markers_by_gesture_two", false, call -> {
            double south = call.doubleParam("down_left_latitude", 0);
            double west = call.doubleParam("down_left_longitude", 0);
            double north = call.doubleParam("up_right_latitude", 0);
            double east = call.doubleParam("up_right_longitude", 0);
            List<Map<String, Object>> inView = new ArrayList<>();
            for (Map<String, Object> product : placed(call)) {
                double[] at = latLng(product);
                if (at[0] >= Math.min(south, north) && at[0] <= Math.max(south, north)
                        && at[1] >= Math.min(west, east) && at[1] <= Math.max(west, east)) {
                    inView.add(product);
                }
            }
            double zoom = call.doubleParam("zoom", 14);
            int level = zoom <= 8 ? 1 : zoom <= 10 ? 2 : 3;
            double[] position = {call.doubleParam("latitude", 0), call.doubleParam("longitude", 0)};
            return markers(call, inView, level, position[0] == 0 && position[1] == 0 ? null : position);
        });
        server.register("get_products_by_marker", false, call -> {
            Map<String, Object> poi = HomeCommands.object(call.param("poi"));
            String poiId = poi == null ? "" : String.valueOf(poi.get("id"));
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> product : placed(call)) {
                if (poiId.equals(groupId(product, levelOf(poiId)))) {
                    products.add(product);
                }
            }
            List<Map<String, Object>> page = Call.page(HomeCommands.newestFirst(products),
                    call.intParam("last_id", 0), call.intParam("count", 20));
            return Call.ok("goodsList", ProductCommands.views(call.store, page, call.userId()),
                    "hasNextPage", call.intParam("last_id", 0) + page.size() < products.size());
        });
    }

    /** The markers of these products at the level, nearest to the position (when known) first. */
    private static Map<String, Object> markers(Call call, List<Map<String, Object>> products, int level, double[] position) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> product : HomeCommands.newestFirst(products)) {
            groups.computeIfAbsent(groupId(product, level), id -> new ArrayList<>()).add(product);
        }
        List<Map<String, Object>> markers = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> group : groups.entrySet()) {
            markers.add(marker(group.getKey(), group.getValue(), level));
        }
        if (position != null) {
            markers.sort(Comparator.comparingDouble(marker -> distance(centre(marker), position)));
        }
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).put("isShowPicture", i < PICTURES);
        }
        return Call.ok("queryType", level, "markerList", markers);
    }

    /** A marker for the group (its products newest first). */
    private static Map<String, Object> marker(String id, List<Map<String, Object>> products, int level) {
        double lat = 0;
        double lng = 0;
        for (Map<String, Object> product : products) {
            lat += latLng(product)[0] / products.size();
            lng += latLng(product)[1] / products.size();
        }
        Map<String, Object> newest = products.get(0);
        Map<String, Object> poi = Call.ok("id", id, "title", title(newest, level), "latitude", lat, "longitude", lng);
        return Call.ok("id", id, "productId", newest.get("id"), "image", newest.get("mainImage"),
                "location", Call.ok("latitude", lat, "longitude", lng), "poi", poi,
                "productCount", products.size());
    }

    private static String title(Map<String, Object> product, int level) {
        String city = areaName(product, "city");
        if (level == 1) {
            return city;
        }
        String district = areaName(product, "district");
        return level == 2 || product.get("location") == null ? city + " " + district : String.valueOf(product.get("location"));
    }

    /** The id of the product's group at the level. */
    private static String groupId(Map<String, Object> product, int level) {
        if (level == 1 || level == 2) {
            Object area = product.get(level == 1 ? "city" : "district");
            return (level == 1 ? "city:" : "district:") + (area instanceof Map ? ((Map<?, ?>) area).get("id") : "");
        }
        double[] at = latLng(product);
        return String.format(Locale.ROOT, "place:%.3f,%.3f",
                Math.round(at[0] / PLACE_GRID) * PLACE_GRID, Math.round(at[1] / PLACE_GRID) * PLACE_GRID);
    }

    private static int levelOf(String poiId) {
        return poiId.startsWith("city:") ? 1 : poiId.startsWith("district:") ? 2 : 3;
    }

    /** The products on sale that have a place, published before the time sent (if any). */
    private static List<Map<String, Object>> placed(Call call) {
        long time = (long) call.doubleParam("time", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : HomeCommands.onSale(call.store)) {
            double[] at = latLng(product);
            Object created = product.get("createdAt");
            boolean published = time <= 0 || !(created instanceof Number) || ((Number) created).longValue() <= time;
            if ((at[0] != 0 || at[1] != 0) && published) {
                out.add(product);
            }
        }
        return out;
    }

    /** The products whose city (or province or district) has this name; all when it is empty. */
    private static List<Map<String, Object>> inCity(List<Map<String, Object>> products, String city) {
        if (city.isEmpty()) {
            return products;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> product : products) {
            if (city.equals(areaName(product, "city")) || city.equals(areaName(product, "province"))
                    || city.equals(areaName(product, "district"))) {
                out.add(product);
            }
        }
        return out;
    }

    private static String areaName(Map<String, Object> product, String part) {
        Object area = product.get(part);
        return area instanceof Map ? String.valueOf(((Map<?, ?>) area).get("name")) : "";
    }

    private static double[] latLng(Map<String, Object> product) {
        return new double[]{number(product.get("latitude")), number(product.get("longitude"))};
    }

    private static double[] centre(Map<String, Object> marker) {
        Map<?, ?> poi = (Map<?, ?>) marker.get("poi");
        return new double[]{number(poi.get("latitude")), number(poi.get("longitude"))};
    }

    /** The position of a NearbyLocationModel, or null when there is none. */
    private static double[] position(Map<String, Object> location) {
        if (location == null) {
            return null;
        }
        double lat = number(location.get("latitude"));
        double lng = number(location.get("longitude"));
        return lat == 0 && lng == 0 ? null : new double[]{lat, lng};
    }

    /** Kilometres between two positions (great circle). */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static double number(Object value) {
        return HomeCommands.number(value, 0);
    }
}
