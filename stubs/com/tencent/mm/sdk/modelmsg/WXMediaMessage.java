package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK: a shared message with its title, description, thumbnail
 * bytes and the web page it points to.
 */
public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Only a web page can be shared here, whereas in the WeChat SDK this field takes any media
     * object, such as text, image, music or video.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
