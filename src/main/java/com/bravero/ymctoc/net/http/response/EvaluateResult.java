/*
 * Adds one Evaluate to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Evaluate;

public class EvaluateResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Evaluate evaluate;

    public Evaluate getEvaluate() {
        return evaluate;
    }
}
