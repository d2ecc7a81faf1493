package com.pelmevel.shared.ysc.struct;

import java.util.List;

/**
 * Context of validateInDocBeforeAcceptTasksEP: the tasks asked to be accepted and the user.
 */
public class YSCValidateInDocBeforeAcceptTasksStruct {

	/**
	 * The list is raw and held by reference; its element type is not fixed here.
	 */
	private List taskList;

	private String userId;

	/**
	 * TaskList.
	 */
	public List getTaskList() {
		return taskList;
	}

	/**
	 * Sets taskList.
	 */
	public void setTaskList(List taskList) {
		this.taskList = taskList;
	}

	/**
	 * UserId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets userId.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
