package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one getNextTask search works with: the application, the user, the request element and
 * its Task filter, how many tasks are wanted (MaximumNumberOfTasks, default 1) and whether any
 * task was found. Tasks are searched in TaskId order, the order keyset paging resumes on.
 */
public class YCP_Task_Schedule_Struct {

	private final String applicationId;
	private YFS_Task task;
	private YFS_User user;
	private String userId;
	/**
	 * One task is wanted unless the request asks for more.
	 */
	private int maxRecords = 1;
	private YFCElement inputElement;
	/**
	 * Stays false until a search sets it.
	 */
	private boolean taskFound = false;

	/**
	 * A struct for the application (ApplicationId of the request, may be void).
	 */
	public YCP_Task_Schedule_Struct(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * The ApplicationId of the request.
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * The task given by the Task filter of the request, or null.
	 */
	public YFS_Task getTask() {
		return task;
	}

	/**
	 * Sets the task of the Task filter.
	 */
	public void setTask(YFS_Task task) {
		this.task = task;
	}

	/**
	 * The requesting user, or null.
	 */
	public YFS_User getUser() {
		return user;
	}

	/**
	 * Sets the requesting user.
	 */
	public void setUser(YFS_User user) {
		this.user = user;
	}

	/**
	 * The UserId of the request.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets the UserId of the request.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Sets how many tasks are wanted.
	 */
	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	/**
	 * How many tasks are wanted.
	 */
	public int getNoOfTasksToFind() {
		return maxRecords;
	}

	/**
	 * The request element.
	 */
	public YFCElement getInputElement() {
		return inputElement;
	}

	/**
	 * Sets the request element.
	 */
	public void setInputElement(YFCElement inputElement) {
		this.inputElement = inputElement;
	}

	/**
	 * True once a search returned a task.
	 */
	public boolean getTaskFound() {
		return taskFound;
	}

	/**
	 * Sets whether a task was found.
	 */
	public void setTaskFound(boolean taskFound) {
		this.taskFound = taskFound;
	}

	/**
	 * The attributes of the request's Task filter (name to value), or null when it has none.
	 */
	public Map getTaskReferenceAttributes() {
		// With no request element or no Task child, the result is null, not an empty map.
		YFCElement eTask = inputElement == null ? null : inputElement.getChildElement("Task");
		if (eTask == null) {
			return null;
		}
		// A copy, so changes to the map leave the request element unchanged.
		return new HashMap(eTask.getAttributes());
	}

	/**
	 * The extended attributes of the request's Task filter (its Extn child), or null.
	 */
	public Map getTaskReferenceExtendedAttributes() {
		YFCElement eTask = inputElement == null ? null : inputElement.getChildElement("Task");
		YFCElement eExtn = eTask == null ? null : eTask.getChildElement("Extn");
		// Null when there is no Task child or it has no Extn child.
		if (eExtn == null) {
			return null;
		}
		return new HashMap(eExtn.getAttributes());
	}

	/**
	 * The sort of the task searches: an element whose OrderBy child lists the sort attributes
	 * (Attribute elements with Name and Desc), TaskId ascending.
	 */
	public YFCElement getOrderByClauseElement(List taskTypes) {
		YFCElement eTask = YFCDocument.createDocument("Task").getDocumentElement();
		YFCElement eOrderBy = eTask.createChild("OrderBy");
		YFCElement eAttr = eOrderBy.createChild("Attribute");
		// TaskId ascending. Keyset paging resumes after the last TaskId it returned, so this order
		// must match the condition it resumes on.
		eAttr.setAttribute("Name", "TaskId");
		eAttr.setAttribute("Desc", "N");
		return eTask;
	}
}
