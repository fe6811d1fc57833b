/*
 * One step of a withdraw's progress: a state text with its number typeState, the date and time of
 * the step, and the reason when it failed.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class WithdrawState extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String state;
    public int typeState;
    public String StateActionDate;
    public String StateActionTime;
    public String failStateReason;

    public String getFailStateReason() {
        return failStateReason;
    }
}
