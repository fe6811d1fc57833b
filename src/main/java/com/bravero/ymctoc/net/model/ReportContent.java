/*
 * A data holder where content is the reason offered for picking, and the other fields hold what
 * the user adds, including uploaded picture tokens.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A reason to report a product. The user's description, contact and pictures are filled in before
 * sending.
 */
public class ReportContent extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String content;
    public String reportDes;
    public String contactInfo;
    public ProductPicTokens certificates;
}
