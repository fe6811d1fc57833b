/*
 * Immutable description of a WeChat share. The Builder takes the type, description and target
 * (chat or moments) up front, and the page address, title and picture through chained calls. build
 * copies them into final fields, which WXUtility reads when it makes the request.
 */
package com.bravero.ymsdk.utility.thirdparty.wx;

import android.graphics.Bitmap;

/**
 * A message to share to WeChat: a web page with title, description and thumbnail, sent to a
 * chat or to moments. Made with {@link Builder}.
 */
public class WXSendParam {

    /** The type of a web page message. */
    public static final int TYPE_WEB = 3;

    /**
     * Any value other than TYPE_WEB makes WXUtility report a failed share without sending.
     */
    private final int type;
    private final String description;
    /**
     * Chosen in the builder's constructor and fixed after that.
     */
    private final boolean toTimeline;
    private final String webUrl;
    private final String title;
    /**
     * Full-size picture; WXUtility scales it down to the thumbnail only when it sends.
     */
    private final Bitmap bitmap;

    private WXSendParam(Builder builder) {
        this.type = builder.type;
        this.description = builder.description;
        this.toTimeline = builder.toTimeline;
        this.webUrl = builder.webUrl;
        this.title = builder.title;
        this.bitmap = builder.bitmap;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /** True for moments, false for a chat. */
    public boolean isToTimeline() {
        return toTimeline;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        /**
         * The constructor's three values are final; the optional ones stay null until their
         * setters run.
         */
        private final int type;
        private final String description;
        private final boolean toTimeline;
        private String webUrl;
        private String title;
        private Bitmap bitmap;

        /** type is the kind of message ({@link #TYPE_WEB}); toTimeline true sends it to moments. */
        public Builder(int type, String description, boolean toTimeline) {
            this.type = type;
            this.description = description;
            this.toTimeline = toTimeline;
        }

        public Builder webUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** The picture, made into the thumbnail. */
        public Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Each call yields a separate param from the current builder values.
         */
        public WXSendParam build() {
            return new WXSendParam(this);
        }
    }
}
