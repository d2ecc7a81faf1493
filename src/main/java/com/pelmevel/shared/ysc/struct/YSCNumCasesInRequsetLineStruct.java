package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestLine;

/**
 * What the before-get-metrics get-num-cases extension point is handed: one planned package (its
 * request, line, node, quantity and unit of measure) and the number of cases an extension counts
 * in it; 0 until one does.
 */
public class YSCNumCasesInRequsetLineStruct {

	private YSCRPRequest request;
	/**
	 * Null for a request-level task.
	 */
	private YSCRPRequestLine line;
	private String nodeKey;
	/**
	 * This is the quantity of one package, not of the whole line.
	 */
	private double taskQuantity;
	/**
	 * May be null, as for the pallet check.
	 */
	private YFS_Item_UOM taskUOM;
	/**
	 * The count is for one package, the one whose quantity is taskQuantity. It stays 0 until an
	 * extension sets it.
	 */
	private double numCases;

	/**
	 * The request.
	 */
	public YSCRPRequest getRequest() {
		return request;
	}

	/**
	 * Sets the request.
	 */
	public void setRequest(YSCRPRequest request) {
		this.request = request;
	}

	/**
	 * The request line, or null for a request-level task.
	 */
	public YSCRPRequestLine getLine() {
		return line;
	}

	/**
	 * Sets the request line.
	 */
	public void setLine(YSCRPRequestLine line) {
		this.line = line;
	}

	/**
	 * The node the task is planned at.
	 */
	public String getNodeKey() {
		return nodeKey;
	}

	/**
	 * Sets the node.
	 */
	public void setNodeKey(String nodeKey) {
		this.nodeKey = nodeKey;
	}

	/**
	 * The quantity of one package.
	 */
	public double getTaskQuantity() {
		return taskQuantity;
	}

	/**
	 * Sets the quantity of one package.
	 */
	public void setTaskQuantity(double taskQuantity) {
		this.taskQuantity = taskQuantity;
	}

	/**
	 * The package unit of measure, or null.
	 */
	public YFS_Item_UOM getTaskUOM() {
		return taskUOM;
	}

	/**
	 * Sets the package unit of measure.
	 */
	public void setTaskUOM(YFS_Item_UOM taskUOM) {
		this.taskUOM = taskUOM;
	}

	/**
	 * The number of cases in one package.
	 */
	public double getNumCases() {
		return numCases;
	}

	/**
	 * Sets the number of cases in one package.
	 */
	public void setNumCases(double numCases) {
		this.numCases = numCases;
	}
}
