/*
 * Public entry point and shared static state of the tracking SDK. init validates the caller's
 * SmTrackerConfiguration, fills in missing device and network info, starts a daemon HandlerThread,
 * builds the internal SmConfiguration and posts an InitRunnable to that thread. track then posts
 * one EventRunnable per accepted event to the same thread, so init work and events run one at a
 * time, in posting order. The static fields (configuration, encrypter, header token, local db,
 * upload scheduler) are shared across the package. Their helpers must run in order: initEncrypter
 * before prepareUploadHeader, and initLocalDb before initUploadScheduler.
 */
package com.obsadex.smtracker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obsadex.crashtrack.CrashHandler;
import com.obsadex.network.UploadScheduler;
import com.obsadex.secure.DesKeyRsaEncrypter;
import com.obsadex.secure.Encrypter;
import com.obsadex.secure.FakeEncrypter;
import com.obsadex.utils.LogUtils;
import com.obsadex.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SmTracker
 * @Description: smtracker公开API函数
 */
@SuppressWarnings("WeakerAccess")
public class SmTracker {

    // 网络类型
    public static final int HTTP_TYPE_HTTPS = 0;                       // https
    /**
     * checkConfiguration accepts only these two values and requires the upload URL to start with
     * the matching scheme. HTTPS also needs an HTTPS public key.
     */
    public static final int HTTP_TYPE_HTTP = 1;                        // http
    // 错误code
    public static final int SUCCESS = 0;                               // 成功
    /**
     * Status codes returned by init and kept in sInitState. UNINIT is the starting value; codes 2
     * to 10, 12 and 14 come from checkConfiguration; REINIT comes from a repeated init;
     * UNKNOWN_ERROR comes from an exception caught in init.
     */
    public static final int UNINIT = 1;                                // 初始化未完成
    public static final int APPID_EMPTY = 2;                           // appid null
    public static final int SECUREKEY_EMPTY = 3;                       // secure key noll
    public static final int APPVERSION_EMPTY = 4;                      // appversion null
    public static final int CHANNEL_EMPTY = 5;                         // channel null
    public static final int HTTP_TYPE_ERROR = 6;                       // network type null
    public static final int URL_EMPTY = 7;                             // url null
    public static final int URL_FORMAT_ERROR = 8;                      // url format error
    public static final int RSA_PUBLICKEY_EMPTY = 9;                   // rsa publciy key null
    public static final int HTTPS_PUBLICKEY_EMPTY = 10;                // https pulbic key null
    public static final int DEVICE_EMPTY = 11;                         // device info null
    public static final int CONTEXT_EMPTY = 12;                        // context null
    /**
     * Returned while an earlier init holds the claim. A failed validation releases it, so init can
     * be called again with corrected input.
     */
    public static final int REINIT = 13;                               // reinit
    public static final int CONFIGURATION_EMPTY = 14;                  // configuration null
    public static final int UNKNOWN_ERROR = 15;                        // unkonwn error
    // 合法事件类型
    public static final String START_EVENT = "start";                   // 启动事件
    /**
     * track accepts any non-empty event name; it does not check against these constants.
     */
    public static final String END_EVENT = "end";                       // 结束事件
    public static final String PAUSE_EVENT = "pause";                   // 暂停事件
    public static final String RESUME_EVENT = "resume";                 // 继续事件
    public static final String CRASH_EVENT = "crash";                   // crash事件
    public static final String PAGE_ENTER_EVENT = "pageenter";          // 页面进入事件
    public static final String CLICK_EVENT = "click";                   // 点击事件
    // 初始化状态
    private static int sInitState = UNINIT;                               // 初始化状态，真正初始化工作完成后为ok
    // 配置信息
    static SmConfiguration sConfiguration = null;                             // 内部使用的配置信息
    // 加密器
    static Encrypter sEncrypter = null;                               // 编码器
    // 头部信息
    static String sHeaderToken = null;                                // header token
    // 接收线程
    private static HandlerThread sRecvThread = null;                              // recv thread
    private static Handler sRecvHandler = null;                              // recv thread handler
    // db
    static LocalDb sLocalDb = null;                               // 本地数据库
    // 发送控制
    static UploadScheduler sUploadScheduler = null;                       // 上传控制类
    // 运行状态
    static int sRtStateIdle = 0;
    static int sRtStateRunning = 1;
    static int sRtState = sRtStateIdle;
    // 是否初始化
    private static boolean sInitialized = false;

