package com.pelmevel.shared.ysc.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Context of the extension points that look at an input element before a bean reads it: the
 * element, which an extension may change.
 */
public class YSCInputElementValidationStruct {

	/**
	 * The element is held by reference, so an extension's edits are seen by whatever reads it
	 * next.
	 */
	private YFCElement inpElem;

	/**
	 * The input element.
	 */
	public YFCElement getInpElem() {
		return inpElem;
	}

	/**
	 * Sets the input element.
	 */
	public void setInpElem(YFCElement inpElem) {
		this.inpElem = inpElem;
	}
}
