package backend;

import com.bravero.ymsdk.utility.ThirdConstant;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server: a small HTTP server on the loopback address. It answers
 * `POST /c2c/<command>` (form fields, signed as the app signs them) with the JSON envelope
 * {errorCode, serverMsg, unReadMsgCount, ...the command's fields}, keeping all its data in memory
 * ({@link Store}). A request with a user_id whose token is wrong or expired gets errorCode 88888.
 * `POST /upload` stores a file under its key, `GET /files/<key>` serves it back.
 * <p>
 * Run alone: {@code java backend.BackendServer [port]}; inside a JVM: {@link #start(int)} with 0
 * for a free port, then point the app at {@link #baseUrl()}.
 */
public final class BackendServer {

    /** One command: reads the call, returns the fields of its answer (errorCode 0 unless set). */
    public interface Command {
        Map<String, Object> run(Call call) throws Exception;
    }

    public static final int SESSION_ENDED = 88888;

    private final HttpServer http;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    public final Store store = new Store();
    final Gson gson = new GsonBuilder().serializeNulls().create();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/c2c/", this::command);
        http.createContext("/upload", this::upload);
        http.createContext("/files/", this::file);
        register("get_qiniu_upload_token", true, call -> {
            String token = "up" + store.nextId();
            store.table("upload_tokens").put(token, Call.ok("user", call.userId()));
            return Call.ok("token", token, "domain", "http://127.0.0.1:" + port() + "/files/");
        });
        Commands.registerAll(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + server.baseUrl());
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL of the commands, as the app's HttpApiBase builds it: base + command. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/c2c/";
    }

    /** Where uploads go and files come from. */
    public String uploadUrl() {
        return "http://127.0.0.1:" + port() + "/upload";
    }

    public String fileUrl(String key) {
        return "http://127.0.0.1:" + port() + "/files/" + key;
    }

    /** Adds a command; with needsLogin a request without a valid session ends with 88888. */
    public void register(String name, boolean needsLogin, Command command) {
        commands.put(name, command);
        this.needsLogin.put(name, needsLogin);
    }

    private void command(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/c2c/".length());
        Map<String, Object> answer;
        try {
            Map<String, String> fields = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (exchange.getRequestURI().getRawQuery() != null) {
                fields.putAll(form(exchange.getRequestURI().getRawQuery()));
            }
            answer = answer(name, fields);
        } catch (Exception e) {
            answer = Call.fail(500, "server error: " + e);
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(String name, Map<String, String> fields) throws Exception {
        Command command = commands.get(name);
        if (command == null) {
            return Call.fail(404, "unknown command " + name);
        }
        if (fields.containsKey("sign") && !sign(fields).equals(fields.get("sign"))) {
            return Call.fail(403, "bad signature");
        }
        Call call = new Call(this, name, fields);
        String userId = fields.get("user_id");
        if (userId != null || Boolean.TRUE.equals(needsLogin.get(name))) {
            call.user = store.session(userId, fields.get("token"));
            if (call.user == null) {
                return Call.fail(SESSION_ENDED, "login expired, please log in again");
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", 0);
        answer.put("serverMsg", "");
        synchronized (store) {
            Map<String, Object> fieldsOut = command.run(call);
            if (fieldsOut != null) {
                answer.putAll(fieldsOut);
            }
            if (call.user != null) {
                answer.put("unReadMsgCount", store.unread(call.user));
            }
        }
        return answer;
    }

    /** The app's signature: MD5 of the sorted key=value pairs but sign, joined by '&', then the secret. */
    static String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return md5(text + ThirdConstant.AppSecret);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A multipart upload (fields token, key, file), as the upload client sends it: the token must
     * be one that get_qiniu_upload_token gave; a missing key gets a new one.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(readAll(exchange.getRequestBody()),
                type == null ? "" : type.replaceAll(".*boundary=", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        byte[] bytes = parts.get("file");
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        int status = 200;
        // This stub accepts any token that is in its in-memory "upload_tokens" table; Qiniu
        // instead checks the signature and upload policy carried inside the token itself.
        if (bytes == null || !store.table("upload_tokens").containsKey(token)) {
            status = 401;
            answer.put("error", bytes == null ? "no file" : "bad upload token");
        } else {
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "f" + store.nextId();
            store.files.put(key, bytes);
            answer.put("key", key);
            // The hash here is the hex of Java's array hash code; Qiniu returns its own etag of
            // the file content in this field, so the two values never match.
            answer.put("hash", Integer.toHexString(java.util.Arrays.hashCode(bytes)));
        }
        send(exchange, status, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] bytes = store.files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", bytes);
        }
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
