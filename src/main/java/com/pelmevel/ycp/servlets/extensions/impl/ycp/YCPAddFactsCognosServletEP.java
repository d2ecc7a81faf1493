package com.pelmevel.ycp.servlets.extensions.impl.ycp;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;

import java.util.Map;

/**
 * Adds the facts of a reporting (Cognos) servlet request to the context's pool resolver, so its
 * queries reach the right colony and table type. The context is the map of request parameters;
 * "ColonyId" and "TableType" become facts of the same name.
 */
public class YCPAddFactsCognosServletEP implements YCPExtension {

	private static final String[] FACTS = { "ColonyId", "TableType" };

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// Any other context, null included, adds no facts.
		if (!(context instanceof Map)) {
			return;
		}
		Map<?, ?> params = (Map<?, ?>) context;
		for (String fact : FACTS) {
			Object v = params.get(fact);
			if (v instanceof String[]) {
				// Servlet parameter maps hold String[] values. Only the first value is used, and
				// an empty array counts as absent.
				v = ((String[]) v).length == 0 ? null : ((String[]) v)[0];
			}
			// A void value adds no fact, so the resolver's facts stay as they were.
			if (!YFCObject.isVoid(v)) {
				env.getPoolResolver().addFact(fact, v.toString());
			}
		}
	}
}
