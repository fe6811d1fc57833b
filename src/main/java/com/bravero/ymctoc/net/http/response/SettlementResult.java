/*
 * Holds an order's settlement: the order id, the order and settlement sums as doubles, an info
 * text and a ProductSettlement entry per product, all as public fields.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.ProductSettlement;

import java.util.ArrayList;

public class SettlementResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String ordId;
    public double orderSum;
    public double settlementSum;
    public String settementInfo;
    public ArrayList<ProductSettlement> productSettlements;
}
