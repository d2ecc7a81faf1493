package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Lists tasks through the entity API Task, shaped by the getTaskList template.
 */
public class YCPGetTaskList {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPGetTaskList.class);

	/**
	 * The tasks matching the input (attributes and *QryType of the Task root), shaped by the
	 * getTaskList template when there is one.
	 */
	public YFCDocument getTaskList(YFSContext ctx, YFCDocument inDoc) {
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getTaskList", inDoc, null);
		// Guarded so the template is only turned into a string when debug is on.
		if (cat.isDebugEnabled()) {
			cat.debug("getTaskList template: " + template);
		}
		// With no template, null goes to the entity API in place of a template element.
		return YCPEntityApi.getInstance().invoke(ctx, "listTask", inDoc,
				template == null ? null : template.getDocumentElement());
	}
}
