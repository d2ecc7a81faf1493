package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;

/**
 * After an enterprise is read from XML: a new enterprise given without a key is keyed by its code.
 */
public class YSCEnterpriseEPImpl implements YCPExtension {

	/**
	 * Sets ENTERPRISE_KEY to the enterprise code on a new enterprise that has no key.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEPReadXMLContent content = (YFCEPReadXMLContent) context;
		// Only new records get the key, so an existing enterprise keeps its own. A void
		// ENTERPRISECODE is copied as it is.
		if (content.entity.isNewRecord() && YFCObject.isVoid(content.entity.getXMLValue("ENTERPRISE_KEY"))) {
			content.entity.setColumnValue("ENTERPRISE_KEY", content.entity.getXMLValue("ENTERPRISECODE"));
		}
	}
}
