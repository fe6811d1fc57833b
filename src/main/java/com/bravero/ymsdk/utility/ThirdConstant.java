/*
 * Holds constants for third-party login: app keys, a redirect address and permission scopes for
 * Weibo, QQ and WeChat.
 */
package com.bravero.ymsdk.utility;

/**
 * 第三方登录 常量
 */
public class ThirdConstant {

    //weibo app key
    public static final String SINAWEIBO_APPKEY = "YOUR_SINAWEIBO_APPKEY";

    //weibo 回调地址
    public static final String SINAWEIBO_REDIRECT_URI = "https://api.weibo.com/oauth2/default.html";

    /**
     * Weibo permission scopes, joined into one comma-separated string with no spaces.
     */
    public static final String SINAWEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    //QQ APPID
    public static final String QQ_APPID = "YOUR_QQ_APPID";

    //QQ范围
    public static final String QQ_SCOPE = "all";

    //微信id
    public static final String WEIXINAPPID = "YOUR_WEIXIN_APPID";

    /**
     * Named without a platform prefix, unlike the other keys here.
     */
    public static final String AppSecret = "YOUR_APP_SECRET";
}
