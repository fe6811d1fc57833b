/*
 * Groups a position string with a list of template items. The list is null until setItems is
 * called, and it is stored by reference.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class FloorTemplate extends BaseObject {

    public String templatePosition;
    private ArrayList<TemplateItem> items;

    public ArrayList<TemplateItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<TemplateItem> items) {
        this.items = items;
    }

}
