package com.sina.weibo.sdk.api.share;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK: a post to share: its text, the link it carries and a picture.
 */
public class SendMessageToWeiboRequest {

    public String transaction;
    public String text;
    public String actionUrl;
    public Bitmap image;
}
