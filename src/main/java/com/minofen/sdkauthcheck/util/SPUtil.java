/*
 * Thin wrappers over one private SharedPreferences file, ZA_SDK_AUTH_CHECK, for reading and
 * writing typed values; AuthHelper uses it to keep the access token under KEY_TOKEN between runs.
 */
package com.minofen.sdkauthcheck.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    public final static String KEY_TOKEN = "KEY_TOKEN";

    /**
     * 获取保存在手机里面的boolean类型数据
     */
    public static Boolean getBooleanData(Context context, String key, Boolean defaultObject){
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultObject);
    }

    /**
     * 获取保存在手机的float类型数据
     */
    public static Float getFloatData(Context context, String key, Float defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultObject);
    }

    /**
     * 获取保存在手机里面的Integer类型的数据
     */

    public static Integer getIntegerData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        // Missing keys read as 0; this getter takes no caller-supplied default.
        return sp.getInt(key, 0);
    }

    /**
     * 获取保存在手机里面的Long类型数据
     */
    public static Long getLongData(Context context, String key, Long defaultObject){
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        return sp.getLong(key, defaultObject);
    }

    /**
     * 获取保存在手机里面的String类型数据
     */
    public static String getStringData(Context context, String key, String defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        // Returns the default when the key is absent; AuthHelper passes an empty string so a
        // missing token starts a server check.
        return sp.getString(key, defaultObject);
    }


    public static void saveData(Context context, String key, Object object) {
        // The runtime class's simple name picks the put method, so a null object throws
        // NullPointerException here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            edit.putString(key, (String) object);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            // Any other type matches no branch; commit still runs but writes nothing.
            edit.putLong(key, (Long) object);
        }
        // commit writes synchronously and blocks the caller until the file is stored.
        edit.commit();
    }


    /**
     * 保存String类型数据
     */
    public static void saveStringData(Context context, String key, String defaultObject){
        SharedPreferences sp = context.getSharedPreferences("ZA_SDK_AUTH_CHECK", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The third argument is the value stored under key.
        edit.putString(key, defaultObject);
        edit.commit();
    }
}
