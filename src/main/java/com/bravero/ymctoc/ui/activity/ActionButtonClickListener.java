/*
 * Gives a topic's product entry the same click handling as its picture, inheriting all of it from
 * ProductClickListener.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * The product entry of a product topic: opens the product's detail, as its picture does
 * (ProductClickListener).
 */
class ActionButtonClickListener extends ProductClickListener {

    ActionButtonClickListener(TopicCommentActivity activity) {
        super(activity);
    }
}
