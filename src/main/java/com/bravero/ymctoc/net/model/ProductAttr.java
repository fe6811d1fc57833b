/*
 * Describes one option of a product and its possible values. The screen reads attrList to show the
 * choices, keeps the user's pick in selectAttrValue and keeps per-value checked flags on each
 * AttrValue.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * A base option of a product (e.g. memory size) with its values and the value chosen.
 */
public class ProductAttr extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String name;
    public ArrayList<AttrValue> attrList;
    /**
     * Holds the chosen value as set by callers; nothing here keeps it in step with the isChecked
     * flags of the values.
     */
    public AttrValue selectAttrValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AttrValue> getAttrList() {
        return attrList;
    }

    public void setAttrList(ArrayList<AttrValue> attrList) {
        this.attrList = attrList;
    }

    public AttrValue getSelectAttrValue() {
        return selectAttrValue;
    }

    public void setSelectAttrValue(AttrValue selectAttrValue) {
        this.selectAttrValue = selectAttrValue;
    }

    /**
     * One selectable value of the option, holding its name and its checked state in the picker.
     */
    public static class AttrValue extends BaseObject {
        private static final long serialVersionUID = 1L;

        public String name;
        public boolean isChecked;
        /**
         * The checked state saved while a choice is being edited, to restore it on cancel.
         */
        public boolean cacheChecked;

        public String getName() {
            return name;
        }
    }
}
