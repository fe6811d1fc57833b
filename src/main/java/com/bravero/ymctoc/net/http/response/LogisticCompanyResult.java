/*
 * Adds a list of LogisticCompany entries to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.LogisticCompany;

import java.util.ArrayList;

public class LogisticCompanyResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<LogisticCompany> companyList;
}