    /**
     * 内部初始化wrap
     */
    private static int doInit(SmTrackerConfiguration smTrackerConfiguration, Context context) {
        LogUtils.d("SmTracker", "insafeInit()");

        // The unlocked test is a fast path. The test inside the lock decides which caller claims
        // initialization, so of two concurrent init calls only one goes on and the other gets
        // REINIT.
        if (sInitialized) return REINIT;
        synchronized (SmTracker.class) {
            if (sInitialized) return REINIT;
            sInitialized = true;
        }

        // 1. 判断配置信息
        sInitState = checkConfiguration(smTrackerConfiguration, context);
        // On a validation error the claim is released for a retry, while sInitState keeps the
        // code. For example, an empty app id returns and stores APPID_EMPTY (2), so getInitState
        // reports it and track drops events.
        if (sInitState != 0) {
            synchronized (SmTracker.class) {
                sInitialized = false;
            }
            return sInitState;
        }

        // 2. collect device info
        if (smTrackerConfiguration.getDevice() == null) {
            // Missing device and network values are filled in on the caller's own
            // SmTrackerConfiguration object, before copy() reads them.
            smTrackerConfiguration.setDevice(Utils.collectDeviceInfo(context));
        }

        // 3. get network type
        if (smTrackerConfiguration.getNetwork() == null) {
            smTrackerConfiguration.setNetwork(Utils.getNetworkType(context));
        }

        // 4.生成新的线程
        sRecvThread = new HandlerThread("recv thread");
        sRecvThread.setDaemon(true);
        sRecvThread.start();
        sRecvHandler = new Handler(sRecvThread.getLooper());

        // 设置配置信息
        sConfiguration = new SmConfiguration();
        sConfiguration.setmStartTime(new Date().getTime() + "");
        sConfiguration.setmContext(context);
        sConfiguration.copy(smTrackerConfiguration);

        // 5.放入线程
        sInitState = SUCCESS; // 先设为0用于后续消息初始化判断
        sRtState = sRtStateRunning;
        // The code returned below reflects validation and setup only. The posted InitRunnable runs
        // later on the recv thread, so SUCCESS here, and from getInitState, does not mean that
        // work has finished.
        sRecvHandler.post(new InitRunnable());

        return sInitState;
    }


    /**
     * 不安全的track
     */
    private static void unsafeTrack2(String event, Map<String, Object> params) {
        // Events are dropped with only a log line before a successful init, after stop(), or for a
        // null or empty name. Nothing is kept to send later.
        if (sInitState != 0) {
            LogUtils.d("SmTracker", "unsafeTrack() initState=" + sInitState);
            return;
        }

        if (sConfiguration == null) {
            LogUtils.d("SmTracker", "unsafeTrack() mSmConf = null");
            return;
        }

        if (sConfiguration.getmIsStop()) {
            LogUtils.d("SmTracker", "unsafeTrack() mSmConf isStop = true");
            return;
        }

        if (event == null || TextUtils.equals(event, "")) {
            LogUtils.d("SmTracker", "empty event");
            return;
        }

        // 时间事件
        long time = new Date().getTime();

        // post runnable
        EventRunnable eventRunnable = new EventRunnable(event, time, params);
        // The timestamp above is taken on the calling thread, so a backlog on the recv thread does
        // not shift it. post returns false when the Looper is quitting, and the event is then
        // lost. With a null handler nothing is posted.
        if (sRecvHandler != null && !sRecvHandler.post(eventRunnable)) {
            LogUtils.d("SmTracker", "post runnable error");
        }
    }

