/*
 * Plain event carrying two public flags that a subscriber reads to decide whether each of the two
 * bars should be visible.
 */
package com.bravero.ymctoc.eventbus;

/**
 * Asks the product detail page to show or hide its title bar and its bottom bar.
 */
public class AnimEvent {
    public boolean isShowTitle;
    public boolean isShowBottom;

    public AnimEvent(boolean isShowTitle, boolean isShowBottom) {
        this.isShowTitle = isShowTitle;
        this.isShowBottom = isShowBottom;
    }
}
