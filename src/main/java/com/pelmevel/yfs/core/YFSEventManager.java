package com.pelmevel.yfs.core;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

import java.util.Map;

/**
 * Raises the events of transactions: the services named by the setting
 * yfs.event.TRANID.EVENTID (comma-separated) are run with the event document, in the caller's
 * transaction. An event nobody subscribed to is not raised.
 */
public class YFSEventManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSEventManager.class);

	private static String[] getServices(String tranId, String eventId) {
		String list = YFSSystem.getProperty("yfs.event." + tranId + "." + eventId);
		// A void setting gives no services, so isRaiseEventReqd is false and raiseEvent does
		// nothing.
		return YFCObject.isVoid(list) ? new String[0] : list.split(",");
	}

	/**
	 * Tells whether any service subscribed to the event.
	 */
	public boolean isRaiseEventReqd(YFSEnvironment env, String tranId, String eventId) {
		return getServices(tranId, eventId).length > 0;
	}

	/**
	 * Runs the services subscribed to the event with the document.
	 */
	public void raiseEvent(YFSEnvironment env, Map<?, ?> dataBuf, Document doc, String tranId, String eventId, String key) {
		for (String service : getServices(tranId, eventId)) {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Raising " + tranId + "." + eventId + " to " + service);
			}
			try {
				// Services run in the listed order, and names are trimmed, so "A, B" works. The
				// environment must be a YFSContext. A failing service stops the ones after it.
				YIFClientFactory.getInstance().getLocalApi().executeFlow((YFSContext) env, service.trim(), doc);
			} catch (YFCException e) {
				// A YFCException passes through unchanged, keeping its error code. Other
				// exceptions are wrapped.
				throw e;
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	/**
	 * Runs the services subscribed to the event with the document.
	 */
	public void raiseEvent(YFSEnvironment env, Map<?, ?> dataBuf, YFCDocument doc, String tranId, String eventId, String key) {
		// A null YFCDocument is passed on as a null Document.
		raiseEvent(env, dataBuf, doc == null ? null : doc.getDocument(), tranId, eventId, key);
	}
}
