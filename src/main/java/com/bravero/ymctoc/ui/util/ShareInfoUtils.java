/*
 * Turns a ShareInfo into a share request and passes it to the QQ or WeChat helper singleton. The
 * QQ path fills a QQSendParam with title, summary, image URL, target URL and app name, then sends
 * it to a friend or to QZone. The WeChat path fills a WXSendParam.Builder with content, web URL
 * and title, then loads the share image on the worker pool. It sends only after the bitmap
 * arrives. Both entry points return silently for a null ShareInfo and fall back to a fixed default
 * image URL when the share has no image object.
 */
package com.bravero.ymctoc.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ShareInfo;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymsdk.utility.thirdparty.qq.QQSendParam;
import com.bravero.ymsdk.utility.thirdparty.qq.QQUtility;
import com.bravero.ymsdk.utility.thirdparty.wx.WXSendParam;
import com.bravero.ymsdk.utility.thirdparty.wx.WXUtility;

/**
 * 分享工具
 */
public class ShareInfoUtils {
    /**
     * shareToQQ sends every value other than MSG_QQ to QZone, including the WeChat values.
     * shareToWeChat only checks for MSG_WX_CIRCLE_SHARE, so every other value goes to a WeChat
     * friend.
     */
    public enum ShareType {
        MSG_QQ,         //QQ好友
        MSG_QZONE,      //QQ空间
        MEG_WX_SHARE,   //微信好友
        MSG_WX_CIRCLE_SHARE,//微信朋友圈
    }
    /**
     * 使用微信分享图片
     */
    private static void sendWeChatWithImage(final Context context, final String imageUrl, final WXSendParam.Builder builder) {
        // The image load starts from a pool thread. The builder is completed and the message sent
        // only inside the completion callback, so the caller returns before anything is shared.
        WorkingThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    // A failed or cancelled load leaves the message unsent and gives the caller no
                    // signal.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The bitmap is added to the caller's builder here, as the last step
                        // before build().
                        WXSendParam wxSendParam = builder.bitmap(loadedImage)
                                .build();
                        WXUtility.getInstance().sendMessage(context, wxSendParam);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        });
    }

    public static void shareToQQ(Activity activity, ShareInfo shareInfo ,ShareType shareType, IUiListener shareListener) {
        if (shareInfo == null) {
            return;
        }
        String defaultimage = "http://images.example/group1/M07/3B/A6/Cgo2EFQ06XWAaGiwAAAZB3TK5uI931.png";
        // The default image is used only when the image object is null. A non-null image whose
        // getImageUrl() returns null passes null on.
        String imageUrl = shareInfo.image !=null ?shareInfo.image.getImageUrl():defaultimage;
        String title = shareInfo.title;
        String content = shareInfo.getContent();
        QQSendParam qqSendParam = new QQSendParam();
        qqSendParam.setTitle(title);
        qqSendParam.setSummary(content);
        qqSendParam.setImageUrl(imageUrl);
        qqSendParam.setTargetUrl(shareInfo.getUrl());
        qqSendParam.setAppName(activity.getString(R.string.app_name));
        // Only MSG_QQ selects a friend share; any other value, null included, goes to QZone.
        if (shareType == ShareType.MSG_QQ) {
                QQUtility.getInstance().shareToQQ(activity, qqSendParam, shareListener);
        } else {
                QQUtility.getInstance().shareToQZone(activity, qqSendParam, shareListener);
        }
    }

    public static void shareToWeChat(final Context context, final ShareInfo shareInfo ,
                                     ShareType shareType) {
        if (shareInfo == null) {
            return;
        }
        String defaultimage = "http://images.example/group1/M07/3B/A6/Cgo2EFQ06XWAaGiwAAAZB3TK5uI931.png";
        String imageUrl = shareInfo.image != null ? shareInfo.image.getImageUrl() : defaultimage;
        String title = shareInfo.title;
        String content = shareInfo.getContent();
        // The last argument is true only for MSG_WX_CIRCLE_SHARE.
        WXSendParam.Builder builder = new WXSendParam.Builder(3, content, shareType == ShareType.MSG_WX_CIRCLE_SHARE);
        builder.webUrl(shareInfo.getUrl())
                .title(title);
        sendWeChatWithImage(context, imageUrl, builder);
    }
}
