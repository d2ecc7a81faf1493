package com.pelmevel.ycp.em.server;

import com.pelmevel.interop.services.reprocess.ExceptionHelper;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The exception inbox: alerts raised for people to act on.
 */
public class YCPInboxManager {

	/**
	 * Copy-on-write lets extenders register while alerts are being converted; each loop works on
	 * the list as it stood when the loop began.
	 */
	private static final List<InboxExtender> extenders = new CopyOnWriteArrayList<InboxExtender>();

	/**
	 * Moves an alert's fields to and from its key data (the name/value pairs stored with it).
	 */
	public interface InboxExtender {

		/** Appends the alert's fields to the key data. */
		void inboxToKeyData(YFS_Inbox yfsInbox, YFCDataBuf sKeyData);

		/** Sets the key data's fields as attributes of the alert's element. */
		void keyDataToInbox(YFCDataBuf sKeyData, YFCElement eRoot);
	}

	/**
	 * Registers an extender.
	 */
	public static void addExtender(InboxExtender extender) {
		extenders.add(extender);
	}

	/**
	 * The key data of an alert: what every extender, in the order registered, appends.
	 */
	public static YFCDataBuf getKeyData(YFS_Inbox yfsInbox) {
		YFCDataBuf buf = new YFCDataBuf();
		// All extenders append to one buffer, in the order they registered. setKeyData hands the
		// whole buffer to every extender, so each one must find its own fields among the others.
		for (InboxExtender e : extenders) {
			e.inboxToKeyData(yfsInbox, buf);
		}
		return buf;
	}

	/**
	 * Sets the fields of the key data on the alert's element, through every extender.
	 */
	public static void setKeyData(YFCDataBuf sKeyData, YFCElement eRoot) {
		for (InboxExtender e : extenders) {
			e.keyDataToInbox(sKeyData, eRoot);
		}
	}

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
		// The whole input is copied under the Error element, so error handling sees the references
		// list as well as the code and description.
		e.importNode(in);
		new ExceptionHelper().handleError(ctx, in.getAttribute("FlowName"), in.getAttribute("ExceptionType"), false, err);
		// The input is returned as given.
		return inbox;
	}
}
