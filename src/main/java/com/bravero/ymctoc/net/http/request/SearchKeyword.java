/*
 * Holds the search target in two independent public fields with accessors. Nothing stops both or
 * neither from being set, so callers decide which one wins.
 */
package com.bravero.ymctoc.net.http.request;

import com.bravero.ymctoc.net.model.Label;

/**
 * What a product search is for: the keyword typed, or the label chosen.
 */
public class SearchKeyword extends BaseRequest {
    private static final long serialVersionUID = 1L;

    public String keyword;
    public Label label;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }
}
