package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;

/**
 * Before a ship node is read from XML: a node is an organization of the same code, so a node
 * element without NodeOrgCode takes its ShipNode as the node organization.
 */
public class YSCSCPlatformBeforeReadXmlShipNodeEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		if (!(context instanceof YFCEPReadXMLContent)) {
			return;
		}
		YFCEPReadXMLContent content = (YFCEPReadXMLContent) context;
		if (content.element == null) {
			return;
		}
		String shipNode = content.element.getAttribute("ShipNode");
		// Both the element and the stored entity are checked, so an update does not replace a node
		// organization already saved.
		if (!YFCObject.isVoid(shipNode) && YFCObject.isVoid(content.element.getAttribute("NodeOrgCode"))
				&& YFCObject.isVoid(content.entity.getColumnValue("NODE_ORG_CODE"))) {
			content.element.setAttribute("NodeOrgCode", shipNode);
		}
	}
}
