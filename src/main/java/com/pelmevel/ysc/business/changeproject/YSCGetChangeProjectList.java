/*
 * Lists change projects by passing the input unchanged to the listChangeProject entity API and
 * returning the DOM document of its output.
 */
package com.pelmevel.ysc.business.changeproject;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import org.w3c.dom.Document;

/**
 * Lists change projects.
 */
public class YSCGetChangeProjectList {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCGetChangeProjectList.class);

	/**
	 * The change projects matching the input.
	 */
	public Document getChangeProjectList(YFSContext ctx, YFCDocument inDoc) {
		YFCDocument out = YCPEntityApi.getInstance().invoke(ctx, "listChangeProject", inDoc);
		// A null output from the entity API gives a null result rather than an error.
		return out == null ? null : out.getDocument();
	}
}
