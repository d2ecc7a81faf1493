/*
 * Adds order details to an inbox alert's XML after it is built. When the alert carries an order
 * header key and that order is found, OrderNo and DocumentType are written onto the output
 * element.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPGetXMLContent;

/**
 * After an inbox's (alert's) XML is made: an alert raised for an order shows the order's number
 * (OrderNo) and document type.
 */
public class YSCAfterGetXmlInboxEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		if (!(context instanceof YFCEPGetXMLContent) || !(((YFCEPGetXMLContent) context).entity instanceof YFS_Inbox)) {
			return;
		}
		YFCEPGetXMLContent content = (YFCEPGetXMLContent) context;
		YFS_Inbox inbox = (YFS_Inbox) content.entity;
		// There is nothing to add when no output element was built or the alert has no order. A
		// key that names no order is skipped below without an error.
		if (content.retVal == null || YFCObject.isVoid(inbox.getOrder_Header_Key())) {
			return;
		}
		YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().selectWithPK(env, inbox.getOrder_Header_Key());
		if (order != null) {
			content.retVal.setAttribute("OrderNo", String.valueOf(order.getColumnValue("ORDER_NO")));
			content.retVal.setAttribute("DocumentType", order.getDocument_Type());
		}
	}
}
