/*
 * Holds two enums used for searching: where a search was started, and which sort order applies.
 * SEARCH_SORT_TYPE pairs each order with an int code and prints that code.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class Search extends BaseObject {
    public enum SEARCH_FROM {
        /**
         * 标签搜索
         */
        TAG,

        /**
         * 首页标签搜索
         */
        HOME_TAG,

        /**
         * 附近搜索
         */
        NEARBY_SEARCH,

        /**
         * 首页搜索
         */
        HOME_SEARCH,

        /**
         * 品牌
         */
        BRAND,

        /**
         * 分类
         */
        CATEGORY,
        
        NEARBY_HOME,
        
        HOME_LAYER,

        /**
         * 活动-狂欢折扣
         */
        DISCOUNT
    }

    public enum SEARCH_SORT_TYPE {
        /**
         * 综合
         */
        ALL(0),

        /**
         * 附近
         */
        DISTAN(1),

        /**
         * 价格
         */
        PRICE_ONLY_ASC(2),

        /**
         * 价格
         */
        PRICE_ONLY_DESC(3),

        /**
         * 时间
         */
        DATE_ONLY(4);

        public int mType;

        SEARCH_SORT_TYPE(int type) {
            this.mType = type;
        }

        @Override
        public String toString() {
            // Appending the code to an empty string turns it into text, so PRICE_ONLY_DESC prints
            // as "3" and DATE_ONLY as "4".
            return mType + "";
        }
    }
}
