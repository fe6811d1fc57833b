/*
 * Carries a list of ReportContent entries; getReportContentList returns that list itself, so a
 * caller's changes show in this object.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.ReportContent;

import java.util.ArrayList;

public class ReportContentResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<ReportContent> reportContentList;

    public ArrayList<ReportContent> getReportContentList() {
        return reportContentList;
    }
}
