/*
 * Test request helper whose requests are new, unsaved shipment entities with only
 * EXPECTED_DELIVERY_DATE set. Tests fill DELIVERY before planning code asks for a request. Dates
 * come from the request's threshold date, and lines have no date of their own. Only PICK and SHIP
 * are valid planned date types.
 */
package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestLine;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Map;

/**
 * Test fixture: the request helper of the entity "PTTest", whose requests are unsaved shipments
 * with the expected delivery dates put in DELIVERY, and whose planned date types are PICK (sequence 1) and SHIP (sequence 2).
 */
public class YSCPlannedTaskTestHelper implements YSCRPRequestHelper {

	/**
	 * Static and shared by every helper instance, so values put in by a test are seen by any
	 * helper the planning code creates.
	 */
	static final Map<String, YFCDate> DELIVERY = new HashMap<>();

	public YSCRPRequest findRequest(YFSContext ctx, String requestKey) {
		YFS_Shipment request = YFS_ShipmentDBHome.getInstance().newEntityInstance(ctx);
		// A key missing from DELIVERY gives null, so the shipment's expected delivery date is
		// null.
		request.setColumnValue("EXPECTED_DELIVERY_DATE", DELIVERY.get(requestKey));
		return request;
	}

	public int getDateTypeSequence(YFSContext ctx, String plannedDateType) {
		// Any type other than SHIP, unknown ones included, gets sequence 1.
		return "SHIP".equals(plannedDateType) ? 2 : 1;
	}

	public void validatePlannedDateType(String plannedDateType) {
		if (!"SHIP".equals(plannedDateType) && !"PICK".equals(plannedDateType)) {
			// Any type other than SHIP or PICK, null included, is rejected with YCP0359.
			throw new YFCException("YCP0359");
		}
	}

	/**
	 * An empty PlannedTasks document, so planned effort for these requests has no tasks.
	 */
	public YFCDocument getPlannedEffort(YFSContext ctx, YSCRPRequest request) {
		return YFCDocument.createDocument("PlannedTasks");
	}

	public YFCDate getDate(YFSContext ctx, String plannedDateType, YSCRPRequest request) {
		// The date type is ignored; every type gets the request's threshold date.
		return request.getRequestThresholdDate();
	}

	public YFCDate getDate(YFSContext ctx, String plannedDateType, YSCRPRequestLine line) {
		return null;
	}
}
