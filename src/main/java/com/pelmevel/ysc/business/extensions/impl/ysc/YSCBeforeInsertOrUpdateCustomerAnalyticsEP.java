package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before customer analytics are inserted or updated: they belong to a customer, so the customer
 * key is required, and no numeric measure may be negative.
 */
public class YSCBeforeInsertOrUpdateCustomerAnalyticsEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// The context is cast without a check, so this extension is only for analytics entity
		// events.
		YFCEntity<?> analytics = (YFCEntity<?>) context;
		if (YFCObject.isVoid(analytics.getColumnValue("CUSTOMER_KEY"))) {
			throw new YFCException("YSC91_0004");
		}
		// The first negative column found fails the write; which one that is depends on the map's
		// iteration order.
		for (java.util.Map.Entry<String, Object> e : analytics.getColumnValues().entrySet()) {
			// LOCKID is exempt from this check. doubleValue lets integer and decimal columns be
			// tested alike.
			if (e.getValue() instanceof Number && ((Number) e.getValue()).doubleValue() < 0 && !"LOCKID".equals(e.getKey())) {
				YFCException ex = new YFCException("YSC91_0003");
				ex.setAttribute("CustomerKey", String.valueOf(analytics.getColumnValue("CUSTOMER_KEY")));
				ex.setAttribute("Column", e.getKey());
				throw ex;
			}
		}
	}
}
