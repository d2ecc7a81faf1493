package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.struct.YSCDocumentStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * The APIs acceptTasks and rejectTasks over YCPLockTask: acceptTasks first runs
 * beforeAcceptTasksEP with a copy of the input; rejectTasks always keeps manually assigned users
 * (RetainUserIfManuallyAssigned=Y).
 */
public class YCPTaskLockApi {

	/**
	 * Accepts the tasks of the input for its user.
	 */
	public Document acceptTasks(YFSEnvironment env, Document inDoc) {
		YSCDocumentStruct docStruct = new YSCDocumentStruct(YFCDocument.getDocumentFor(inDoc));
		YCPExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) env, "com.pelmevel.ysc.ep.beforeAcceptTasksEP", docStruct);
		return new YCPLockTask().acceptTasks((YFSContext) env, YFCDocument.getDocumentFor(inDoc)).getDocument();
	}

	/**
	 * Rejects the tasks of the input.
	 */
	public Document rejectTasks(YFSEnvironment env, Document inDoc) {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		inpDoc.getDocumentElement().setAttribute("RetainUserIfManuallyAssigned", "Y");
		return new YCPLockTask().rejectTasks((YFSContext) env, inpDoc).getDocument();
	}
}
