/*
 * Stores the chosen quality as its enum constant name under one config key and reads it back into
 * the enum. A missing key is the smart-mode state, so writing null removes the key instead of
 * storing a value.
 */
package com.bravero.ymctoc.utility;

import android.text.TextUtils;

import com.bravero.ymctoc.ui.model.PictureSetting;
import com.bravero.ymsdk.utility.ConfigUtils;

/**
 * The picture quality the user chose; null means none was chosen (smart mode).
 */
public class PictureSettingUtils {

    private static final String KEY_PICTURE_SETTING = "picture_setting";

    public static PictureSetting.SettingType getPictureSetting() {
        String name = ConfigUtils.getString(KEY_PICTURE_SETTING);
        // Both a missing key and an empty string read as smart mode.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // valueOf needs the exact constant name; a stored name no longer in the enum reads as
            // smart mode instead of throwing.
            return PictureSetting.SettingType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Saves the choice of the picture setting screen; null goes back to smart mode.
     */
    public static void setPictureSetting(PictureSetting.SettingType settingType) {
        if (settingType == null) {
            ConfigUtils.remove(KEY_PICTURE_SETTING);
        } else {
            ConfigUtils.putString(KEY_PICTURE_SETTING, settingType.name());
        }
    }
}
