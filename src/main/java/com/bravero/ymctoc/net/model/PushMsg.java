/*
 * Carries one pushed message: a command number, an optional banner, friend and message data, an H5
 * link, a timestamp, unread counts and several short id strings. Each field has a plain getter and
 * setter, and toString builds a one-line summary of most fields. Nothing here validates or parses
 * the values.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class PushMsg extends BaseObject {
    private static final long serialVersionUID = -1650817233710893134L;
    private Banner banner;
    private String c;
    /**
     * Explicitly starts at 0, which is also the int default, so a message whose command was never
     * set reports cmd 0.
     */
    private int cmd = 0;
    private String friendId;
    private String friendName;
    private String h5Url;
    private boolean hasConsult;
    private String messageId;
    private String t;
    private String target;
    private long time;
    private UnReadMsgCount unRead;
    private String bId;
    private String oid;
    private String pId;
    private String sId;


    public Banner getBanner() {
        return banner;
    }

    public String getbId() {
        return bId;
    }

    public String getC() {
        return c;
    }

    public int getCmd() {
        return cmd;
    }


    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }


    public String getH5Url() {
        return h5Url;
    }

    /**
     * The getter for hasConsult is named hasConsult, not isHasConsult or getHasConsult.
     */
    public boolean hasConsult() {
        return hasConsult;
    }

    public String getMessageId() {
        return messageId;
    }


    public String getT() {
        return t;
    }


    public String getTarget() {
        return target;
    }

    public long getTime() {
        return time;
    }


    public UnReadMsgCount getUnRead() {
        return unRead;
    }


    /**
     * The field is spelled oid, while getoId, setoId and the toString label use a capital I.
     */
    public String getoId() {
        return oid;
    }


    public String getpId() {
        return pId;
    }


    public String getsId() {
        return sId;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setC(String c) {
        this.c = c;
    }


    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setH5Url(String mH5Url) {
        this.h5Url = mH5Url;
    }

    public void setHasConsult(boolean hasConsult) {
        this.hasConsult = hasConsult;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUnRead(UnReadMsgCount unRead) {
        this.unRead = unRead;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public void setoId(String oid) {
        this.oid = oid;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    /**
     * Joins the fields in a fixed order and wraps t, c, pId, sId, bId and oid in single quotes.
     * Null values print as null, so cmd 2 with t set to "a" and everything else unset starts
     * "PushMsg{cmd=2, t='a', c='null'". The target and hasConsult fields are left out, and the
     * last five entries use a comma with no space after it.
     */
    @Override
    public String toString() {
        return "PushMsg{" +
                "cmd=" + cmd +
                ", t='" + t + '\'' +
                ", c='" + c + '\'' +
                ", pId='" + pId + '\'' +
                ", sId='" + sId + '\'' +
                ", bId='" + bId + '\'' +
                ", oId='" + oid + '\'' +
                ", unRead=" + unRead +
                ", time=" + time +
                ",banner=" + banner +
                ",h5Url=" + h5Url +
                ",messageId=" + messageId +
                ",friendName="+friendName+
                ",friendId="+friendId +
                '}';
    }
}
