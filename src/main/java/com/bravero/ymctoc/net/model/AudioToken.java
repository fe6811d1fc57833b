/*
 * Every field has a getter and a setter and none is checked, so audioToken may hold either form
 * described above, and callers must tell the two apart themselves.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A voice message: the upload token (or the local file until uploaded), its length in seconds and
 * unRead 1 until the receiver has played it.
 */
public class AudioToken extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String audioToken;
    /**
     * Held as whole seconds in an int, so any fraction is gone before it is set.
     */
    public int intervalTime;
    public int unRead;

    public String getAudioToken() {
        return audioToken;
    }

    public void setAudioToken(String audioToken) {
        this.audioToken = audioToken;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }
}
