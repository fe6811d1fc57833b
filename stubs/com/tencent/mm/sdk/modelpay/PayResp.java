package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK: WeChat's answer to a payment request.
 */
public class PayResp extends BaseResp {

    public String prepayId;
}
