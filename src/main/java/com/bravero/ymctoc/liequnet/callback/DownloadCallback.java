/*
 * Narrows ResponseCallbackImpl to File results and makes onSuccess abstract, so every download
 * caller must handle the saved file.
 */
package com.bravero.ymctoc.liequnet.callback;

import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.io.File;

/**
 * Callback of HttpApiBase.download: onSuccess gets the file saved at the requested path, onFailed
 * the error (also when offline).
 */
public abstract class DownloadCallback extends ResponseCallbackImpl<File> {

    @Override
    public abstract void onSuccess(File file);
}
