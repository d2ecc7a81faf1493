package com.pelmevel.ysc.core.initializer;

import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeImpl;

/**
 * A node is run by an integrated warehouse management system when it is integrated in real time
 * (DCM_INTEGRATION_REAL_TIME Y) through the INTEGRATED_WMS interface, the nodes the rule-set
 * screens list.
 */
public class YSCShipNodeExtender implements YFS_Ship_NodeImpl.ShipNodeExtender {

	/**
	 * True for a real-time node with the INTEGRATED_WMS interface.
	 */
	public boolean isIntegratedWithWMS(YFS_Ship_Node node) {
		// Both conditions are needed. The constants on the left keep null values from throwing,
		// and a lower-case "y" does not count.
		return "Y".equals(node.getDcm_Integration_Real_Time()) && "INTEGRATED_WMS".equals(node.getXMLValue("INTERFACE_TYPE"));
	}
}
