/*
 * Holds a List of YMCtoCArea under areas, with no logic.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.List;

public class Areas extends BaseObject {
    private static final long serialVersionUID = 1L;

    public List<YMCtoCArea> areas;
}
