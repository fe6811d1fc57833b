/*
 * Bundles a banner's id, name, content, H5 URL, type, two images, share info, a consult user and
 * several flags. Most fields are public and also reachable through getters and setters, so callers
 * can write them either way. percentDiscount and limitedActivity are private and can only be
 * reached through their accessors. The boolean accessors drop the field prefixes: isConsult and
 * setConsult read and write hasConsult, while isEnroll and isExercise share their names with their
 * fields.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class Banner extends BaseObject {
    private static final long serialVersionUID = -6713230878471621756L;

    public String bannerId;
    public String bannerName;
    public String content;
    public String h5Url;
    public int bannerType;

    public BaseImage bannerImages;
    public BaseImage newBannerImages;
    public ShareInfo shareInfo;
    public boolean isEnroll;
    public boolean isExercise;
    public boolean hasConsult;
    public User consultUser;

    /**
     * Static accessor that exposes the class's serialVersionUID; it reads the constant and touches
     * no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBannerId() {
        return bannerId;
    }

    public BaseImage getBannerImages() {
        return bannerImages;
    }

    public String getBannerName() {
        return bannerName;
    }

    public int getBannerType() {
        return bannerType;
    }


    public User getConsultUser() {
        return consultUser;
    }

    public String getContent() {
        return content;
    }

    public String getH5Url() {
        return h5Url;
    }

    public BaseImage getNewBannerImages() {
        return newBannerImages;
    }

    /**
     * Reads percentDiscount, which is declared just below; Java lets a method use a field declared
     * later in the class. The int defaults to 0 when never set.
     */
    public int getPercentDiscount() {
        return percentDiscount;
    }

    private int percentDiscount;

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public boolean isConsult() {
        return hasConsult;
    }

    public boolean isEnroll() {
        return isEnroll;
    }

    public boolean isExercise() {
        return isExercise;
    }

    /**
     * Reads limitedActivity, which is declared at the end of the class; it is false until
     * setLimitedActivity is called.
     */
    public boolean isLimitedActivity() {
        return limitedActivity;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }


    public void setBannerImages(BaseImage bannerImages) {
        this.bannerImages = bannerImages;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * The parameter named consult is stored in hasConsult, the same field that isConsult returns.
     */
    public void setConsult(boolean consult) {
        hasConsult = consult;
    }

    public void setConsultUser(User consultUser) {
        this.consultUser = consultUser;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnroll(boolean enroll) {
        isEnroll = enroll;
    }

    public void setExercise(boolean exercise) {
        isExercise = exercise;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setLimitedActivity(boolean limitedActivity) {
        this.limitedActivity = limitedActivity;
    }

    public void setNewBannerImages(BaseImage newBannerImages) {
        this.newBannerImages = newBannerImages;
    }

    public void setPercentDiscount(int percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    private boolean limitedActivity;

}
