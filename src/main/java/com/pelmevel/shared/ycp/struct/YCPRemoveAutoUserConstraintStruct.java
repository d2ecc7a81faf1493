package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Context of the extension point removeAutoUserConstraintEP: the agent's execution message.
 */
public class YCPRemoveAutoUserConstraintStruct {

	/**
	 * Held by reference; changes made through it reach the caller's execution message.
	 */
	private YFCElement execRoot;

	/**
	 * The root of the execution message.
	 */
	public YFCElement getExecRoot() {
		return execRoot;
	}

	/**
	 * Sets the root of the execution message.
	 */
	public void setExecRoot(YFCElement execRoot) {
		this.execRoot = execRoot;
	}
}
