/*
 * Holds the SDK's internal, mutable configuration. SmTracker.doInit creates one instance, sets the
 * start time and Context, then calls copy() to pull in the caller's SmTrackerConfiguration values.
 * Upload, retry, HTTP, encryption and signing settings keep the defaults below unless a setter
 * changes them. SmTracker, and the upload scheduler it initializes, then read values through the
 * getters of the shared SmTracker.sConfiguration. The interval getters choose the debug or normal
 * value from mIsDebug on every call. mIsStop is the flag that SmTracker.stop() sets and that track
 * checks before queuing events.
 */
package com.obsadex.smtracker;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: SmConfiguration
 * @Description: 保存配置信息
 */
public class SmConfiguration {
    private String mSmTrackerSDKVersion = "3";       // semtracker版本号
    private Context mContext = null;                // 上下文
    /**
     * Not set by copy(); doInit stores the epoch time in milliseconds here as a decimal string
     * (new Date().getTime() + "").
     */
    private String mStartTime = null;               // 启动时间
    private String mAppId = null;                   // appid 外部提供
    private String mSecretKey = null;                // 安全密钥 外部提供
    private String mAppVersion = null;              // app版本号 外部提供
    /**
     * Null when copy() saw no Device. Otherwise it is a new map that always has all eight keys,
     * with "" for any null or empty device field (see putMap).
     */
    private HashMap<String, String> mDeviceInfos = null;          // 设备信息 外部提供
    /**
     * copy() never fills this, so it stays null until setmMemory is called.
     */
    private HashMap<String, Object> mMemory = null;                // 内存信息
    /**
     * After copy() this is never null or empty, because both become "unknown". buildEventJson
     * writes it into every event, so events carry the network seen at init, not the network at the
     * time of the event.
     */
    private String mStartNetWork = null;                 // 启动网络情况 外部提供
    private boolean mIsDebug = false;                      // 是否为debug模式 外部提供
    /**
     * SmTracker.stop() sets it to true, after which track drops new events; setmIsStop(false) is
     * the only way to clear it.
     */
    private boolean mIsStop = false;                       // 是否手动停止  true:停止 false:未停止
    /**
     * Defaults to false here, but copy() always overwrites it from SmTrackerConfiguration, whose
     * own default is true.
     */
    private boolean mIsCrashTracking = false;              // 是否跟踪crash信息 外部提供
    private String mChannel = null;                 // 渠道 外部提供

    // db
    private LocalDb.LocalDbConfiguration mLocalDbConfiguration = new LocalDb.LocalDbConfiguration(); // 数据库设置 默认

    // 网络配置
    private int mHttpType = 1;                      // 传输类型 外部提供
    // 提供的用户配置参数
    private int mUploadFirstDelay = 0;               // 启动后第一次发送延迟 外部没有提供接口 默认配置
    /**
     * Returned by getmUploadInterval only while mIsDebug is false; setmUploadInterval writes this
     * field alone.
     */
    private int mUploadInterval = 120;               // 发送间隔 外部没有提供接口 默认配置
    /**
     * Has no setter, so debug mode always uses this default through getmUploadInterval.
     */
    private int mUploadIntervalDebug = 20;          // debug模式下发送间隔 外部没有提供接口 默认配置
    private int mUploadFailInterval = 300;           // 发送失败时间间隔 外部没有提供接口 默认配置
    /**
     * Has no setter; getmUploadFailInterval returns it whenever mIsDebug is true.
     */
    private int mUploadFailIntervalDebug = 30;      // debug模式下发送失败时间间隔 外部没有提供接口 默认配置
    private int mUplaodFailMax = 3;                  // 发送失败最大次数 外部没有提供接口 默认配置
    private int mBatchMaxLine = 50;                  // 每次最大发送日志量 外部没有提供接口 默认配置
    private int mBatchRepeatMax = 2;                 // 每次最大发送重发次数 外部没有提供接口 默认配置
    /**
     * Setters store timeout and retry values as given, without range checks.
     */
    private int mHttpConnectionTimeOut = 10;         // 连接超时时间 外部没有提供接口 默认配置
    private int mHttpReadTimeOut = 30;               // 读取超时时间 外部没有提供接口 默认配置
    private int mHttpRetryMax = 2;                   // 重试最大值次数 外部没有提供接口 默认配置
    private int mHttpRetryInterval = 0;              // 重试发送间隔 外部没有提供接口 默认配置
    private String mHttpUploadUrl = null;           // 发送url 外部提供
    private boolean mIsOpenGzip = true;         // 是否开启gzip压缩默认开启 外部没有提供接口 默认配置

