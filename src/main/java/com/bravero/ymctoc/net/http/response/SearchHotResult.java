/*
 * Response bean holding a list of hot search strings, typed as List rather than ArrayList.
 */
package com.bravero.ymctoc.net.http.response;

import java.util.List;

public class SearchHotResult extends BaseResponse{
	private List<String> searchHotList;

	public List<String> getSearchHotList() {
		return searchHotList;
	}

	public void setSearchHotList(List<String> searchHotList) {
		this.searchHotList = searchHotList;
	}
}
