package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDate;

/**
 * Reads the planned requests (such as shipments) of one entity type for resource planning.
 */
public interface YSCRPRequestHelper {

	/**
	 * The request with the given key, or null.
	 */
	YSCRPRequest findRequest(YFSContext ctx, String requestKey);

	/**
	 * The place of a planned date type in the entity's activity order (later activities higher).
	 */
	int getDateTypeSequence(YFSContext ctx, String plannedDateType);

	/**
	 * Fails when the planned date type is not one of the entity's.
	 */
	void validatePlannedDateType(String plannedDateType);

	/**
	 * The planned effort of the request: its planned tasks by task type and resource pool.
	 */
	YFCDocument getPlannedEffort(YFSContext ctx, YSCRPRequest request);

	/**
	 * The date of the planned date type for the request (such as its expected ship date for "SHIP").
	 */
	YFCDate getDate(YFSContext ctx, String plannedDateType, YSCRPRequest request);

	/**
	 * The date of the planned date type for a line of a request.
	 */
	YFCDate getDate(YFSContext ctx, String plannedDateType, YSCRPRequestLine line);
}
