/*
 * Runs each request on a worker thread and hands every outcome to a ResponseCallback through
 * onMain. send and download first register a Call through start, which also schedules onStart. The
 * worker then reads any cached answer, fetches the network answer, parses it through parse and
 * ends with succeed or fail. The shared list calls holds every unfinished Call so that
 * cancelRequests can find it by owner; onMain drops a Call after its last hook. A Call marked
 * cancelled gets no further hooks, even ones already posted.
 */
package com.bravero.ymsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravero.ymsdk.net.callback.ResponseCallback;
import com.bravero.ymsdk.net.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends the app's requests: form fields over HTTP, the JSON answer parsed with Gson into the type
 * that the callback names, every callback delivered on the main thread. Requests are grouped by
 * the callback's getContextOrFragment(); once a group is cancelled none of its callbacks fires.
 */
public class HttpManager {
    /**
     * Milliseconds: 15 s to open the connection and 30 s for any single blocking read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Made lazily under the class lock in getInstance, so every caller shares one executor,
     * handler and call list.
     */
    private static HttpManager instance;

    /**
     * A cached pool starts a new thread whenever all are busy, so a slow request never holds up
     * the others.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor: start adds to it, while onMain (after a last hook) and
     * cancelRequests remove from it.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Stays null until a getInstance(Context) call with a non-null context; until then cacheDir()
     * falls back to the temp directory.
     */
    private File cacheDir;

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /** As getInstance(), and keeps the answers that callbacks cache in the context's cache dir. */
    public static synchronized HttpManager getInstance(Context context) {
        HttpManager manager = getInstance();
        // Only the first usable context sets the directory; later contexts leave it unchanged.
        if (manager.cacheDir == null && context != null) {
            manager.cacheDir = new File(context.getCacheDir(), "http");
        }
        return manager;
    }

    public void get(String url, RequestParams params, ResponseCallback callback) {
        send(false, url, params, callback);
    }

    public void get(Context context, String url, RequestParams params, ResponseCallback callback) {
        send(false, url, params, callback);
    }

    public void post(String url, RequestParams params, ResponseCallback callback) {
        send(true, url, params, callback);
    }

    public void post(Context context, String url, RequestParams params, ResponseCallback callback) {
        send(true, url, params, callback);
    }

