/*
 * Immutable description of a Weibo post. The Builder collects the fields and build copies them
 * into final fields, so a param read by SinaWBUtility no longer changes when the builder is
 * changed.
 */
package com.bravero.ymsdk.utility.thirdparty.sinawb;

import android.graphics.Bitmap;

/**
 * A post to share to Weibo: its text, the link it carries (actionUrl), the address of its
 * picture (pathUrl) and the picture itself. Made with {@link Builder}.
 */
public class SWBSendParam {

    /**
     * TYPE_WEB is the only kind defined.
     */
    public enum SWEType {
        /** A post that links to a web page. */
        TYPE_WEB
    }

    private final SWEType type;
    private final String text;
    private final String pathUrl;
    private final String actionUrl;
    private final Bitmap bitmap;

    /**
     * Copies every builder field once; later builder calls do not reach an object that is already
     * built.
     */
    private SWBSendParam(Builder builder) {
        this.type = builder.type;
        this.text = builder.text;
        this.pathUrl = builder.pathUrl;
        this.actionUrl = builder.actionUrl;
        this.bitmap = builder.bitmap;
    }

    public SWEType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        /**
         * The type is fixed in the constructor; the other fields are optional and null when not
         * set.
         */
        private final SWEType type;
        private String text;
        private String pathUrl;
        private String actionUrl;
        private Bitmap bitmap;

        public Builder(SWEType type) {
            this.type = type;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder pathUrl(String pathUrl) {
            this.pathUrl = pathUrl;
            return this;
        }

        public Builder actionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
            return this;
        }

        public Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Each call makes a new param from the current builder state, so one builder can make
         * several posts.
         */
        public SWBSendParam build() {
            return new SWBSendParam(this);
        }
    }
}
