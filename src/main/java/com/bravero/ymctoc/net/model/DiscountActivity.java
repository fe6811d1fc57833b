/*
 * Holds one discount activity: a description, a percent discount, whether enrolling is open, its
 * products, a stage image, enrollment protocol text, the current stage, a description mark string
 * and a rule URL. All fields are private, with plain getters and setters, and the current stage is
 * a nested DiscountStage object.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class DiscountActivity extends BaseObject {
    private static final long serialVersionUID = -4171679670050677375L;

    private String activityDesc;
    /**
     * An int passed through unchanged; no range is enforced, so values outside 0 to 100 would be
     * kept as given.
     */
    private int percentDiscount;
    /**
     * A primitive boolean, so it is false until set.
     */
    private boolean enrollable;
    /**
     * The getter returns this same list, not a copy.
     */
    private ArrayList<BaseProduct> products;
    private BaseImage stageImage;
    private String enrollProtocol;
    /**
     * Held as a full DiscountStage, not an id. Its own status, name and times come with it.
     */
    private DiscountStage currStage;
    private String descMarkStr;
    private String ruleUrl;

    public String getActivityDesc() {
        return activityDesc;
    }

    public DiscountStage getCurrStage() {
        return currStage;
    }

    public String getDescMarkStr() {
        return descMarkStr;
    }

    public String getEnrollProtocol() {
        return enrollProtocol;
    }

    public int getPercentDiscount() {
        return percentDiscount;
    }

    public ArrayList<BaseProduct> getProducts() {
        return products;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public BaseImage getStageImage() {
        return stageImage;
    }

    public boolean isEnrollable() {
        return enrollable;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setCurrStage(DiscountStage currStage) {
        this.currStage = currStage;
    }

    public void setDescMarkStr(String descMarkStr) {
        this.descMarkStr = descMarkStr;
    }

    public void setEnrollProtocol(String enrollProtocol) {
        this.enrollProtocol = enrollProtocol;
    }

    public void setEnrollable(boolean enrollable) {
        this.enrollable = enrollable;
    }

    public void setPercentDiscount(int percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public void setProducts(ArrayList<BaseProduct> products) {
        this.products = products;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public void setStageImage(BaseImage stageImage) {
        this.stageImage = stageImage;
    }
}
