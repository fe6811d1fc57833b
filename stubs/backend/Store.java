package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's data, in memory: tables of records (JSON objects as maps) by id, the
 * uploaded files, and the sessions. Commands run one at a time (the server locks the store), and
 * each method here takes the same lock, so a test may read the store while the server works.
 */
public final class Store {
    private long lastId = 1000;
    private final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The records of a table by id, in insertion order. */
    public synchronized Map<String, Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public synchronized List<Map<String, Object>> all(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized Map<String, Object> get(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    /** Stores a record under a new id (set as its "id") and returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> record) {
        String id = nextId();
        record.put("id", id);
        table(table).put(id, record);
        return record;
    }

    public synchronized Map<String, Object> remove(String table, String id) {
        return table(table).remove(id);
    }

    /** The user whose id and token match a session, or null. */
    public synchronized Map<String, Object> session(String userId, String token) {
        Map<String, Object> user = get("users", userId);
        return user != null && token != null && token.equals(user.get("token")) ? user : null;
    }

    /** Starts a new session for the user: a new token, which ends the older one. */
    public synchronized String newSession(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        return token;
    }

    /** Adds to one of the user's unread counts (msg, trade, bargain, noti, commentSession). */
    public synchronized void addUnread(String userId, String kind, int delta) {
        unread.computeIfAbsent(userId, k -> new HashMap<>()).merge(kind, delta, Integer::sum);
    }

    public synchronized void clearUnread(String userId, String kind) {
        unread.computeIfAbsent(userId, k -> new HashMap<>()).remove(kind);
    }

    synchronized Map<String, Integer> unread(Map<String, Object> user) {
        return unread.getOrDefault((String) user.get("id"), new HashMap<>());
    }
}
