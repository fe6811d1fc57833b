package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK: the web page of a shared message.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