    // crypto param
    // 加密的方式
    private String mEncryptMode = "DESKEYRSA";       // 默认为“DESKEYRSA” 外部没有提供接口 默认配置
    /**
     * Passed with mRsaPublicKey and mDesIv to the DesKeyRsaEncrypter constructor in
     * SmTracker.initEncrypter. It is not read when mEncryptMode is anything but "DESKEYRSA".
     */
    private int mMd5KeepByte = 32;                   // md5保留的字节长度 外部没有提供接口 默认配置
    /**
     * copy() stores the caller's array reference rather than a copy, so later changes to that
     * array show here. Through init it is non-null and non-empty.
     */
    private byte[] mRsaPublicKey = null;            // rsa公钥 外部提供
    private String mDesIv = "qwertyui";              // des的iv 外部没有提供接口 默认配置
    // 证书设置
    private byte[] mHttpsPublicKey = null;           // https公钥 外部提供

    // 签名设置
    private String mSignMethod = "SKIP"; // 签名方式 外部没有提供接口 默认配置
    private int mSignBodyLength = 32;   // 签名使用的body长度 外部没有提供接口 默认配置

    // getter
    public String getmAppId() {
        return mAppId;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public int getmBatchMaxLine() {
        return mBatchMaxLine;
    }

    public int getmBatchRepeatMax() {
        return mBatchRepeatMax;
    }

    public String getmChannel() {
        return mChannel;
    }

    public Context getmContext() {
        return mContext;
    }

    public String getmDesIv() {
        return mDesIv;
    }

    public HashMap<String, String> getmDeviceInfos() {
        return mDeviceInfos;
    }

    public String getmEncryptMode() {
        return mEncryptMode;
    }

    public int getmHttpConnectionTimeOut() {
        return mHttpConnectionTimeOut;
    }

    public int getmHttpReadTimeOut() {
        return mHttpReadTimeOut;
    }

    public int getmHttpRetryInterval() {
        return mHttpRetryInterval;
    }

    public int getmHttpRetryMax() {
        return mHttpRetryMax;
    }

    public int getmHttpType() {
        return mHttpType;
    }

    public String getmHttpUploadUrl() {
        return mHttpUploadUrl;
    }

    public byte[] getmHttpsPublicKey() {
        return mHttpsPublicKey;
    }

    public boolean getmIsDebug() {
        return mIsDebug;
    }

    public boolean getmIsOpenGzip() {
        return mIsOpenGzip;
    }

    public boolean getmIsStop() {
        return mIsStop;
    }

    public LocalDb.LocalDbConfiguration getmLocalDbConfiguration() {
        return mLocalDbConfiguration;
    }

    public int getmMd5KeepByte() {
        return mMd5KeepByte;
    }

    public HashMap<String, Object> getmMemory() {
        return mMemory;
    }

    public byte[] getmRsaPublicKey() {
        return mRsaPublicKey;
    }

    public String getmSecretKey() {
        return mSecretKey;
    }

    public int getmSignBodyLength() {
        return mSignBodyLength;
    }

    public String getmSignMethod() {
        return mSignMethod;
    }

    public String getmSmTrackerSDKVersion() {
        return mSmTrackerSDKVersion;
    }

    public String getmStartNetWork() {
        return mStartNetWork;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public int getmUplaodFailMax() {
        return mUplaodFailMax;
    }

    /**
     * Chosen per call from mIsDebug. With the defaults it returns 300 normally and 30 in debug
     * mode. setmUploadFailInterval changes only the normal value, so it has no effect while debug
     * is on.
     */
    public int getmUploadFailInterval() {
        if (mIsDebug)
            return mUploadFailIntervalDebug;
        else
            return mUploadFailInterval;
    }

    public int getmUploadFirstDelay() {
        return mUploadFirstDelay;
    }

    /**
     * Same choice as getmUploadFailInterval: with the defaults it returns 120 normally and 20 in
     * debug mode.
     */
    public int getmUploadInterval() {
        if (mIsDebug)
            return mUploadIntervalDebug;
        else
            return mUploadInterval;
    }

    /**
     * Read by SmTracker.initCrashTracking to decide whether CrashHandler is initialized with the
     * stored Context.
     */
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public boolean isCrashTracking() {
        return mIsCrashTracking;
    }

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setmAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public void setmBatchMaxLine(int mBatchMaxLine) {
        this.mBatchMaxLine = mBatchMaxLine;
    }

    public void setmBatchRepeatMax(int mBatchRepeatMax) {
        this.mBatchRepeatMax = mBatchRepeatMax;
    }

    public void setmChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * The stored Context is later passed to LocalDb and CrashHandler by SmTracker.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setmDesIv(String mDesIv) {
        this.mDesIv = mDesIv;
    }

    public void setmDeviceInfos(HashMap<String, String> mDeviceInfos) {
        this.mDeviceInfos = mDeviceInfos;
    }

    public void setmEncryptMode(String mEncryptMode) {
        this.mEncryptMode = mEncryptMode;
    }

    public void setmHttpConnectionTimeOut(int mHttpConnectionTimeOut) {
        this.mHttpConnectionTimeOut = mHttpConnectionTimeOut;
    }

    public void setmHttpReadTimeOut(int mHttpReadTimeOut) {
        this.mHttpReadTimeOut = mHttpReadTimeOut;
    }

    public void setmHttpRetryInterval(int mHttpRetryInterval) {
        this.mHttpRetryInterval = mHttpRetryInterval;
    }

    public void setmHttpRetryMax(int mHttpRetryMax) {
        this.mHttpRetryMax = mHttpRetryMax;
    }

    public void setmHttpType(int mHttpType) {
        this.mHttpType = mHttpType;
    }

    public void setmHttpUploadUrl(String mHttpUploadUrl) {
        this.mHttpUploadUrl = mHttpUploadUrl;
    }

    public void setmHttpsPublicKey(byte[] mHttpsPublicKey) {
        this.mHttpsPublicKey = mHttpsPublicKey;
    }

    public void setmIsCrashTracking(boolean mIsCrashTracking) {
        this.mIsCrashTracking = mIsCrashTracking;
    }

    public void setmIsDebug(boolean mIsDebug) {
        this.mIsDebug = mIsDebug;
    }

    public void setmIsOpenGzip(boolean mIsOpenGzip) {
        this.mIsOpenGzip = mIsOpenGzip;
    }

    public void setmIsStop(boolean mIsStop) {
        this.mIsStop = mIsStop;
    }

    public void setmLocalDbConfiguration(LocalDb.LocalDbConfiguration mLocalDbConfiguration) {
        this.mLocalDbConfiguration = mLocalDbConfiguration;
    }

    public void setmMd5KeepByte(int mMd5KeepByte) {
        this.mMd5KeepByte = mMd5KeepByte;
    }

    public void setmMemory(HashMap<String, Object> mMemory) {
        this.mMemory = mMemory;
    }

    public void setmRsaPublicKey(byte[] mRsaPublicKey) {
        this.mRsaPublicKey = mRsaPublicKey;
    }

    public void setmSecretKey(String mSecretKey) {
        this.mSecretKey = mSecretKey;
    }

    public void setmSignBodyLength(int mSignBodyLength) {
        this.mSignBodyLength = mSignBodyLength;
    }

    public void setmSignMethod(String mSignMethod) {
        this.mSignMethod = mSignMethod;
    }

    public void setmSmTrackerSDKVersion(String mSmTrackerSDKVersion) {
        this.mSmTrackerSDKVersion = mSmTrackerSDKVersion;
    }

    public void setmStartNetWork(String mStartNetWork) {
        this.mStartNetWork = mStartNetWork;
    }

    public void setmStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setmUplaodFailMax(int mUplaodFailMax) {
        this.mUplaodFailMax = mUplaodFailMax;
    }

    public void setmUploadFailInterval(int mUploadFailInterval) {
        this.mUploadFailInterval = mUploadFailInterval;
    }

    public void setmUploadFirstDelay(int mUploadFirstDelay) {
        this.mUploadFirstDelay = mUploadFirstDelay;
    }

    public void setmUploadInterval(int mUploadInterval) {
        this.mUploadInterval = mUploadInterval;
    }

    /**
     * 설정 정보 복제
     *
     * @param smTrackerConfiguration
     */
    public void copy(SmTrackerConfiguration smTrackerConfiguration) {
        // copy to
        mIsDebug = smTrackerConfiguration.ismIsDebug();                   // debug
        // These are plain assignments without checks. Only when the call comes from
        // SmTracker.doInit has checkConfiguration already rejected a null or empty app id, secret
        // key, version, URL, channel and RSA key. Fields not assigned here, such as the intervals,
        // encryption mode, start time and Context, keep their current values.
        mAppId = smTrackerConfiguration.getAppid();                       // app id
        mSecretKey = smTrackerConfiguration.getSecretKey();               // secret key
        mChannel = smTrackerConfiguration.getChannel();                   //渠道
        mIsCrashTracking = smTrackerConfiguration.isCrashTracking();      //crash tracking
        mHttpType = smTrackerConfiguration.getHttpType();                 //http type
        mHttpUploadUrl = smTrackerConfiguration.getHttpUrl();             //url
        mRsaPublicKey = smTrackerConfiguration.getRsaPublickey();         // rsa publickey
        mHttpsPublicKey = smTrackerConfiguration.getHttpsPublicKey();     // https public key
        mAppVersion = smTrackerConfiguration.getAppVersion();               // version

        // device info
        SmTracker.Device device = smTrackerConfiguration.getDevice();
        // doInit supplies a Device from Utils.collectDeviceInfo when the caller gave none. Through
        // init, this branch is taken only if that call also yields null; prepareUploadHeader then
        // adds no device entries.
        if (device == null) {
            mDeviceInfos = null;
        } else {
            // A new map is made on each call, so calling copy() again replaces earlier entries
            // instead of merging them.
            mDeviceInfos = new HashMap<String, String>();
            // Every key is always written, with a null or empty field storing the default. For
            // example, device.imei == null gives "imei" -> "" rather than a missing key. osName is
            // final in Device, so it is never empty.
            putMap(mDeviceInfos, "osName", device.osName, "");
            putMap(mDeviceInfos, "osVersion", device.osVersion, "");
            putMap(mDeviceInfos, "model", device.model, "");
            putMap(mDeviceInfos, "screen", device.screen, "");
            putMap(mDeviceInfos, "imei", device.imei, "");
            putMap(mDeviceInfos, "mac", device.mac, "");
            putMap(mDeviceInfos, "androidId", device.androidId, "");
            putMap(mDeviceInfos, "sdkVersion", device.sdkVersion, "");
        }

        // network info
        mStartNetWork = smTrackerConfiguration.getNetwork();
        // Null and empty both become "unknown". doInit fills a null network from
        // Utils.getNetworkType before copy() runs. An empty string set by the caller is not
        // replaced there, so it ends up as "unknown" here.
        if (mStartNetWork == null || TextUtils.equals(mStartNetWork, "")) {
            mStartNetWork = "unknown";
        }
    }

    // put to map
    public void putMap(Map<String, String> map, String key, String value, String def) {
        // Stores def when value is null or empty and value otherwise, so the key is always
        // present. map must be non-null, and a null def would store null.
        if (value == null || TextUtils.equals(value, "")) {
            map.put(key, def);
        } else {
            map.put(key, value);
        }
    }
}
