/*
 * Holds one stage of a discount activity: a status, a name, a description, a trailer text, the
 * owning activity's id, a remaining time and start and end times. Fields are private behind plain
 * accessors. The status is written through setDiscountStatus, while it is read through getStatus.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class DiscountStage extends BaseObject {
    private static final long serialVersionUID = -4171679670050677375L;

    private StageStatus status;
    private String discountTrailer;
    private String name;
    private String desc;
    /**
     * A plain id string linking the stage to its activity; no DiscountActivity reference is held.
     */
    private String activityId;
    /**
     * An int, while the start and end times are longs; the three are stored separately and nothing
     * here derives one from the others.
     */
    private int timeRemain;
    private long startTime;
    private long endTime;

    /**
     * The constants are lower case, so any mapping that matches names exactly must use these
     * spellings.
     */
    public static enum StageStatus {
        ongoing, coming, completed;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getDesc() {
        return desc;
    }

    public String getDiscountTrailer() {
        return discountTrailer;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public StageStatus getStatus() {
        return status;
    }

    public int getTimeRemain() {
        return timeRemain;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The setter for the status field, named setDiscountStatus rather than setStatus, so tools
     * that pair getStatus with setStatus by name will not find it.
     */
    public void setDiscountStatus(StageStatus status) {
        this.status = status;
    }

    public void setDiscountTrailer(String discountTrailer) {
        this.discountTrailer = discountTrailer;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeRemain(int timeRemain) {
        this.timeRemain = timeRemain;
    }
}
