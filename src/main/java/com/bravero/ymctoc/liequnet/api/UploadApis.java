/*
 * Gets an upload token from the ConfigUtils cache or from the server, hands the file to the
 * storage SDK and reports back through the listener. upload checks the file and reuses a cached
 * token under 30 minutes old; otherwise it fetches a token and caches it with its domain and fetch
 * time. put uploads the file, builds the url from domain plus key, and on failure removes the
 * cached token. publicPic is a separate path that reads the file into Base64 on WorkingThreadPool
 * and posts it in a form request.
 */
package com.bravero.ymctoc.liequnet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads pictures and voices to the cloud storage (through YmApp's UploadManager) with an upload
 * token that the server hands out. A token is kept for a while in ConfigUtils, one for pictures
 * and one for voices, with the time it was fetched; a failed upload drops it so the next upload
 * asks again. The listener hears on the main thread: onUploadSuccessResponse or onUploadFail, then
 * onUploadFinish.
 */
public class UploadApis extends HttpApiBase {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, half an hour; a token fetched longer ago than this is fetched
     * again.
     */
    private static final long TOKEN_VALID_MILLIS = 30 * 60 * 1000L;
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VOICE = "voice";
    /**
     * A token's domain is kept under the token's key plus this suffix, so pictures and voices each
     * keep their own domain.
     */
    private static final String DOMAIN_SUFFIX = "_domain";

    public interface OnGetUploadResponseListener {
        /**
         * For a picture: the key the server knows it by (the image token) and its url. For a
         * voice: its url (kept as the audio token) and its key.
         */
        void onUploadSuccessResponse(String first, String second);

        /**
         * Called for a missing file, a failed token request or a failed upload, and always
         * followed by onUploadFinish.
         */
        void onUploadFail();

        void onUploadFinish();
    }

    /** The answer of get_qiniu_upload_token: the token, and the url prefix of uploaded files. */
    public static class UploadTokenResult extends BaseResponse {
        private static final long serialVersionUID = 1L;
        public String token;
        /**
         * The prefix of uploaded files' urls; put joins it straight to the key, with no separator.
         */
        public String domain;
    }

    /**
     * Picture upload: asks for type image, uses the picture cache keys, and reports the key before
     * the url.
     */
    public static void uploadPic(Context context, File file, OnGetUploadResponseListener listener) {
        upload(context, file, TYPE_IMAGE, SysConstant.SP_QINIU_IMAGE_UPLOAD_TOKEN,
                SysConstant.SP_QINIU_IMAGE_CURRENT_TIME, false, listener);
    }

    /**
     * Voice upload: asks for type voice, uses the voice cache keys, and reports the url before the
     * key.
     */
    public static void uploadVoice(Context context, File file, OnGetUploadResponseListener listener) {
        upload(context, file, TYPE_VOICE, SysConstant.SP_QINIU_VOICE_UPLOAD_TOKEN,
                SysConstant.SP_QINIU_VOICE_CURRENT_TIME, true, listener);
    }

    /**
     * The older upload of a topic picture: the file itself goes to the server, Base64-encoded in
     * the pic field. The file is read off the main thread; the request starts on the main thread.
     */
    public static void publicPic(final File file, final ResponseCallbackImpl<? extends BaseResponse> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        WorkingThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread; null when the file cannot be read.
                final String pic = readBase64(file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pic == null) {
                            // Nothing was sent, so 0 goes as the HTTP status, and onFinish is
                            // called by hand because post never ran.
                            callback.onFailed(new IOException("cannot read " + file), 0);
                            callback.onFinish();
                            return;
                        }
                        BaseRequestParams params = new BaseRequestParams(PUBLIC_PIC);
                        params.put("pic", pic);
                        post(getBaseUrl(), params, callback);
                    }
                });
            }
        });
    }

    private static void upload(final Context context, final File file, final String type, final String tokenKey,
            final String timeKey, final boolean urlFirst, final OnGetUploadResponseListener listener) {
        // A null path, a missing file or a directory fails at once on the calling thread, before
        // any token work.
        if (file == null || !file.isFile()) {
            fail(listener);
            return;
        }
        String token = ConfigUtils.getString(tokenKey);
        // The cache is used only when a token is stored and its fetch time parses to within
        // TOKEN_VALID_MILLIS; a missing time counts as expired.
        if (!TextUtils.isEmpty(token) && !isExpired(ConfigUtils.getString(timeKey))) {
            put(file, token, ConfigUtils.getString(tokenKey + DOMAIN_SUFFIX), tokenKey, urlFirst, listener);
            return;
        }
        BaseRequestParams params = new BaseRequestParams(GET_QINIU_UPLOAD_TOKEN);
        // type is image or voice, and it picks which kind of token comes back.
        params.put("type", type);
        post(getBaseUrl(), params, new ResponseCallbackImpl<UploadTokenResult>() {
            @Override
            public Object getContextOrFragment() {
                return context;
            }

            @Override
            public void onSuccess(UploadTokenResult result) {
                if (result == null || !result.isSucceeded() || TextUtils.isEmpty(result.token)) {
                    fail(listener);
                    return;
                }
                // Token, domain and fetch time are written before the upload starts, so a later
                // call can reuse them even while this upload runs.
                ConfigUtils.putString(tokenKey, result.token);
                ConfigUtils.putString(tokenKey + DOMAIN_SUFFIX, result.domain);
                ConfigUtils.putString(timeKey, String.valueOf(System.currentTimeMillis()));
                put(file, result.token, result.domain, tokenKey, urlFirst, listener);
            }

            @Override
            public void onFailed(Throwable t, int httpStatusCode) {
                fail(listener);
            }
        });
    }

    /**
     * The storage names the file (key null) and answers its key.
     */
    private static void put(File file, String token, final String domain, final String tokenKey,
            final boolean urlFirst, final OnGetUploadResponseListener listener) {
        // Created on the calling thread but bound to the main looper. This makes the code below
        // run on the main thread, whatever thread the SDK calls complete on.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        YmApp.getUploadManager().put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(final String key, final ResponseInfo info, JSONObject response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs an OK info and a non-empty key; anything else counts as a
                        // failure.
                        if (info != null && info.isOK() && !TextUtils.isEmpty(key)) {
                            // A null domain gives the bare key; for example, domain d/ and key k
                            // give d/k.
                            String url = (domain == null ? "" : domain) + key;
                            if (listener != null) {
                                // urlFirst is true for voices, giving (url, key), and false for
                                // pictures, giving (key, url).
                                if (urlFirst) {
                                    listener.onUploadSuccessResponse(url, key);
                                } else {
                                    listener.onUploadSuccessResponse(key, url);
                                }
                                // A null listener hears nothing, although the upload itself still
                                // ran.
                                listener.onUploadFinish();
                            }
                        } else {
                            // Only the token is removed. With it empty, the next upload skips the
                            // cache and fetches again, which rewrites the domain and time too.
                            ConfigUtils.remove(tokenKey);
                            fail(listener);
                        }
                    }
                });
            }
        }, null);
    }

    private static void fail(OnGetUploadResponseListener listener) {
        if (listener != null) {
            listener.onUploadFail();
            listener.onUploadFinish();
        }
    }

    private static boolean isExpired(String fetchedAt) {
        try {
            // For example, fetched at 1,000,000 and now 2,800,001 gives 1,800,001 > 1,800,000, so
            // expired; a token exactly 30 minutes old is still valid.
            return System.currentTimeMillis() - Long.parseLong(fetchedAt) > TOKEN_VALID_MILLIS;
        } catch (NumberFormatException e) {
            // A null or non-numeric time, as when none was stored, throws here and counts as
            // expired.
            return true;
        }
    }

    private static String readBase64(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop; the whole file is held in
            // memory before encoding.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and a null stream means the open itself failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
