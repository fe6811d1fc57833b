/*
 * Extends the area type with a list of child areas of the same type, so areas can nest to any
 * depth. The list is null until it is set.
 */
package com.bravero.ymctoc.net.model;

import java.util.ArrayList;

public class LinkedArea extends YMCtoCArea {
	
	private static final long serialVersionUID = -4535603044305004575L;
	
	public ArrayList<LinkedArea> iosAreas;

	public ArrayList<LinkedArea> getIosAreas() {
		return iosAreas;
	}

	public void setIosAreas(ArrayList<LinkedArea> iosAreas) {
		this.iosAreas = iosAreas;
	}
}
