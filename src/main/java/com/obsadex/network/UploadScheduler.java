/*
 * A single-thread scheduled executor runs mUploadTask, which schedules its own next run each time.
 * So at most one round is pending, rounds never overlap, and mFailCount is only touched on that
 * thread. init must succeed before start, since start and every round use the configuration,
 * database and executor that init sets. uploadBatch reads a batch, encodes it and calls post up to
 * retry-max plus one times. Only a 200 answer deletes the events, so a failed batch is read again
 * next round. With https, post uses the socket factory built by pinnedSocketFactory.
 */
package com.obsadex.network;

import com.obsadex.secure.Encrypter;
import com.obsadex.smtracker.LocalDb;
import com.obsadex.smtracker.SmConfiguration;
import com.obsadex.smtracker.SmTracker;
import com.obsadex.utils.LogUtils;
import com.obsadex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Sends the stored events to the configured URL on its own thread: first after the first delay,
 * then every upload interval. A round posts the oldest batch (JSON array, gzip when configured,
 * then encrypted) with the header token; on HTTP 200 the batch is deleted. A failed round is
 * tried again after the fail interval, up to the fail maximum in a row, then the normal interval
 * resumes. Nothing is sent once the tracker is stopped. With https the server must present the
 * configured public key.
 */
public class UploadScheduler {

    private SmConfiguration mConfiguration;
    private LocalDb mLocalDb;
    private ScheduledExecutorService mExecutor;
    private SSLSocketFactory mSslSocketFactory;
    private String mHeaderToken;
    private Encrypter mEncrypter;
    /**
     * Failed rounds in a row; reset after a success or when the fail maximum is reached.
     */
    private int mFailCount = 0;

    private final Runnable mUploadTask = new Runnable() {
        @Override
        public void run() {
            // Returning without scheduling ends the chain, and nothing in this class starts it
            // again.
            if (mConfiguration.getmIsStop()) {
                LogUtils.d("UploadScheduler", "stopped");
                return;
            }
            if (uploadBatch()) {
                mFailCount = 0;
                schedule(mConfiguration.getmUploadInterval());
            } else if (++mFailCount < mConfiguration.getmUplaodFailMax()) {
                schedule(mConfiguration.getmUploadFailInterval());
            } else {
                mFailCount = 0;
                schedule(mConfiguration.getmUploadInterval());
            }
        }
    };

    public boolean init(SmConfiguration configuration, LocalDb localDb) {
        // Without a URL there is nowhere to send, so the scheduler is not set up.
        if (configuration == null || localDb == null || configuration.getmHttpUploadUrl() == null) {
            return false;
        }
        mConfiguration = configuration;
        mLocalDb = localDb;
        if (configuration.getmHttpType() == SmTracker.HTTP_TYPE_HTTPS) {
            try {
                mSslSocketFactory = pinnedSocketFactory(configuration.getmHttpsPublicKey());
            } catch (Exception e) {
                LogUtils.e(e);
                // A missing or unusable pinned key stops set-up, and init then reports false.
                return false;
            }
        }
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "smtracker upload");
                // A daemon thread, so a pending upload does not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        return true;
    }

    /**
     * @param headerToken sent as the "token" header of every upload
     * @param encrypter   encrypts each request body
     */
    public void start(String headerToken, Encrypter encrypter) {
        mHeaderToken = headerToken;
        mEncrypter = encrypter;
        // The first round waits the first delay; each round then schedules the next one itself.
        schedule(mConfiguration.getmUploadFirstDelay());
    }

    private void schedule(int seconds) {
        mExecutor.schedule(mUploadTask, seconds, TimeUnit.SECONDS);
    }

    /**
     * @return true when there was nothing to send or the batch was accepted
     */
    private boolean uploadBatch() {
        try {
            List<LocalDb.Event> events = mLocalDb.query(mConfiguration.getmBatchMaxLine());
            if (events.isEmpty()) {
                // Nothing to send counts as success, so the normal interval follows.
                return true;
            }
            JSONArray array = new JSONArray();
            for (LocalDb.Event event : events) {
                // Each stored event is parsed, so the body is an array of objects rather than of
                // strings.
                array.put(new JSONObject(event.json));
            }
            // The order is JSON, then gzip when it is on, then encryption; the gzip header tells
            // the server which case applies.
            byte[] body = array.toString().getBytes("utf-8");
            if (mConfiguration.getmIsOpenGzip()) {
                body = Utils.compress(body);
            }
            body = mEncrypter.encrypt(body);

            // Up to retry max plus one posts. With retry max 2 and interval 5, posts go at about
            // 0, 5 and 10 seconds, plus request time.
            for (int attempt = 0; attempt <= mConfiguration.getmHttpRetryMax(); attempt++) {
                if (attempt > 0 && mConfiguration.getmHttpRetryInterval() > 0) {
                    Thread.sleep(mConfiguration.getmHttpRetryInterval() * 1000L);
                }
                if (post(body)) {
                    // Deletes only after a 200, keyed on the batch's last event id, so a failed
                    // batch stays stored and is read again.
                    mLocalDb.delete(events.get(events.size() - 1).id);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    private boolean post(byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mConfiguration.getmHttpUploadUrl()).openConnection();
            if (connection instanceof HttpsURLConnection && mSslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
            }
            // Timeouts are configured in seconds and converted to milliseconds.
            connection.setConnectTimeout(mConfiguration.getmHttpConnectionTimeOut() * 1000);
            connection.setReadTimeout(mConfiguration.getmHttpReadTimeOut() * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // A missing token is sent as an empty header.
            connection.setRequestProperty("token", mHeaderToken == null ? "" : mHeaderToken);
            connection.setRequestProperty("sdkVersion", mConfiguration.getmSmTrackerSDKVersion());
            connection.setRequestProperty("gzip", mConfiguration.getmIsOpenGzip() ? "1" : "0");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body);
            // The body is written and closed before the response code is read.
            outputStream.close();
            int code = connection.getResponseCode();
            LogUtils.d("UploadScheduler", "upload response " + code);
            // Only 200 counts as success; any other status, other 2xx codes included, is a failed
            // post.
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        } finally {
            if (connection != null) {
                // Disconnects whatever the outcome.
                connection.disconnect();
            }
        }
    }

    /**
     * TLS that accepts only a server whose certificate carries this public key (X.509 encoded).
     */
    private static SSLSocketFactory pinnedSocketFactory(final byte[] publicKey) throws Exception {
        // An empty key could match no server, so it is refused when init builds the factory.
        if (publicKey == null || publicKey.length == 0) {
            throw new IllegalArgumentException("no https public key");
        }
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // This side only acts as a client, so client certificates are always refused.
                throw new CertificateException("client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the first certificate, the server's own, is checked: its encoded public key
                // must equal the configured bytes exactly, and it must be within its validity
                // dates.
                if (chain == null || chain.length == 0
                        || !Arrays.equals(chain[0].getPublicKey().getEncoded(), publicKey)) {
                    throw new CertificateException("server public key does not match");
                }
                chain[0].checkValidity();
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // No issuers are named, since trust rests on the key alone.
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // With no key managers, no client certificate is offered; a null random source takes the
        // default one.
        context.init(null, new TrustManager[]{trustManager}, null);
        return context.getSocketFactory();
    }
}
