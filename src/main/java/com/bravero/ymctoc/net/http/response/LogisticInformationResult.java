/*
 * Adds the company name, courierId and a list of LogisticInformation entries to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.LogisticInformation;

import java.util.ArrayList;

public class LogisticInformationResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String companyName;
    public String courierId;
    public ArrayList<LogisticInformation> logisticInformation;
}
