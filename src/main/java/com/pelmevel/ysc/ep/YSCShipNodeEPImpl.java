package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;

/**
 * After a ship node is read from XML: a new node given without its organization is an
 * organization of its own code (NODE_ORG_CODE = SHIP_NODE).
 */
public class YSCShipNodeEPImpl implements YCPExtension {

	/**
	 * Sets NODE_ORG_CODE to SHIP_NODE on a new node that has none.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEPReadXMLContent content = (YFCEPReadXMLContent) context;
		// Only new records are defaulted. Node N1 without NODE_ORG_CODE gets NODE_ORG_CODE N1.
		if (content.entity.isNewRecord() && YFCObject.isVoid(content.entity.getXMLValue("NODE_ORG_CODE"))) {
			content.entity.setColumnValue("NODE_ORG_CODE", content.entity.getXMLValue("SHIP_NODE"));
		}
	}
}
