package com.pelmevel.ycp.em.server;

import com.pelmevel.interop.services.reprocess.ExceptionHelper;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The exception inbox: alerts raised for people to act on.
 */
public class YCPInboxManager {

	/**
	 * Raises an alert from an Inbox input (ExceptionType, Description, InboxReferencesList, ...):
	 * it is recorded, as an error of its ExceptionType, in the caller's transaction; returns the
	 * input.
	 */
	public static YFCDocument createException(YFSContext ctx, YFCDocument inbox) {
		YFCElement in = inbox.getDocumentElement();
		YFCDocument err = YFCDocument.createDocument("Errors");
		YFCElement e = err.getDocumentElement().createChild("Error");
		e.setAttribute("ErrorCode", in.getAttribute("ExceptionType"));
		e.setAttribute("ErrorDescription", in.getAttribute("Description"));
		e.importNode(in);
		new ExceptionHelper().handleError(ctx, in.getAttribute("FlowName"), in.getAttribute("ExceptionType"), false, err);
		return inbox;
	}
}