    /** Saves what url answers at savePath; onSuccess gets the file. */
    public void download(final String url, final String savePath, final ResponseCallback callback) {
        // The Call is listed before the task is submitted, and future is set only once submit
        // returns, which is why cancelRequests checks future for null.
        final Call call = start(callback);
        call.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    File file = new File(savePath);
                    // If the parent cannot be made, FileOutputStream throws and the error goes to
                    // fail.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    // Resources open in order, so a non-2xx status makes read throw before the
                    // file is opened, and a failed answer creates no file.
                    try (InputStream in = read(connection); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                    succeed(call, file);
                } catch (Exception e) {
                    // Status 0 is passed because this path does not keep the response code.
                    fail(call, e, 0);
                }
            }
        });
    }

    /** Cancels the requests sent for this activity, fragment or owner: their callbacks stay silent. */
    public static void cancelRequests(Object contextOrFragment, boolean mayInterruptIfRunning) {
        // Uses the plain getInstance(), so cancelling never sets the cache directory.
        HttpManager manager = getInstance();
        synchronized (manager.calls) {
            for (Iterator<Call> it = manager.calls.iterator(); it.hasNext(); ) {
                Call call = it.next();
                // Identity match: only the very object that getContextOrFragment returned matches,
                // and a null argument matches nothing because ownerless calls are skipped.
                if (call.owner != null && call.owner == contextOrFragment) {
                    // Set before cancelling the future, so hooks already posted to the main
                    // handler see the flag and return without running.
                    call.cancelled = true;
                    if (call.future != null) {
                        call.future.cancel(mayInterruptIfRunning);
                    }
                    // Removed here, so the later remove in onMain's finally finds nothing, which
                    // does no harm.
                    it.remove();
                }
            }
        }
    }

    private void send(final boolean post, final String url, final RequestParams params,
            final ResponseCallback callback) {
        final Call call = start(callback);
        call.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                // A null type makes parse return the raw text.
                Type type = callback == null ? null : callback.getClazz();
                String cacheName = callback == null ? null : callback.getCacheFileName();
                File cache = cacheName == null ? null : new File(cacheDir(), cacheName);
                // A cached answer reaches onCacheLoaded before the network request even starts, so
                // a screen can show old data while it waits.
                if (cache != null && cache.isFile()) {
                    try {
                        Object cached = parse(new String(Files.readAllBytes(cache.toPath()),
                                StandardCharsets.UTF_8), type);
                        // lastModified is the cache file's modification time in epoch
                        // milliseconds; this hook is not last, so no onFinish follows it.
                        deliverCache(call, cached, cache.lastModified());
                    } catch (Exception e) {
                        // An unreadable or unparsable cache file is deleted so later requests do
                        // not try it again, and the network request still goes ahead.
                        cache.delete();
                    }
                }
                // Stays 0 when the failure comes before any response code, such as a malformed URL
                // or a connect timeout.
                int status = 0;
                try {
                    String body = encode(params);
                    HttpURLConnection connection = open(post || body.isEmpty() ? url
                            : url + (url.contains("?") ? "&" : "?") + body);
                    if (post) {
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Read before the body, so fail receives the real status when read then throws
                    // for a non-2xx answer.
                    status = connection.getResponseCode();
                    String answer;
                    try (InputStream in = read(connection)) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        copy(in, bytes);
                        answer = bytes.toString("UTF-8");
                    }
                    // Parsed before the cache write, so an answer that Gson rejects is never
                    // cached; Gson's unchecked exceptions reach the catch below.
                    Object result = parse(answer, type);
                    if (cache != null) {
                        // The cache directory may not exist yet on the first write.
                        cache.getParentFile().mkdirs();
                        Files.write(cache.toPath(), answer.getBytes(StandardCharsets.UTF_8));
                    }
                    succeed(call, result);
                } catch (Exception e) {
                    fail(call, e, status);
                }
            }
        });
    }

    /**
     * When called on the main thread, onStart runs inline before get or post returns, because
     * onMain runs hooks that are not last directly on that thread.
     */
    private Call start(final ResponseCallback callback) {
        final Call call = new Call(callback);
        synchronized (calls) {
            calls.add(call);
        }
        onMain(call, new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        }, false);
        return call;
    }

    private void deliverCache(final Call call, final Object result, final long lastModified) {
        onMain(call, new Runnable() {
            @Override
            public void run() {
                call.callback.onCacheLoaded(result, lastModified);
            }
        }, false);
    }

    private void succeed(final Call call, final Object result) {
        onMain(call, new Runnable() {
            @Override
            public void run() {
                call.callback.onSuccess(result);
            }
        }, true);
    }

    private void fail(final Call call, final Exception e, final int status) {
        onMain(call, new Runnable() {
            @Override
            public void run() {
                call.callback.onFailed(e, status);
            }
        }, true);
    }

    /** Runs a hook on the main thread unless the call was cancelled; the last one ends with onFinish. */
    private void onMain(final Call call, final Runnable hook, final boolean last) {
        // A request with a null callback gets no hooks at all.
        if (call.callback == null) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the main thread, so a cancel that comes after
                // posting still silences the hook.
                if (call.cancelled) {
                    return;
                }
                try {
                    hook.run();
                    // onFinish follows only a hook that returns normally; the finally still
                    // unlists the Call if onSuccess or onFailed throws.
                    if (last) {
                        call.callback.onFinish();
                    }
                } finally {
                    if (last) {
                        synchronized (calls) {
                            calls.remove(call);
                        }
                    }
                }
            }
        };
        // Last hooks are always posted, even from the main thread; only onStart and onCacheLoaded
        // may run inline.
        if (!last && Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    private File cacheDir() {
        // Before any context is given, cache files go under "http" in the JVM's temp directory.
        return cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir"), "http");
    }

    private static Object parse(String json, Type type) {
        // A String type gets the body unchanged, without Gson.
        if (type == null || type == String.class) {
            return json;
        }
        return GsonManager.getGson().fromJson(json, type);
    }

    private static String encode(RequestParams params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> field : params.getParams().entrySet()) {
                // Fields a=1 and b="x y" encode as "a=1&b=x+y", since URLEncoder turns spaces into
                // '+'.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    private static InputStream read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Any status outside 200–299 becomes an IOException such as "HTTP 404", which send and
        // download pass to fail.
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status);
        }
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * One request's bookkeeping: its callback, the owner it is cancelled by, its cancel flag and
     * its task.
     */
    private static final class Call {
        final ResponseCallback callback;
        final Object owner;
        /**
         * Volatile because cancelRequests may set it from any thread while onMain reads it on the
         * main thread.
         */
        volatile boolean cancelled;
        /**
         * Null for the short span between start and the return of submit.
         */
        Future<?> future;

        Call(ResponseCallback callback) {
            this.callback = callback;
            // The owner is read once here; if getContextOrFragment later returns a different
            // object, that does not regroup the call.
            this.owner = callback == null ? null : callback.getContextOrFragment();
        }
    }
}
