package com.qiniu.android.common;

/**
 * Stand-in for the cloud storage upload SDK: a storage region. Every region uploads to the one
 * upload URL of {@link com.qiniu.android.storage.UploadManager}; the region is only kept.
 */
public final class Zone {

    public static final Zone zone1 = new Zone("zone1");

    private final String name;

    private Zone(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
