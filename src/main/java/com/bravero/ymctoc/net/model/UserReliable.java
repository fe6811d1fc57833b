/*
 * Holds a single count, read through getCount.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class UserReliable extends BaseObject {
    private static final long serialVersionUID = 1L;

    public int count;

    public int getCount() {
        return count;
    }
}
