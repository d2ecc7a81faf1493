package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * The context of the AFTER_GET_XML point: the entity and the element made from it.
 */
public class YFCEPGetXMLContent {

	/** The entity written. */
	public YFCEntity<?> entity;
	/** The element made from it. */
	public YFCElement retVal;

	/**
	 * The context of one getXML call.
	 */
	public YFCEPGetXMLContent(YFCEntity<?> entity, YFCElement retVal) {
		// The fields are public for extensions to read. getXML returns the same element it passes
		// in here, so changes an extension makes to that element show in the result.
		this.entity = entity;
		this.retVal = retVal;
	}
}
