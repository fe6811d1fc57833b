/*
 * Adds the product being bargained for and its list of bargain messages to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.net.model.BaseProduct;

import java.util.ArrayList;

public class BargainResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public BaseProduct bargainProduct;
    public ArrayList<BargainMessage> bargainMessages;
}
