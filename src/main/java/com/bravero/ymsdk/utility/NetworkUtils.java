/*
 * Reports whether the device's active network is a 3G or 4G mobile link. It takes the active
 * network from ConnectivityManager and maps known mobile subtypes to a yes/no answer.
 */
package com.bravero.ymsdk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 和网络相关的方法
 */
public class NetworkUtils {

	/**
	 * Returns null when the context is null or no network is active.
	 */
	private static NetworkInfo getActiveNetworkInfo2(Context context) {

		if (context == null)
			return null;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		return info;

	}


	/**
	 * Wi-Fi, no active network and any subtype not listed below all give false.
	 */
	public static boolean is3gOr4g(Context context) {

		boolean is3g4g = false;

		NetworkInfo netWorkInfo = getActiveNetworkInfo2(context);

		if (netWorkInfo != null) {

			if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// WiFi 不算 3G/4G
			} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

				// GPRS, EDGE, CDMA and 1xRTT are treated as 2G and give false. The EVDO,
				// HSPA-family, UMTS and LTE subtypes give true.
				switch (netWorkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
						is3g4g = false;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						is3g4g = true;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						is3g4g = true;
						break;
				}

			}
		}

		return is3g4g;

	}
}