    /**
     * 检查设置信息是否正确
     *
     * @return 成功：0 或其他错误code
     */
    private static int checkConfiguration(SmTrackerConfiguration smTrackerConfiguration, Context context) {
        // Checks run in a fixed order and the first failure wins. For example, a config with both
        // an empty app id and an empty URL returns APPID_EMPTY (2), not URL_EMPTY (7). When
        // nothing matches, the result is SUCCESS (0).
        int errorCode = SUCCESS;
        if (context == null) {
            return CONTEXT_EMPTY;
        } else if (smTrackerConfiguration == null) {
            return CONFIGURATION_EMPTY;
        } else if (smTrackerConfiguration.getAppid() == null
                || TextUtils.equals(smTrackerConfiguration.getAppid(), "")) {
            errorCode = APPID_EMPTY;
        } else if (smTrackerConfiguration.getSecretKey() == null
                || TextUtils.equals(smTrackerConfiguration.getSecretKey(), "")) {
            errorCode = SECUREKEY_EMPTY;
        } else if (smTrackerConfiguration.getAppVersion() == null
                || TextUtils.equals(smTrackerConfiguration.getAppVersion(), "")) {
            errorCode = APPVERSION_EMPTY;
        } else if (HTTP_TYPE_HTTP != smTrackerConfiguration.getHttpType()
                && smTrackerConfiguration.getHttpType() != HTTP_TYPE_HTTPS) {
            // Any type other than 0 or 1, for example 2, fails here before the URL is examined.
            errorCode = HTTP_TYPE_ERROR;
        } else if (smTrackerConfiguration.getHttpUrl() == null
                || TextUtils.equals(smTrackerConfiguration.getHttpUrl(), "")) {
            errorCode = URL_EMPTY;
        } else if (smTrackerConfiguration.getChannel() == null
                || TextUtils.equals(smTrackerConfiguration.getChannel(), "")) {
            errorCode = CHANNEL_EMPTY;
        } else if (smTrackerConfiguration.getRsaPublickey() == null
                || smTrackerConfiguration.getRsaPublickey().length == 0) {
            errorCode = RSA_PUBLICKEY_EMPTY;
        } else if ((HTTP_TYPE_HTTP == smTrackerConfiguration.getHttpType() && !smTrackerConfiguration.getHttpUrl().startsWith("http://")) ||
                (smTrackerConfiguration.getHttpType() == HTTP_TYPE_HTTPS && !smTrackerConfiguration.getHttpUrl().startsWith("https://"))) {
            errorCode = URL_FORMAT_ERROR;
        } else if (smTrackerConfiguration.getHttpType() == HTTP_TYPE_HTTPS && smTrackerConfiguration.getHttpsPublicKey() == null) {
            // The HTTPS key is required only for type 0 and is tested only for null, whereas the
            // RSA key must also be non-empty.
            errorCode = HTTPS_PUBLICKEY_EMPTY;
        }
        return errorCode;
    }

    /**
     * build 事件json
     *
     * @param event      事件
     * @param time       时间
     * @param fieldOrder 参数
     * @return json
     * @throws JSONException
     */
    static String buildEventJson(String event, long time, Map<String, Object> fieldOrder) throws JSONException {

        // Builds one event as JSON with event, params, time and network. sConfiguration must
        // already be set, since its start network is read.
        JSONObject json = new JSONObject();
        json.put("event", event);

        JSONObject params = null;
        if (fieldOrder != null) {
            params = new JSONObject(fieldOrder);
        }
        // Android's JSONObject.put removes the name when the value is null, so a null params map
        // leaves "params" out of the output rather than writing null.
        json.put("params", params);
        json.put("time", time);
        json.put("network", sConfiguration.getmStartNetWork());

        return json.toString();
    }

    public static int getInitState() {
        return sInitState;
    }

    public static int getRtState() {
        return sRtState;
    }

    //////////////////////////////////////////////////////////
    // Public
    //////////////////////////////////////////////////////////

    /**
     * 初始化sdk
     *
     * @param smTrackerConfiguration config
     * @param context                context
     * @return 0:成功 (1...)失败
     */
    public static int init(SmTrackerConfiguration smTrackerConfiguration, Context context) {
        // Every Throwable from doInit is logged and turned into UNKNOWN_ERROR (15). That code is
        // also stored in sInitState, so track ignores events afterwards.
        try {
            return doInit(smTrackerConfiguration, context);
        } catch (Throwable e) {
            LogUtils.e(e);
            sInitState = UNKNOWN_ERROR;
            return sInitState;
        }
    }

