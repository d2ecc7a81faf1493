package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * The resource-planning services other modules call.
 */
public interface YSCResourcePlanningInterface {

	/**
	 * Creates, modifies or deletes planned tasks.
	 */
	YFCDocument managePlannedTasks(YFSContext ctx, YFCDocument inDoc);

	/**
	 * The planned effort of a shipment.
	 */
	YFCDocument getShipmentPlannedEffort(YFSContext ctx, YFCDocument inDoc);
}
