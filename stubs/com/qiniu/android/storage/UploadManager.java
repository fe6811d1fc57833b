package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the cloud storage upload SDK: uploads to the app's own server instead of the
 * storage service. Each put sends one multipart/form-data POST to the upload URL, the system
 * property {@value #UPLOAD_URL_PROPERTY} or else {@value #DEFAULT_UPLOAD_URL}, with the form
 * fields "token", "key" (left out when null), the options' extra fields, and the bytes as the
 * part "file" (file name = the key, or "file"). The server is expected to store the bytes under
 * the key and answer 200 with JSON {"key": ..., "hash": ...}, or another status with
 * {"error": ...}. The handler is called on the main thread; the key it gets is the one asked
 * for, or the server's "key" when none was given.
 */
public final class UploadManager {

    public static final String UPLOAD_URL_PROPERTY = "ymctoc.upload.url";
    public static final String DEFAULT_UPLOAD_URL = "http://127.0.0.1:8080/upload";

    private static final String BOUNDARY = "----UploadManagerBoundary7MA4YWxk";

    private final Configuration config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config == null ? new Configuration.Builder().build() : config;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler,
                    UploadOptions options) {
        put(filePath == null ? null : new File(filePath), key, token, handler, options);
    }

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = readFile(file);
                } catch (IOException e) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.INVALID_ARGUMENT,
                            "cannot read file: " + e.getMessage()), null);
                    return;
                }
                upload(data, key, token, handler, options);
            }
        }, "upload").start();
    }

    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.INVALID_ARGUMENT, "no data"), null);
                    return;
                }
                upload(data, key, token, handler, options);
            }
        }, "upload").start();
    }

    /**
     * Sends the whole body in one POST with no retry, while the real SDK cuts data above the
     * configured threshold into chunks and retries failed requests.
     */
    private void upload(byte[] data, String key, String token, UpCompletionHandler handler,
                        UploadOptions options) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty(UPLOAD_URL_PROPERTY, DEFAULT_UPLOAD_URL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(config.connectTimeout * 1000);
            connection.setReadTimeout(config.responseTimeout * 1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // A missing token is sent as an empty field and the server decides; the real SDK
            // refuses a missing or malformed token before any request is made.
            writeField(out, "token", token == null ? "" : token);
            if (key != null) {
                writeField(out, "key", key);
            }
            if (options != null && options.params != null) {
                for (Map.Entry<String, String> entry : options.params.entrySet()) {
                    writeField(out, entry.getKey(), entry.getValue());
                }
            }
            String mimeType = options != null && options.mimeType != null
                    ? options.mimeType : "application/octet-stream";
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + (key == null ? "file" : key) + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n")
                    .getBytes("UTF-8"));
            // Zero-length data is sent like any other; the real SDK answers it with a zero-size
            // error and sends nothing.
            out.write(data);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            JSONObject json = null;
            try {
                json = body.length() == 0 ? null : new JSONObject(body);
            } catch (JSONException e) {
                json = null;
            }
            String error = null;
            if (status != 200) {
                error = json != null && json.has("error") ? json.optString("error") : "HTTP " + status;
            } else if (json == null) {
                error = "the answer is not JSON";
            }
            String answeredKey = key != null || json == null ? key : json.optString("key", null);
            finish(handler, answeredKey, new ResponseInfo(status, error), json);
        } catch (IOException e) {
            finish(handler, key, new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e)), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                        final JSONObject response) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }

    private static byte[] readFile(File file) throws IOException {
        if (file == null) {
            throw new IOException("no file");
        }
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toByteArray();
    }
}
