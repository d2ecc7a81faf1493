package com.pelmevel.shared.ysc.resourceplanning;

import java.util.Set;

/**
 * A planned request or request line seen as a set of named attributes (XML names), which the
 * planned-task conditions are evaluated against.
 */
public interface YSCRPEntity {

	/**
	 * The XML names of the entity's own attributes.
	 */
	Set getXMLAttributes();

	/**
	 * The XML names of the entity's attributes of the named group (such as "Extn" for extended
	 * attributes); empty when the group has none.
	 */
	Set getXMLAttributes(String group);

	/**
	 * The value of the attribute with the XML name, or null.
	 */
	Object getAttrForXMLName(String xmlName);
}
