/*
 * List response holding a page of group-buys in one list, with a plain getter and setter.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Groupon;

import java.util.ArrayList;

public class GrouponsResult extends ListResponse {

	private static final long serialVersionUID = -669496052770897705L;
	
	private ArrayList<Groupon> groupons;

	public ArrayList<Groupon> getGroupons() {
		return groupons;
	}

	public void setGroupons(ArrayList<Groupon> groupons) {
		this.groupons = groupons;
	}
}
