package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.yfc.util.YFCDate;

import java.util.List;

/**
 * A request (such as a shipment) whose work is planned on resource pools.
 */
public interface YSCRPRequest extends YSCRPEntity {

	/**
	 * The date by which the request must be delivered, or null.
	 */
	YFCDate getRequestThresholdDate();

	/**
	 * The table of the request's entity, written as the EntityName of its planned tasks.
	 */
	String getTableName();

	/**
	 * The key of the request, written as the EntityKey of its planned tasks.
	 */
	String getPrimaryKey();

	/**
	 * The enterprise of the request, whose items and categories its lines name.
	 */
	String getEnterprise_Code();

	/**
	 * The lines of the request (YSCRPRequestLine), empty when it has none.
	 */
	List getRequestLines();
}
