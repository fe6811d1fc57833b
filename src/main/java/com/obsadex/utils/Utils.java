/*
 * Static helpers for a tracker: collecting the app version, device details, memory state and
 * network type, plus map merging, file writing, truncation and gzip compression. Each collector
 * wraps its system calls in try/catch and logs through LogUtils, so a failure falls back to a
 * default value instead of throwing. The byte, string and compression helpers reject null input
 * with IllegalArgumentException.
 */
package com.obsadex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obsadex.smtracker.SmTracker;
import com.obsadex.smtracker.SmTracker.Device;
import com.obsadex.smtracker.SmTracker.Memory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class Utils {

	/**
	 * Starts from a copy of m1 and adds only the keys of m2 that m1 lacks, so m1 wins on
	 * conflicts. For example, {a:1} and {a:2,b:3} give {a:1,b:3}.
	 */
	private static HashMap<String, String> mergeMaps(HashMap<String, String> m1, HashMap<String, String> m2) {
		HashMap<String, String> m = new HashMap<String, String>(m1);
		Iterator<Map.Entry<String, String>> it = m2.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			if (!m.containsKey(e.getKey())) {
				m.put(e.getKey(), e.getValue());
			}
		}
		return m;
	}
	
	/**
	 * An IOException on close is logged, not thrown, so it cannot hide an exception already
	 * leaving a finally block.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ex) {
			LogUtils.e(ex);
		}
	}

	/**
	 * 获取应用版本名
	 */
	public static String collectAppVersion(Context ctx) {
		// Returns "" when the package lookup fails or versionName is null.
		String versionName = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				versionName = pi.versionName == null ? "" : pi.versionName;
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return versionName;
	}

	/**
	 * Each source has its own try block, so one failing lookup leaves only that field at its
	 * default while the others are still filled.
	 */
	public static Device collectDeviceInfo(Context context) {

		String imei = "";
		String screen = "";
		String androidId = "";
		String mac = "";

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			LogUtils.e(e);
		}

		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// A 1080x1920 screen at density 3.0 gives "1080*1920*3.00".
			screen = String.format("%d*%d*%4.2f", dm.widthPixels, dm.heightPixels, dm.density);
		} catch (Exception e) {
			LogUtils.e(e);
		}

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			LogUtils.e(e);
		}

		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			LogUtils.e(e);
		}

		Device device = new SmTracker.Device();
		device.osVersion = Build.VERSION.RELEASE;
		device.model = Build.MODEL;
		device.screen = screen;
		device.imei = imei;
		device.mac = mac;
		device.androidId = androidId;
		device.sdkVersion = String.format("%d", Build.VERSION.SDK_INT);

		return device;
	}

	/**
	 * 收集可用内存数据
	 */
	public static Memory collectMemoryInfo(final Context context) {
		// A null context yields null instead of a Memory, so callers must check for it.
		if (context == null) {
			return null;
		}

		Memory memory = new Memory();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		memory.available = memoryInfo.availMem;
		memory.isLow = memoryInfo.lowMemory;
		memory.threshold = memoryInfo.threshold;

		return memory;
	}

	/**
	 * Returns "unknown" when there is no connectivity service, no active network, an unlisted
	 * mobile subtype, or an exception. Wi-Fi gives "wifi", mobile subtypes give lowercase names
	 * such as "lte", and any other connection type gives "nonetwork".
	 */
	public static String getNetworkType(final Context context) {

		String networkType = "unknown";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return "unknown";
			}
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				networkType = "unknown";
			} else {
				int netType = ni.getType();
				switch (netType) {
				case ConnectivityManager.TYPE_WIFI:
					networkType = "wifi";
					break;
				case ConnectivityManager.TYPE_MOBILE:
					int netSubType = ni.getSubtype();
					switch (netSubType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						networkType = "gprs";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						networkType = "edge";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						networkType = "umts";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						networkType = "hsdpa";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						networkType = "hsupa";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						networkType = "hspa";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						networkType = "evdo0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						networkType = "evdoa";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						networkType = "evdob";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkType = "iden";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						networkType = "lte";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						networkType = "hspap";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						networkType = "cdma";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						networkType = "ehrpd";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						networkType = "unknown";
						break;
					default:
						networkType = "unknown";
						break;
					}
					break;
				default:
					networkType = "nonetwork";
					break;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return networkType;
	}

	/**
	 * Returns null unless external storage is mounted.
	 */
	public static String getSdCardRootDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
	}

	/**
	 * When only one map is given, that same instance is returned. When both are given, a new map
	 * is built with m1's values taking priority.
	 */
	public static HashMap<String, String> mapMerge(HashMap<String, String> m1, HashMap<String, String> m2) {
		if (m1 == null && m2 == null) {
			return null;
		} else if (m1 != null && m2 == null) {
			return m1;
		} else if (m1 == null && m2 != null) {
			return m2;
		} else {
			return mergeMaps(m1, m2);
		}
	}	
	
	/**
	 * Creates or overwrites the file. Open and write errors reach the caller, while a failure on
	 * close is only logged.
	 */
	public static void writeFile(String fileName, byte[] data) throws IOException {
		FileOutputStream fos = null;
		try {					
			File file  = new File(fileName);
			fos = new FileOutputStream(file);								
			fos.write(data);		
			fos.flush();
		} finally {
			if (fos != null) {
				closeQuietly(fos);
				fos = null;
			}
		}
	}
	
    /**
     * Returns the input array itself when it is no longer than len, and otherwise a copy of its
     * first len bytes. A negative len makes the array allocation throw NegativeArraySizeException.
     */
    public static byte[] cutBytes(byte[] bytes, int len) {
        if (bytes == null) {
            throw new IllegalArgumentException("empty bytes");
        }
        
        if (bytes.length > len) {
        	byte[] newBytes = new byte[len];
        	System.arraycopy(bytes, 0, newBytes, 0, len);
        	return newBytes;
        }

        return bytes;
    }	
	
    public static byte[] compress(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("empty str");
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream stream = new GZIPOutputStream(os);
        stream.write(bytes);
        // Closing writes the gzip trailer; reading os before this would return an incomplete
        // stream.
        stream.close();
        return os.toByteArray();
    }	
	    
    /**
     * Counts UTF-16 chars, so "abcdef" with len 3 gives "abc", and a cut can split a surrogate
     * pair.
     */
    public static String cutString(String str, int len) {
        if (str == null) {
            throw new IllegalArgumentException("empty str");
        }
        if (str.length() > len) return str.substring(0, len);

        return str;
    }	
}
