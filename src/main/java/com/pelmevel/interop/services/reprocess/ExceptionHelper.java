package com.pelmevel.interop.services.reprocess;

import com.pelmevel.shared.dbclasses.YFS_Reprocess_ErrorDBHome;
import com.pelmevel.shared.dbi.YFS_Reprocess_Error;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Records errors for people to look at or reprocess: one YFS_REPROCESS_ERROR row each, in the
 * caller's transaction.
 */
public class ExceptionHelper {

	/**
	 * Records the error document (an Errors/Error XML) under its type (IndexException,
	 * Warning_Message, ...); returns the new row.
	 */
	public YFS_Reprocess_Error handleError(YFSContext ctx, String flowName, String errorType, boolean reprocessible,
			YFCDocument errorDoc) {
		YFS_Reprocess_Error rec = YFS_Reprocess_ErrorDBHome.getInstance().newEntityInstance(ctx);
		// Only the first Error child supplies ErrorCode and ErrorString. A null document leaves
		// those and Message unset.
		YFCElement error = errorDoc == null ? null : errorDoc.getDocumentElement().getChildElement("Error");
		rec.setAttrForXMLName("FlowName", flowName);
		rec.setAttrForXMLName("ErrorType", errorType);
		rec.setAttrForXMLName("IsReprocessible", reprocessible ? "Y" : "N");
		// Every new row starts in the Initial state.
		rec.setAttrForXMLName("State", "Initial");
		if (error != null) {
			rec.setAttrForXMLName("ErrorCode", error.getAttribute("ErrorCode"));
			rec.setAttrForXMLName("ErrorString", error.getAttribute("ErrorDescription"));
		}
		rec.setAttrForXMLName("Message", errorDoc == null ? null : errorDoc.getString());
		// The insert goes through the caller's context; nothing is committed here.
		rec.insert();
		return rec;
	}
}
