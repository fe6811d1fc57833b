/*
 * Holds one brand's data: its icon, name, description, star character, owning user, product list
 * and an integer storage flag. Every field is public and also has a getter and setter that read or
 * write it directly with no checks, so both routes see the same value.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class Brand extends BaseObject {
    private static final long serialVersionUID = -9053703126683121922L;
    public BaseImage icon;
    /**
     * The getter returns this same list object, not a copy, so changes made through it change the
     * brand's own list.
     */
    public ArrayList<BaseProduct> productList;
    public String name;
    public String starCharacter;
    /**
     * Kept as an int rather than a boolean, and passed through unchanged by its getter and setter,
     * so any meaning of its values is left to callers.
     */
    public int isStorage;
    public String desc;
    public User user;

    public String getDesc() {
        return desc;
    }

    public BaseImage getIcon() {
        return icon;
    }

    public int getIsStorage() {
        return isStorage;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BaseProduct> getProductList() {
        return productList;
    }

    public String getStarCharacter() {
        return starCharacter;
    }

    public User getUser() {
        return user;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(BaseImage icon) {
        this.icon = icon;
    }

    public void setIsStorage(int isStorage) {
        this.isStorage = isStorage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductList(ArrayList<BaseProduct> productList) {
        this.productList = productList;
    }

    public void setStarCharacter(String starCharacter) {
        this.starCharacter = starCharacter;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
