/*
 * Holds one node of a category tree: its name and display name, parent id and name, commission
 * text, normal and selected icons, suitable people, level, kind and flags. Children are held in
 * subCategory as further Category objects, so a whole tree can be nested in one object. The one
 * method with logic picks the name to show, preferring displayName over name.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;
import com.bravero.ymsdk.net.utils.TextUtils;

import java.util.ArrayList;

/**
 * 主要包括父目录ID 、 父目录名、佣金、子目录集合
 */
public class Category extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * 父目录ID
     */
    public String parentId;
    /**
     * 名称
     */
    public String name;
    /**
     * 显示的名字
     */
    public String displayName;

    /**
     * 佣金说明
     */
    public String commission;
    /**
     * 父目录名
     */
    public String parentName;
    /**
     * 子目录集合
     */
    public ArrayList<Category> subCategory;

    /**
     * 目录图标
     */
    public BaseImage normalIcon;
    /**
     * 目录选中图标
     */
    public BaseImage selectIcon;

    /**
     * Unlike most fields here, isChecked has no getter or setter, so it is only reached through
     * direct field access.
     */
    public ArrayList<FitPeople> fitPeoples;
    /**
     * Stored as given; nothing here ties it to the depth of the subCategory nesting.
     */
    public int level;
    /**
     * Marks what kind of node this is. The setter stores any value without checking it against the
     * other fields.
     */
    public CategoryType type;
    public boolean hasBrand;
    public boolean isChecked;
    public boolean supportCheckService;// 是否支持验机服务

    public enum CategoryType {
        CATEGORY, BRAND, PRODUCT_MODEL;
    }

    public Category() {
    }

    /**
     * Returns displayName whenever TextUtils.isEmpty says it is not empty. Otherwise it falls back
     * to name, which may itself be null if neither was set.
     */
    public String getClintDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return name;
    }

    public String getCommission() {
        return commission;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<FitPeople> getFitPeoples() {
        return fitPeoples;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public BaseImage getNormalIcon() {
        return normalIcon;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public BaseImage getSelectIcon() {
        return selectIcon;
    }

    /**
     * Returns the live child list, so adding to it changes this node's children directly.
     */
    public ArrayList<Category> getSubCategory() {
        return subCategory;
    }

    public CategoryType getType() {
        return type;
    }

    public boolean isHasBrand() {
        return hasBrand;
    }

    public boolean isSupportCheckService() {
        return supportCheckService;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFitPeoples(ArrayList<FitPeople> fitPeoples) {
        this.fitPeoples = fitPeoples;
    }

    public void setHasBrand(boolean hasBrand) {
        this.hasBrand = hasBrand;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalIcon(BaseImage normalIcon) {
        this.normalIcon = normalIcon;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setSelectIcon(BaseImage selectIcon) {
        this.selectIcon = selectIcon;
    }

    public void setSubCategory(ArrayList<Category> subCategory) {
        this.subCategory = subCategory;
    }

    public void setSupportCheckService(boolean supportCheckService) {
        this.supportCheckService = supportCheckService;
    }

    public void setType(CategoryType type) {
        this.type = type;
    }

}
