package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * The context of the BEFORE_READ_XML and AFTER_READ_XML points: the element read, the entity it
 * is read into, and a copy of the entity as it was before.
 */
public class YFCEPReadXMLContent {

	/** The element read. */
	public YFCElement element;
	/** The entity the element is read into. */
	public YFCEntity<?> entity;
	/** The entity as it was before the element was read. */
	public YFCEntity<?> oldEntity;

	/**
	 * The context of one readXML call.
	 */
	public YFCEPReadXMLContent(YFCElement element, YFCEntity<?> entity, YFCEntity<?> oldEntity) {
		// oldEntity is a separate copy. Setting columns on entity does not change it.
		this.element = element;
		this.entity = entity;
		this.oldEntity = oldEntity;
	}
}
