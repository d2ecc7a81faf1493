package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Context of extension points that get the input element of a call; an extension may flag an error.
 */
public class YCPGenericInputStruct {

	private YFCElement inputElement;

	/**
	 * False by default. Only an extension sets it, and nothing in this class resets it between
	 * uses.
	 */
	private boolean error;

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
	 * Error.
	 */
	public boolean getError() {
		return error;
	}

	/**
	 * Sets error.
	 */
	public void setError(boolean error) {
		this.error = error;
	}
}
