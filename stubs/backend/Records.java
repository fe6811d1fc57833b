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
     * A user as others may see it (User / BaseUser fields). A user who has set no picture shows
     * the default avatar, as the app expects every user to have one.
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
        if (view.get("avatar") == null) {
            view.put("avatar", image("/files/default_avatar"));
        }
        return view;
    }

    /** A picture as the app's BaseImage reads it. */
    public static Map<String, Object> image(String url) {
        return Call.ok("url", url, "thumb_url", url, "ori_url", url);
    }
}
