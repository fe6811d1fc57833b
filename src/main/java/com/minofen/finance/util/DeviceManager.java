/*
 * Supplies a device ID and a device fingerprint. Each is cached in memory and in the
 * SP_DeviceManager shared preferences, so the same value comes back across launches. On a cache
 * miss the ID is built from the first non-empty of ANDROID_ID, the Wi-Fi MAC address, the IMEI or
 * a time-plus-random string, and is then hashed. The fingerprint comes from FingerprintGenerator.
 * The class also formats the current Wi-Fi IPv4 address.
 */
package com.minofen.finance.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.za.devicefingerprint.FingerprintGenerator;
import com.minofen.finance.common.AppContext;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceManager {

    private static DeviceManager instance;

    private Context context;
    private String deviceId;
    private String fingerprint;
    private final String prefsName = "SP_DeviceManager";
    private final String deviceIdKey = "deviceId";
    private final String fingerprintKey = "fingerprint";

    private void saveDeviceId(String deviceId) {
        // commit writes synchronously on the calling thread, so the ID is on disk before
        // getDeviceId returns.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(deviceIdKey, deviceId).commit();
    }

    /**
     * Lazily builds the one instance from AppContext's context, which must be available by the
     * first call.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager(AppContext.getContext());
        }
        return instance;
    }

    private DeviceManager(Context context) {
        this.context = context;
    }


    private String loadDeviceId() {
        String deviceId = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE).getString(deviceIdKey, null);
        return deviceId;
    }


    private String generateDeviceId() {
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = null;
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readMacAddress();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readImei();
        }
        if (TextUtils.isEmpty(deviceId)) {
            // Last resort: with time 1000 and random part 42 this gives 100042. The value differs
            // on every call, so saving it is what keeps the ID stable.
            deviceId = System.currentTimeMillis() + ""
                    + (int) (Math.random() * 10000);
        }
        try {
            // If hashing throws, the unhashed source value is returned and saved as the ID.
            deviceId = HashUtil.hash(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    // The IMEI, or null when it can't be read
    private String readImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String readMacAddress() {
        String macAddress = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                List<NetworkInterface> interfaces = Collections
                        .list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (!nif.getName().equalsIgnoreCase("wlan0"))
                        continue;

                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        // An empty string, not null; generateDeviceId treats both as missing and
                        // moves on to the IMEI.
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Bytes are masked to 0..255 and written without zero padding, so bytes
                        // 0x0A and 0x1B give a:1b.
                        buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                    break;
                }
            } catch (Exception e) {
                // no MAC address available
            }
        } else {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }
        }
        // Null when nothing could be read, including when an exception was swallowed above.
        return macAddress;
    }


    public String getFingerprint() {
        // Same lookup order as getDeviceId: memory first, then preferences, then a fresh value
        // that is saved.
        if(!TextUtils.isEmpty(this.fingerprint)) {
            return this.fingerprint;
        }
        this.fingerprint = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE).getString(fingerprintKey,null);
        if(TextUtils.isEmpty(this.fingerprint)) {
            this.fingerprint = new FingerprintGenerator().generate(context);
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putString(fingerprintKey, this.fingerprint).commit();
        }

        return this.fingerprint;
    }

    public String getDeviceId() {
        if(!TextUtils.isEmpty(this.deviceId)) {
            return this.deviceId;
        }
        this.deviceId = loadDeviceId();
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = generateDeviceId();
            saveDeviceId(this.deviceId);
        }
        return this.deviceId;
    }

    public String getIpAddress2() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress packs the IPv4 address with the first octet in the low byte.
        int ipAddress = wifiInfo.getIpAddress();

        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }
}
