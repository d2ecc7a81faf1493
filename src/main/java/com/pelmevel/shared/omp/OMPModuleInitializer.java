/*
 * Builds a map from entity API name to a YFCEntityApiImpl over one order table's DB home and hands
 * the whole map to YCPEntityApi in a single call.
 */
package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbclasses.YFS_Order_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_LineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Release_StatusDBHome;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the order module's entity APIs (listed in yfs.module.initializers): Order,
 * OrderLine, OrderStatus and OrderAudit, which the order APIs of OMPOrderApi run on.
 */
public class OMPModuleInitializer implements YFCModuleInitializer {

	public void initialize() {
		// A new map on each call, so running initialize again passes the same four names to
		// addEntityApis again.
		Map<String, YFCEntityApiImpl> entityMap = new HashMap<String, YFCEntityApiImpl>();
		// Each of the four entries passes null as the second constructor argument.
		entityMap.put("Order", new YFCEntityApiImpl(YFS_Order_HeaderDBHome.getInstance(), null));
		entityMap.put("OrderLine", new YFCEntityApiImpl(YFS_Order_LineDBHome.getInstance(), null));
		entityMap.put("OrderStatus", new YFCEntityApiImpl(YFS_Order_Release_StatusDBHome.getInstance(), null));
		entityMap.put("OrderAudit", new YFCEntityApiImpl(YFS_Order_AuditDBHome.getInstance(), null));
		// These names must be registered before any order API invokes Order, OrderLine,
		// OrderStatus or OrderAudit through YCPEntityApi.
		YCPEntityApi.addEntityApis(entityMap);
	}
}
