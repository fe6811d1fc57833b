/*
 * Carries one feedback message: a contact string, the content and a category from FeedType. The
 * setters store values as given, nulls included.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class FeedBack extends BaseObject {

    private static final long serialVersionUID = -3351081583659997037L;

    /**
     * There are five categories, and the setter accepts any of them or null.
     */
    public static enum FeedType {
        app, service, report, complaint, Other
    }

    /**
     * This is public and capitalized as declared, so code may read it directly or through
     * getContact.
     */
    public String Contact;

    public String Content;

    public FeedType feedType;

    public String getContact() {
        return Contact;
    }

    public String getContent() {
        return Content;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

}
