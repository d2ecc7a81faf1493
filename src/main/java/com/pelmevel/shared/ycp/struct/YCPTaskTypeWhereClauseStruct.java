package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;
import java.util.List;

/**
 * Context of the extension point that supplies the task types of a getNextTask call: the input root and the task types found.
 */
public class YCPTaskTypeWhereClauseStruct {

	private YFCElement root;

	/**
	 * Null until the extension sets it, which is not the same as an empty list of task types.
	 */
	private List taskTypeList;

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
}
