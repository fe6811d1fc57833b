package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the backend stand-in: its command, its form fields and, when the request
 * carried a valid session, the user record that sent it.
 */
public final class Call {
    public final BackendServer server;
    public final Store store;
    public final String command;
    public final Map<String, String> fields;
    public Map<String, Object> user;

    Call(BackendServer server, String command, Map<String, String> fields) {
        this.server = server;
        this.store = server.store;
        this.command = command;
        this.fields = fields;
    }

    public String param(String name) {
        return fields.get(name);
    }

    public String param(String name, String otherwise) {
        String value = fields.get(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(fields.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public double doubleParam(String name, double otherwise) {
        try {
            return Double.parseDouble(fields.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public String userId() {
        return user == null ? null : (String) user.get("id");
    }

    /** An answer with these fields: key, value, key, value, ... */
    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            answer.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return answer;
    }

    /** A refused request: its errorCode and the message the app shows. */
    public static Map<String, Object> fail(int errorCode, String serverMsg) {
        return ok("errorCode", errorCode, "serverMsg", serverMsg);
    }

    /** One page of a list: count items after the first `offset`. */
    public static <T> List<T> page(List<T> all, int offset, int count) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return new ArrayList<>(all.subList(from, to));
    }
}
