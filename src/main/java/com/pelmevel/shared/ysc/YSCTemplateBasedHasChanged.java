package com.pelmevel.shared.ysc;

import java.util.Collection;
import java.util.Set;

/**
 * An object that can tell which of its attributes changed since a check point, and which related
 * objects (named by the XML element they appear under in a template) it carries, so that a
 * template decides whether the change matters.
 */
public interface YSCTemplateBasedHasChanged {

	/**
	 * The XML names of the attributes changed since the check point.
	 */
	Set getChangedAttributes(String sCheckPointID);

	/**
	 * The XML names of the child groups whose attributes belong to this object.
	 */
	Collection<String> getUniqueXMLGroupNames();

	/**
	 * The XML names under which related objects appear.
	 */
	Collection getRelatedTemplateBasedHasChangedXMLNames();

	/**
	 * The related objects for one of those XML names.
	 */
	Collection getRelatedTemplateBasedHasChangedForXMLName(String sXMLName);
}
