package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;

/**
 * After a hold type is read from XML: a new hold type given without an organization is a hub
 * (DEFAULT) hold type.
 */
public class YSCHoldTypeEPImpl implements YCPExtension {

	/**
	 * Sets ORGANIZATION_CODE to DEFAULT on a new hold type that has none.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEPReadXMLContent content = (YFCEPReadXMLContent) context;
		// Only new records are defaulted, so an update that leaves the organization out does not
		// move an existing hold type to DEFAULT.
		if (content.entity.isNewRecord() && YFCObject.isVoid(content.entity.getXMLValue("ORGANIZATION_CODE"))) {
			content.entity.setColumnValue("ORGANIZATION_CODE", "DEFAULT");
		}
	}
}
