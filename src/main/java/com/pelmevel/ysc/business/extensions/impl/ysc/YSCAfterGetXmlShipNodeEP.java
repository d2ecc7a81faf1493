package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPGetXMLContent;

/**
 * After a ship node's XML is made: a node without a description is shown by its code, so the
 * Description attribute falls back to the ShipNode.
 */
public class YSCAfterGetXmlShipNodeEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		if (!(context instanceof YFCEPGetXMLContent)) {
			return;
		}
		YFCEPGetXMLContent content = (YFCEPGetXMLContent) context;
		// Both columns are read from the entity, not from the XML already produced.
		Object shipNode = content.entity.getColumnValue("SHIP_NODE");
		// Only an empty description is replaced. A node with neither description nor code is left
		// alone.
		if (content.retVal != null && shipNode != null && YFCObject.isVoid(content.entity.getColumnValue("DESCRIPTION"))) {
			content.retVal.setAttribute("Description", shipNode.toString());
		}
	}
}
