/*
 * Groups the cart items of one seller and parses them from the cart answer's JSON array with Gson
 * through parseShoppingListData. The screen then flips the selection and editing flags on the
 * parsed groups.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.model.BaseObject;
import com.google.gson.reflect.TypeToken;
import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The cart items of one seller. isSelected and the editing flag are screen state.
 */
public class ShoppingCartGroup extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseUser seller;
    public ArrayList<ShoppingCartItem> shoppingCartItems;
    public boolean isSelected;
    public boolean editing;

    public BaseUser getSeller() {
        return seller;
    }

    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isGroupSelected() {
        return isSelected;
    }

    public void setIsGroupSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Reads the groups from the JSON array of a cart answer; an array that does not parse gives
     * an empty list.
     */
    public static ArrayList<ShoppingCartGroup> parseShoppingListData(JSONArray array) {
        // Stays null when array is null or Gson throws, so the return line turns both cases into
        // an empty list instead of null.
        ArrayList<ShoppingCartGroup> groups = null;
        if (array != null) {
            try {
                // The anonymous TypeToken keeps the generic element type, so each element is built
                // as a ShoppingCartGroup with its shoppingCartItems list, not as a raw map.
                groups = GsonManager.getGson().fromJson(array.toString(),
                        new TypeToken<ArrayList<ShoppingCartGroup>>() {
                        }.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return groups != null ? groups : new ArrayList<ShoppingCartGroup>();
    }
}
