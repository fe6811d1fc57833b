/*
 * Pairs a search sort type with its display text in a Serializable holder. The sort type starts as
 * ALL and the text stays null until set. The fixed serialVersionUID keeps earlier serialized forms
 * readable as long as the fields stay compatible.
 */
package com.bravero.ymctoc.ui.model;

import com.bravero.ymctoc.net.model.Search;

import java.io.Serializable;

public class LqSortType implements Serializable {

    private static final long serialVersionUID = 3275091112780592953L;


    private Search.SEARCH_SORT_TYPE sortType = Search.SEARCH_SORT_TYPE.ALL;

    private String sortText;

    public String getSortText() {
        return sortText;
    }

    public Search.SEARCH_SORT_TYPE getSortType() {
        return sortType;
    }

    public void setSortText(String sortText) {
        this.sortText = sortText;
    }

    public void setSortType(Search.SEARCH_SORT_TYPE sortType) {
        this.sortType = sortType;
    }

}