    /**
     * 初始化 token头
     *
     * @throws IOException 构建或加密失败
     */
    static void prepareUploadHeader() throws IOException {
        // 设备信息json
        JSONObject jsonHeader = new JSONObject();

        // 公共字段
        JSONObject json = new JSONObject();
        // Requires sConfiguration and sEncrypter, so initEncrypter must have run first. Any
        // failure, including a null encrypter, is rethrown as an IOException carrying only the
        // original message.
        try {
            json.put("appId", sConfiguration.getmAppId());             // appid
            json.put("appVersion", sConfiguration.getmAppVersion());   // 应用版本
            json.put("channelId", sConfiguration.getmChannel());       // 渠道

            // 设备信息
            if (sConfiguration.getmDeviceInfos() != null) {
                for (Map.Entry<String, String> entry : sConfiguration.getmDeviceInfos().entrySet()) {
                    jsonHeader.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("device", jsonHeader);         // 设备信息

            byte[] result = sEncrypter.encrypt("{}".getBytes("utf-8"));
            sHeaderToken = new String(result, "utf-8");
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 初始化崩溃监控
     */
    static void initCrashTracking() {
        // CrashHandler is set up only when crash tracking was enabled in the caller's
        // configuration, using the Context stored at init.
        if (sConfiguration.isCrashTracking()) {
            CrashHandler.getInstance().init(sConfiguration.getmContext());
        }
    }

    /**
     * 初始化 加密工具 异常IOException
     */
    static void initEncrypter() throws IOException {

        // This is an exact string match. Any other mode, including null, falls back to
        // FakeEncrypter, so an unknown mode yields an encrypter object rather than an exception.
        if (TextUtils.equals("DESKEYRSA", sConfiguration.getmEncryptMode())) {
            sEncrypter = new DesKeyRsaEncrypter(sConfiguration.getmRsaPublicKey(), sConfiguration.getmDesIv(), sConfiguration.getmMd5KeepByte());
        } else {
            LogUtils.d("SmTracker", "empty mode.");
            sEncrypter = new FakeEncrypter();
        }
    }

    // 初始化database
    static void initLocalDb() throws IOException {
        // Uses the LocalDbConfiguration held in sConfiguration. An IOException from create()
        // propagates to the caller, and sLocalDb is already assigned when that happens.
        sLocalDb = new LocalDb(sConfiguration.getmLocalDbConfiguration(), sConfiguration.getmContext());
        sLocalDb.create();
    }

    // scheduler init
    static void initUploadScheduler() throws IOException {
        sUploadScheduler = new UploadScheduler();
        // Needs sLocalDb, so initLocalDb must run first. A false return from init is turned into
        // an IOException.
        if (!sUploadScheduler.init(sConfiguration, sLocalDb))
            throw new IOException("fail to init upload scheduler");
    }

    /**
     * 停止发送,只是停止发送,对当前信息不产生影响（不添加和删除）
     */
    public static void stop() {
        // Only sets the flag. Work already posted to the recv thread stays queued, later track
        // calls are refused, and calling this before init merely logs.
        if (sConfiguration != null) {
            sConfiguration.setmIsStop(true);
        } else {
            LogUtils.d("SmTracker", "when stop. mSmConf is null");
        }
    }

    /**
     * 开始scheduler 任务
     */
    static void startUploadScheduler() {
        // Posted rather than run directly, so the upload start happens on the recv thread after
        // everything posted before it.
        UploadStartRunnable uploadStartRunnable = new UploadStartRunnable();
        if (sRecvHandler != null) {
            if (!sRecvHandler.post(uploadStartRunnable)) {
                LogUtils.d("SmTracker", "put upload scheduler start runnable fail");
            }
        } else {
            LogUtils.d("SmTracker", "put upload scheduler start runnable. recv handler is empty.");
        }
    }

    /**
     * 数据采集函数
     *
     * @param event  事件
     * @param params 参数
     */
    public static void track(String event, Map<String, Object> params) {
        // Never throws to the app: any Throwable from validation or posting is logged and
        // swallowed.
        try {
            unsafeTrack2(event, params);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    public static class Device {
        public final String osName = "android";                // 操作系统
        public String osVersion = null;                        // 安卓操作系统版本
        public String model = null;                            // 厂商+品牌信息
        public String screen = null;                           // 屏幕分辨率
        public String imei = null;                             // imei
        public String mac = null;                              // WiFi的物理地址
        public String androidId = null;                        // android id
        public String sdkVersion = null;                       // 字符串类型的sdk版本

        /**
         * Copies each field into a new instance built with the constructor, so Cloneable is not
         * needed. osName is final and already set in every instance.
         */
        @Override
        public Device clone() {
            Device copy = new Device();
            copy.osVersion = osVersion;
            copy.model = model;
            copy.screen = screen;
            copy.imei = imei;
            copy.mac = mac;
            copy.androidId = androidId;
            copy.sdkVersion = sdkVersion;
            return copy;
        }
    }

    /**
     * toString renders the three fields as a JSON object, for example
     * {"isLow":false,"available":100,"threshold":50}. It falls back to an empty string if building
     * the JSON throws.
     */
    public static class Memory {

        public boolean isLow;
        public long available;
        public long threshold;

        @Override
        public String toString() {
            String info = "";
            try {
                JSONObject json = new JSONObject();
                json.put("isLow", isLow);
                json.put("available", available);
                json.put("threshold", threshold);
                info = json.toString();
            } catch (JSONException e) {
                LogUtils.e(e);
            }
            return info;
        }
    }
}
