package backend;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * How stored records go out: a user without its secrets.
 */
public final class Records {
    private static final Set<String> SECRET = new HashSet<>(Arrays.asList("password", "salt", "token", "privateKey"));

    private Records() {
    }

    /**
     * A user as others may see it (User / BaseUser fields). One who never set an avatar has an
     * empty picture, as the screens read the avatar of every user.
     */
    public static Map<String, Object> user(Map<String, Object> record) {
        if (record == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : record.entrySet()) {
            if (!SECRET.contains(field.getKey())) {
                view.put(field.getKey(), field.getValue());
            }
        }
        // What every user view carries even before the user set or earned it: the default avatar,
        // the rating counts with the share of good ones (none without ratings), and the one change
        // of nickname still open.
        view.putIfAbsent("avatar", image(""));
        int good = 0;
        int all = 0;
        for (String rating : new String[]{"goodEvaluate", "normalEvaluate", "badEvaluate"}) {
            view.putIfAbsent(rating, Call.ok("count", 0));
            int count = OrderCommands.num(((Map<?, ?>) view.get(rating)).get("count"));
            good += rating.equals("goodEvaluate") ? count : 0;
            all += count;
        }
        view.put("evaluatePercent", all == 0 ? "" : Math.round(100.0 * good / all) + "%");
        view.putIfAbsent("nickNameModifyFlag", true);
        return view;
    }

    /** A picture as the app's BaseImage reads it. */
    public static Map<String, Object> image(String url) {
        return Call.ok("url", url, "thumb_url", url, "ori_url", url);
    }
}
