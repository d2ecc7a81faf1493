/*
 * Wraps a PLT_API_TEMPLATE row: it reads TEMPLATE_ID as text by column name and turns the stored
 * TEMPLATE_DATA text into a parsed XML element.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_Api_TemplateDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A row of PLT_API_TEMPLATE.
 */
public class PLT_Api_Template extends YFCEntity<PLT_Api_Template> {

	/**
	 * Ties each row to the shared PLT_Api_TemplateDBHome singleton.
	 */
	public YFCEntityDBHome<PLT_Api_Template, ?> getDBHomeInstance() {
		return PLT_Api_TemplateDBHome.getInstance();
	}

	/** TEMPLATE_ID. */
	public String getTemplate_Id() {
		return getString("TEMPLATE_ID");
	}

	/**
	 * The template XML of TEMPLATE_DATA, or null.
	 */
	public YFCElement getTemplate_DataXML() {
		// A null column returns null before any parsing, so callers must test for null rather than
		// for an empty element.
		String xml = getString("TEMPLATE_DATA");
		return xml == null ? null : YFCDocument.getDocumentFor(xml).getDocumentElement();
	}
}
