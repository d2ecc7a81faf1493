package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;

/**
 * After a hold type transaction is read from XML: a new one given without a purpose prevents the
 * transaction (PURPOSE PREVENT).
 */
public class YSCHoldTypeTranEPImpl implements YCPExtension {

	/**
	 * Sets PURPOSE to PREVENT on a new hold type transaction that has none.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEPReadXMLContent content = (YFCEPReadXMLContent) context;
		// Only new records are defaulted, so an update without PURPOSE keeps the stored purpose
		// and does not reset it to PREVENT.
		if (content.entity.isNewRecord() && YFCObject.isVoid(content.entity.getXMLValue("PURPOSE"))) {
			content.entity.setColumnValue("PURPOSE", "PREVENT");
		}
	}
}
