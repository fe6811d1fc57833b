/*
 * Response bean for an activity page: its name and list of floors, added to what ListResponse
 * carries.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.ActivityFloor;

import java.util.ArrayList;

public class ActivityFloorResult extends ListResponse{

	/**
	 * Public as well as exposed through its accessors, so it can be read or written directly.
	 */
	public String activityName;
	private ArrayList<ActivityFloor> floorList;
	public String getActivityName() {
		return activityName;
	}
	public ArrayList<ActivityFloor> getFloorList() {
		return floorList;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setFloorList(ArrayList<ActivityFloor> floorList) {
		this.floorList = floorList;
	}

}
