package com.megvii.bankcard;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.bankcard.bean.BankCardResult;

/**
 * Stand-in for the bank-card recognition device SDK: there is no recognition engine here, so
 * every frame is read as nothing (an empty number with confidence 0) and the scan never
 * completes.
 */
public class BankCardRecognition {

    public BankCardRecognition(Context context) {
    }

    /** Takes the recognition model; false, as no engine can load it. */
    public boolean init(byte[] model) {
        return false;
    }

    public BankCardResult recognizeNV21Data(byte[] nv21Data, int width, int height, Rect area) {
        return new BankCardResult();
    }

    /** Nothing is held, so nothing is freed. */
    public void release() {
    }
}
