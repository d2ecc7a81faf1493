package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.yfc.util.YFCDate;

/**
 * A request (such as a shipment) whose work is planned on resource pools.
 */
public interface YSCRPRequest {

	/**
	 * The date by which the request must be delivered, or null.
	 */
	YFCDate getRequestThresholdDate();
}
