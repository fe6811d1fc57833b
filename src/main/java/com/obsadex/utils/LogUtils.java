/*
 * Wraps android.util.Log behind two static switches: an enabled flag and a minimum level. Each
 * d/i/v/w/e call writes only when logging is enabled and the level is at or below that method's
 * priority. The template variants go through formatMessage, which expands String[] arguments and
 * adds the calling thread's id. The wtf variants check only the level, ignoring enabled, and write
 * at error priority.
 */
package com.obsadex.utils;

import android.util.Log;

public class LogUtils {

	private static boolean enabled = true;
	/**
	 * Log priorities rise from VERBOSE to ERROR, so VERBOSE lets every call through. After
	 * setLevel(Log.WARN), only the w, e and wtf calls write.
	 */
	private static int level = Log.VERBOSE;

	public static void d(String tag, String msg) {
		if (enabled && level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String tpl, Object... args) {
		if (enabled && level <= Log.DEBUG) {
			Log.d(tag, formatMessage(tpl, args));
		}
	}

	public static void e(String tag, String msg) {
		if (enabled && level <= Log.ERROR) {
			Log.e(tag, msg);
		}

	}

	public static void e(String tag, String tpl, Object... args) {
		if (enabled && level <= Log.ERROR) {
			Log.e(tag, formatMessage(tpl, args));
		}
	}

	private static String formatMessage(String tpl, Object... args) {
		// Replaces String[] entries in the caller's varargs array itself, so an Object[] passed
		// directly is changed.
		for (int i = 0, len = args.length; i < len; ++i) {
			// Without this step, %s would print the array's identity instead of its elements.
			if (args[i] instanceof String[]) {
				args[i] = arrayToString((String[]) args[i]);
			}
		}

		String msg = String.format(tpl, args);

		// A message "hi" logged from thread 12 comes out as "[12] hi".
		return "[" + Thread.currentThread().getId() + "] " + msg;
	}

	/**
	 * {"a","b"} becomes "[a, b]" and an empty array becomes "[]". The last element is added after
	 * the loop so that no trailing separator is left.
	 */
	static private String arrayToString(String[] args) {
		String result = "";
		if (args.length == 0) {
			result = "[]";
		} else {
			result = "[";
			for (int i = 0, len = args.length - 1; i < len; ++i) {
				result += args[i];
				result += ", ";
			}
			result += args[args.length - 1];
			result += "]";
		}
		return result;
	}

	public static void i(String tag, String msg) {
		if (enabled && level <= Log.INFO) {
			Log.i(tag, msg);
		}

	}

	public static void i(String tag, String tpl, Object... args) {
		if (enabled && level <= Log.INFO) {
			Log.i(tag, formatMessage(tpl, args));
		}

	}

	/**
	 * Prints to standard error whenever enabled, whatever the level.
	 */
	public static void e(Throwable e) {
		if (enabled) {
			e.printStackTrace();
		}
	}

	public static void setDebug(boolean b) {
		enabled = b;
	}

	public static void setLevel(int level) {
		LogUtils.level = level;
	}

	public static void v(String tag, String msg) {
		if (enabled && level <= Log.VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String tpl, Object... args) {
		if (enabled && level <= Log.VERBOSE) {
			Log.v(tag, formatMessage(tpl, args));
		}
	}

	public static void w(String tag, String msg) {
		if (enabled && level <= Log.WARN) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String tpl, Object... args) {
		if (enabled && level <= Log.WARN) {
			Log.w(tag, formatMessage(tpl, args));
		}
	}

	/**
	 * Still writes when setDebug(false) has been called; only a level above ERROR silences it.
	 */
	public static void wtf(String tag, String msg) {
		if (level <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void wtf(String tag, String tpl, Object... args) {
		if (level <= Log.ERROR) {
			Log.e(tag, formatMessage(tpl, args));
		}
	}	
}
