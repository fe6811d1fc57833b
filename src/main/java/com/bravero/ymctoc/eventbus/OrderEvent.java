/*
 * Event holding one changed order, stored as passed; subscribers must check it for null.
 */
package com.bravero.ymctoc.eventbus;

import com.bravero.ymctoc.net.model.Order;

/**
 * Tells the order lists that an order changed. With a null order the lists reload.
 */
public class OrderEvent {
    public Order order;

    public OrderEvent(Order order) {
        this.order = order;
    }
}
