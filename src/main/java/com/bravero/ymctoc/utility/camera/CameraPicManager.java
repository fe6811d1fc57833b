/*
 * Holds one process-wide pair of lists, created lazily under a synchronized getInstance. The lists
 * are handed out as is, so every screen sees and changes the same data.
 */
package com.bravero.ymctoc.utility.camera;

import android.graphics.Bitmap;

import com.bravero.ymctoc.ui.activity.CameraActivity;

import java.util.ArrayList;

/**
 * The pictures taken in the camera screen and their thumbnails, kept index-aligned for the
 * screens that show and delete them.
 */
public class CameraPicManager {

    private static CameraPicManager instance;

    /**
     * Neither list is synchronized, and the manager never clears them; callers that add or remove
     * must change both lists at the same index.
     */
    private final ArrayList<CameraActivity.CameraPicInfo> cameraPicInfoList = new ArrayList<CameraActivity.CameraPicInfo>();
    private final ArrayList<Bitmap> thumbBitmapList = new ArrayList<Bitmap>();

    private CameraPicManager() {
    }

    public static synchronized CameraPicManager getInstance() {
        if (instance == null) {
            instance = new CameraPicManager();
        }
        return instance;
    }

    public ArrayList<CameraActivity.CameraPicInfo> getCameraPicInfoList() {
        return cameraPicInfoList;
    }

    public ArrayList<Bitmap> getThumbBitmapList() {
        return thumbBitmapList;
    }
}
