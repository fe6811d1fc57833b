/*
 * Keeps past topic search keys in memory and in the preferences under one key. getHistory loads
 * the list lazily from the saved text. Each change goes through save, which writes the whole list
 * again. release drops only the in-memory copy, so the next getHistory reads from the preferences
 * again.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.TextUtils;

import com.bravero.ymsdk.utility.ConfigUtils;

import java.util.LinkedList;

/**
 * The keys of past topic searches, newest first, at most MAX_COUNT, kept in the preferences. The
 * list is read on first use; every change is written back at once.
 */
class TopicHistoryManager {

    private static final String KEY_TOPIC_HISTORY = "topic_search_history";
    /**
     * Keys are joined with this on save and split on it on load; empty pieces are skipped when
     * loading.
     */
    private static final String SEPARATOR = "\n";
    private static final int MAX_COUNT = 10;

    /**
     * Null until getHistory first loads it, and set back to null by release.
     */
    private LinkedList<String> history;

    /** The keys, newest first. */
    LinkedList<String> getHistory() {
        if (history == null) {
            history = new LinkedList<String>();
            String saved = ConfigUtils.getString(KEY_TOPIC_HISTORY);
            if (!TextUtils.isEmpty(saved)) {
                for (String key : saved.split(SEPARATOR)) {
                    if (!TextUtils.isEmpty(key)) {
                        history.add(key);
                    }
                }
            }
        }
        return history;
    }

    boolean hasHistory() {
        return !getHistory().isEmpty();
    }

    /** Puts the key first; an empty key is not kept. */
    void addHistory(String key) {
        // A key made only of spaces counts as empty and is ignored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
            return;
        }
        key = key.trim();
        LinkedList<String> keys = getHistory();
        // Removing the key first means a repeated key moves to the front and does not appear
        // twice.
        keys.remove(key);
        keys.addFirst(key);
        // If adding makes eleven keys, the oldest one at the end is dropped, leaving ten.
        while (keys.size() > MAX_COUNT) {
            keys.removeLast();
        }
        save();
    }

    void removeHistory(String key) {
        // The key is trimmed the same way addHistory stores it, and the list is saved only when a
        // key was actually removed.
        if (key != null && getHistory().remove(key.trim())) {
            save();
        }
    }

    void clear() {
        getHistory().clear();
        save();
    }

    /** Drops the copy held in memory; the saved keys stay. */
    void release() {
        history = null;
    }

    private void save() {
        ConfigUtils.putString(KEY_TOPIC_HISTORY, TextUtils.join(SEPARATOR, getHistory()));
    }
}
