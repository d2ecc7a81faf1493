package com.pelmevel.ysc.core.initializer;

import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.ycp.customdb.YFS_InboxImpl;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Completes an alert's XML with the number of the order it was raised for, when the alert
 * carries only the order's key.
 */
public class YSCInboxExtender implements YFS_InboxImpl.InboxXMLMassager {

	/**
	 * Sets OrderNo from the alert's order when the element has none.
	 */
	public void massageInboxXML(YFS_Inbox inbox, YFCElement inboxElem) {
		// An OrderNo already on the element is kept, and an alert without an order key needs no
		// order lookup.
		if (!YFCObject.isVoid(inboxElem.getAttribute("OrderNo")) || YFCObject.isVoid(inbox.getOrder_Header_Key())) {
			return;
		}
		YFS_Order_Header order = inbox.getOrderHeader();
		// When the key names no order, the element stays without OrderNo.
		if (order != null) {
			inboxElem.setAttribute("OrderNo", order.getXMLValue("ORDER_NO"));
		}
	}
}
