/*
 * Defines only the enum of message-reminder kinds. Each constant carries a key, a display title
 * and the string resource for an empty list, and fromString turns link text back into a constant.
 */
package com.bravero.ymctoc.ui.adapter;

import com.bravero.ymctoc.R;

/**
 * The message centre's reminder kinds. Only the kind enum is used: it names the list that
 * MessageRemindActivity shows, travels in intents and comes from the name of a message_remind
 * link.
 */
public class MessageAdapter {

    public enum MyMessageType {
        MY_COMMENT("comment", "评论", R.string.remind_empty_comment),
        MY_NOTIFICATION("notification", "通知", R.string.remind_empty_notification),
        MY_TRANSACTION_REMIND("tradeRemind", "交易提醒", R.string.remind_empty_trade),
        MY_TRADE_BARGAIN("bargainRemind", "侃价", R.string.remind_empty_bargain);

        /**
         * Read only by fromString, for matching.
         */
        private final String key;
        private final String displayContent;
        private final int emptyContent;

        MyMessageType(String key, String displayContent, int emptyContent) {
            this.key = key;
            this.displayContent = displayContent;
            this.emptyContent = emptyContent;
        }

        /**
         * The kind a link names, by its key (comment, notification, tradeRemind, bargainRemind) or
         * by the constant's name, ignoring case; null for anything else.
         */
        public static MyMessageType fromString(String value) {
            if (value == null) {
                return null;
            }
            for (MyMessageType type : values()) {
                // Either form matches, so "tradeRemind" and "my_transaction_remind" both give
                // MY_TRANSACTION_REMIND. The first constant that matches wins.
                if (type.key.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }

        /** The title of the list. */
        public String getDisplayContent() {
            return displayContent;
        }

        /** The string resource shown while the list is empty. */
        public int getEmptyContent() {
            return emptyContent;
        }
    }
}
