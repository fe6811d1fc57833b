/*
 * Describes one ad slot: its position code, an activity id, an image, a URI and an int order, all
 * held in private fields with plain accessors.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class AdPosition extends BaseObject {
    private static final long serialVersionUID = -6851452574676808327L;
    private AdPositionCode adPositionCode;
    private String activityId;
    private BaseImage image;
    private String uri;
    /**
     * A plain int that defaults to 0; nothing in this class sorts by it or checks its range.
     */
    private int order;

    public String getActivityId() {
        return activityId;
    }

    public AdPositionCode getAdPositionCode() {
        return adPositionCode;
    }

    public BaseImage getImage() {
        return image;
    }

    public int getOrder() {
        return order;
    }

    public String getUri() {
        return uri;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAdPositionCode(AdPositionCode adPositionCode) {
        this.adPositionCode = adPositionCode;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Each constant carries a numeric code, and toString returns that number as text. HOME_HEADER
     * prints "10" and DETAIL_CONTENT_CATEGORY prints "30", while name() still gives the constant's
     * name.
     */
    public static enum AdPositionCode {
        HOME_HEADER(10),
        HOME_GOODS_FEED(11),
        CATEGORY_SUBLIST_HEADER(20),
        CATEGORY_LIST_HEADER(22),
        CATEGORY_TAG_LIST_HEADER(24),
        DETAIL_CONTENT_CATEGORY(30);

        int positionCode;

        AdPositionCode(int positionCode) {
            this.positionCode = positionCode;
        }

        @Override
        public String toString() {
            return String.valueOf(positionCode);
        }
    }
}
