/*
 * Holds one comment of a topic, either parsed from the server or built locally while the user
 * sends one. The setters fill user, type, picture and time for a new comment, and topicPicState
 * follows its picture upload.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A comment of a topic: text (topicCommentType 1) or picture (2), to receiver when it answers
 * someone. topicPicState is the upload state of a picture being sent.
 */
public class TopicComment extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseUser user;
    public BaseUser receiver;
    public String contentTxt;
    public int topicCommentType;
    public BaseImage topicCommentPic;
    public String topicCommentTime;
    public TopicPicState topicPicState;

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public BaseUser getReceiver() {
        return receiver;
    }

    public void setTopicCommentType(int topicCommentType) {
        this.topicCommentType = topicCommentType;
    }

    public void setTopicCommentPic(BaseImage topicCommentPic) {
        this.topicCommentPic = topicCommentPic;
    }

    public void setTopicCommentTime(String topicCommentTime) {
        this.topicCommentTime = topicCommentTime;
    }

    public TopicPicState getTopicPicState() {
        return topicPicState;
    }

    public void setTopicPicState(TopicPicState topicPicState) {
        this.topicPicState = topicPicState;
    }

    /**
     * There is no constant for a finished upload: the enum holds only the sending and failed
     * states.
     */
    public enum TopicPicState {
        TOPIC_PIC_SENDING, TOPIC_PIC_FAIL
    }
}
