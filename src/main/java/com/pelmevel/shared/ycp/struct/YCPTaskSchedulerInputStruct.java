package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.List;

/**
 * Context of the task-scheduler extension points: the getNextTask input (root), the task types to search, the user, the task and the input element the search works with; canProceed says whether a task may be suggested.
 */
public class YCPTaskSchedulerInputStruct {

	private YFCElement root;

	private YFCElement inputElement;

	/**
	 * A raw list held by reference; adding or removing task types changes the caller's search
	 * list.
	 */
	private List taskTypeList;

	private YFS_User user;

	/**
	 * Null until set.
	 */
	private YFS_Task task;

	/**
	 * False by default: unless something sets it, the struct says no task may be suggested.
	 */
	private boolean canProceed;

	/**
	 * Root.
	 */
	public YFCElement getRoot() {
		return root;
	}

	/**
	 * Sets root.
	 */
	public void setRoot(YFCElement root) {
		this.root = root;
	}

	/**
	 * InputElement.
	 */
	public YFCElement getInputElement() {
		return inputElement;
	}

	/**
	 * Sets inputElement.
	 */
	public void setInputElement(YFCElement inputElement) {
		this.inputElement = inputElement;
	}

	/**
	 * TaskTypeList.
	 */
	public List getTaskTypeList() {
		return taskTypeList;
	}

	/**
	 * Sets taskTypeList.
	 */
	public void setTaskTypeList(List taskTypeList) {
		this.taskTypeList = taskTypeList;
	}

	/**
	 * User.
	 */
	public YFS_User getUser() {
		return user;
	}

	/**
	 * Sets user.
	 */
	public void setUser(YFS_User user) {
		this.user = user;
	}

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
	 * CanProceed.
	 */
	public boolean getCanProceed() {
		return canProceed;
	}

	/**
	 * Sets canProceed.
	 */
	public void setCanProceed(boolean canProceed) {
		this.canProceed = canProceed;
	}
}
