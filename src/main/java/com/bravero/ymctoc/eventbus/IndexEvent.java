/*
 * Event carrying one int position, fixed at construction and read back through getIndex.
 */
package com.bravero.ymctoc.eventbus;

/**
 * Tells the rating pages which rating item is being edited.
 */
public class IndexEvent {
    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
