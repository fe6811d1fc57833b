package com.bravero.ymctoc.eventbus;

/**
 * Tells the discount lists that a discount remind was set or removed, so they reload.
 */
public class DiscountRemindEvent {
}
