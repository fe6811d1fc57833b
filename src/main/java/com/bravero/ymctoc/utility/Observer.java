/*
 * Keeps one pending favourite action in two static fields shared across the whole app. setAdd
 * stores the list and the product together, and removeObj clears both once the action is handled.
 * A second setAdd replaces the first.
 */
package com.bravero.ymctoc.utility;

import com.bravero.ymctoc.net.model.Product;

/**
 * Holds a product whose favourite tap waits for the user to log in, together with the list that
 * should favour it afterwards.
 */
public class Observer {

    public interface Fav {
        void favProduct(Product product);

        void cancelFavProduct(Product product);
    }

    public static Fav fav;
    public static Product product;

    public static void setAdd(Fav observer, Product pendingProduct) {
        fav = observer;
        product = pendingProduct;
    }

    public static void removeObj() {
        fav = null;
        product = null;
    }
}
