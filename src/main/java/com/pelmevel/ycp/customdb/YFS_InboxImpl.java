package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The inbox (alert) bean: its XML is completed by the massagers modules register.
 */
public class YFS_InboxImpl extends YFS_Inbox {

	/**
	 * Copy-on-write: a massager registered while getXML loops does not disturb it. The loop sees
	 * the list as it was when it began.
	 */
	private static final List<InboxXMLMassager> massagers = new CopyOnWriteArrayList<InboxXMLMassager>();

	/**
	 * Completes the XML of an alert.
	 */
	public interface InboxXMLMassager {

		/** Adds to or changes the alert's element. */
		void massageInboxXML(YFS_Inbox inbox, YFCElement inboxElem);
	}

	/**
	 * Registers a massager.
	 */
	public static void addInboxXMLMassager(InboxXMLMassager massager) {
		massagers.add(massager);
	}

	/**
	 * The alert's element, then completed by every massager in the order registered.
	 */
	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = super.getXML(doc, template, elementName);
		for (InboxXMLMassager m : massagers) {
			// Each massager sees the changes made by those registered before it.
			m.massageInboxXML(this, e);
		}
		return e;
	}
}
