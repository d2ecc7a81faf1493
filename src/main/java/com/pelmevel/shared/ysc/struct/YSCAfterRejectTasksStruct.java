package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Task;

/**
 * Context of afterRejectTasksEP: the rejected task, the user who held it and whether the user was unassigned.
 */
public class YSCAfterRejectTasksStruct {

	/**
	 * All fields start empty: null task and user, and unAssignUser false. The extension point
	 * reads whatever the caller has set.
	 */
	private YFS_Task task;

	private String userId;

	private boolean unAssignUser;

	/**
	 * Task.
	 */
	public YFS_Task getTask() {
		return task;
	}

	/**
	 * Sets task.
	 */
	public void setTask(YFS_Task task) {
		this.task = task;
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

	/**
	 * UnAssignUser.
	 */
	public boolean getUnAssignUser() {
		return unAssignUser;
	}

	/**
	 * Sets unAssignUser.
	 */
	public void setUnAssignUser(boolean unAssignUser) {
		this.unAssignUser = unAssignUser;
	}
}
