package com.bravero.ymctoc.ui.model;

import java.io.Serializable;

/**
 * The picture quality setting: Normal loads the normal pictures, Wifi loads the original pictures
 * when on wifi.
 */
public class PictureSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SettingType {
        Normal, Wifi
    }
}
