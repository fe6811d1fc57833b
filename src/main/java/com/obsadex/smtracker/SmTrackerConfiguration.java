/*
 * Caller-side, mutable settings object handed to SmTracker.init, which validates it with
 * checkConfiguration and copies its values into SmConfiguration. Only device and network may be
 * left null, since init fills them in on this same object before copying.
 */
package com.obsadex.smtracker;

/**
 * @ClassName SmTrackerConfiguration
 * 返回给客户使用的配置内容
 */
public class SmTrackerConfiguration {
    private boolean isDebug = false;        // 设置debug 用于设置调试
    private String appid = null;            // app id 用于设置app id
    private String secretKey = null;        // secret key 用于设置secret key
    private String appVersion = null;       // app 版本 用于设置app 版本
    private String channel = null;          // app 渠道 用于设置app 渠道
    /**
     * On by default, so init sets up CrashHandler unless setIsCrashTracking(false) is called.
     */
    private boolean isCrashTracking = true; // crash收集开关 用于设置crash收集
    private int httpType = 1;               // http 类型 用于设置http类型
    private String httpUrl = null;          // url 用于设置url
    /**
     * Must be non-null and non-empty; the array is passed on by reference.
     */
    private byte[] rsaPublicKey = null;     // rsa公钥 用于设置rsa 公钥
    private byte[] httpsPublicKey = null;   // https公钥
    /**
     * A null value is replaced by Utils.getNetworkType at init. An empty string is kept and later
     * becomes "unknown".
     */
    private String network = null;          // 网络 用于设置网络类型
    /**
     * A null value is replaced at init by Utils.collectDeviceInfo.
     */
    private SmTracker.Device device = null;           // 设备信息 用于设置设备信息

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppid() {
        return appid;
    }

    public String getChannel() {
        return channel;
    }

    public SmTracker.Device getDevice() {
        return device;
    }

    public int getHttpType() {
        return httpType;
    }


    public String getHttpUrl() {
        return httpUrl;
    }


    public byte[] getHttpsPublicKey() {
        return httpsPublicKey;
    }

    public String getNetwork() {
        return network;
    }

    public byte[] getRsaPublickey() {
        return rsaPublicKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public boolean isCrashTracking() {
        return isCrashTracking;
    }

    public boolean ismIsDebug() {
        return isDebug;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDevice(SmTracker.Device device) {
        this.device = device;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setHttpsPublicKey(byte[] httpsPublicKey) {
        this.httpsPublicKey = httpsPublicKey;
    }

    public void setIsCrashTracking(boolean isCrashTracking) {
        this.isCrashTracking = isCrashTracking;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setNetwork(String network) {
        this.network = network;
    }


    public void setRsaPublicKey(byte[] rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

}
