package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Map;

/**
 * Test fixture: the request helper of the entity "PTTest", whose requests are the delivery dates
 * put in DELIVERY and whose planned date types are PICK (sequence 1) and SHIP (sequence 2).
 */
public class YSCPlannedTaskTestHelper implements YSCRPRequestHelper {

	static final Map<String, YFCDate> DELIVERY = new HashMap<>();

	public YSCRPRequest findRequest(YFSContext ctx, String requestKey) {
		return () -> DELIVERY.get(requestKey);
	}

	public int getDateTypeSequence(YFSContext ctx, String plannedDateType) {
		return "SHIP".equals(plannedDateType) ? 2 : 1;
	}

	public void validatePlannedDateType(String plannedDateType) {
		if (!"SHIP".equals(plannedDateType) && !"PICK".equals(plannedDateType)) {
			throw new YFCException("YCP0359");
		}
	}

	public YFCDocument getPlannedEffort(YFSContext ctx, YSCRPRequest request) {
		return YFCDocument.createDocument("PlannedTasks");
	}
}
