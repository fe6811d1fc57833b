/*
 * Holds a topic whose type tells which of post or product carries its body, together with a tag
 * and the isTop flag. Post is a nested Serializable that holds the publishing details and the
 * counts.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic. type 1 is a text post (post), type 2 a product (product).
 */
public class Topic extends BaseObject {
    private static final long serialVersionUID = 1L;

    public int type;
    public String content;
    public Tag tag;
    public BaseProduct product;
    public Post post;
    public boolean isTop;

    public String getContent() {
        return content;
    }

    /**
     * The post of a topic: who published it and when, its pictures and its counts.
     */
    public static class Post implements Serializable {
        private static final long serialVersionUID = 1L;

        public BaseUser publicer;
        public String date;
        public ArrayList<BaseImage> images;
        /**
         * These counts are kept exactly as sent; nothing here changes them when isFav changes.
         */
        public int favNum;
        public int commentNum;
        public boolean isFav;

        public boolean isFav() {
            return isFav;
        }
    }
}
