/*
 * Fills in an inbox alert's missing EnterpriseKey and BillToID from its order before the XML is
 * read into the entity. Attributes the element already gives are kept, and the order is read only
 * when at least one of them is missing.
 */
package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Before an inbox (alert) is read from XML: an alert raised for an order takes the order's
 * enterprise and bill-to customer when the element does not give them.
 */
public class YSCBeforeReadXmlInboxEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		if (!(context instanceof YFCEPReadXMLContent)) {
			return;
		}
		YFCElement in = ((YFCEPReadXMLContent) context).element;
		if (in == null || YFCObject.isVoid(in.getAttribute("OrderHeaderKey"))) {
			return;
		}
		// When both attributes are present there is nothing to fill in, so the order read is
		// skipped.
		if (!YFCObject.isVoid(in.getAttribute("EnterpriseKey")) && !YFCObject.isVoid(in.getAttribute("BillToID"))) {
			return;
		}
		YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().selectWithPK(env, in.getAttribute("OrderHeaderKey"));
		if (order == null) {
			return;
		}
		if (YFCObject.isVoid(in.getAttribute("EnterpriseKey")) && !YFCObject.isVoid(order.getEnterprise_Key())) {
			in.setAttribute("EnterpriseKey", order.getEnterprise_Key());
		}
		// This is read as a generic column value, so any non-void value is written in its string
		// form; a void one leaves the attribute unset.
		Object billTo = order.getColumnValue("BILL_TO_ID");
		if (YFCObject.isVoid(in.getAttribute("BillToID")) && !YFCObject.isVoid(billTo)) {
			in.setAttribute("BillToID", billTo.toString());
		}
	}
}
