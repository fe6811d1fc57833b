/*
 * Holds one group-buy entry: its id, text content, creation time, remaining time, an attend flag
 * and the associated user. These are six private fields, each with a plain getter and setter.
 * createTime is a long and timeRemain an int.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class OtherGroupon extends BaseObject {
	private String grouponId;

	private String content;
	
	private long createTime;

	private int timeRemain;

	private boolean attend;

	private BaseUser user;

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getGrouponId() {
		return grouponId;
	}

	public int getTimeRemain() {
		return timeRemain;
	}

	public BaseUser getUser() {
		return user;
	}

	public boolean isAttend() {
		return attend;
	}

	public void setAttend(boolean attend) {
		this.attend = attend;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setGrouponId(String grouponId) {
		this.grouponId = grouponId;
	}

	public void setTimeRemain(int timeRemain) {
		this.timeRemain = timeRemain;
	}

	public void setUser(BaseUser user) {
		this.user = user;
	}
}
