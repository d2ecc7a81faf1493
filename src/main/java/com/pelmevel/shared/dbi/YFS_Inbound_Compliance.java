/*
 * Maps one YFS_INBOUND_COMPLIANCE row and reads three flag columns by name: whether a routing
 * guide is maintained, and whether tags and serials are captured while shipping.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inbound_ComplianceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INBOUND_COMPLIANCE.
 */
public class YFS_Inbound_Compliance extends YFCEntity<YFS_Inbound_Compliance> {

	public YFCEntityDBHome<YFS_Inbound_Compliance, ?> getDBHomeInstance() {
		return YFS_Inbound_ComplianceDBHome.getInstance();
	}

	/** IS_ROUTING_GUIDE_MAINTAINED. */
	public String getIs_Routing_Guide_Maintained() {
		// The flags come back as raw strings for callers to compare; other entities instead test
		// for Y themselves.
		return getString("IS_ROUTING_GUIDE_MAINTAINED");
	}

	/** CAPTURE_TAG_WHILE_SHIPPING. */
	public String getCapture_Tag_While_Shipping() {
		return getString("CAPTURE_TAG_WHILE_SHIPPING");
	}

	/** CAPTURE_SERIAL_WHILE_SHIPPING. */
	public String getCapture_Serial_While_Shipping() {
		return getString("CAPTURE_SERIAL_WHILE_SHIPPING");
	}
}
