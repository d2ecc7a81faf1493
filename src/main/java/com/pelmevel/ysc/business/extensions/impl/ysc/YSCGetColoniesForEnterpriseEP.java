package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise_Colony_Map;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.Collection;
import java.util.Map;

/**
 * Answers which colonies hold an enterprise's data from its enterprise colony map rows. The
 * context is a map with "EnterpriseCode" and a "Colonies" collection the colony IDs are added to
 * (in SEQUENCE order, each once).
 */
public class YSCGetColoniesForEnterpriseEP implements YCPExtension {

	@Override
	@SuppressWarnings("unchecked")
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// Any other context, or a map lacking "EnterpriseCode" or "Colonies", is left untouched.
		if (!(context instanceof Map)) {
			return;
		}
		Map<String, Object> map = (Map<String, Object>) context;
		Object enterpriseCode = map.get("EnterpriseCode");
		Collection<String> colonies = (Collection<String>) map.get("Colonies");
		if (YFCObject.isVoid(enterpriseCode) || colonies == null) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// One row is expected per colony of the enterprise, ordered so the lowest SEQUENCE comes
		// first.
		qb.appendString("ENTERPRISE_CODE", "=", enterpriseCode.toString());
		qb.appendOrderBy("SEQUENCE");
		// The Integer.MAX_VALUE limit means all rows are read.
		for (YFS_Enterprise_Colony_Map row : YFS_Enterprise_Colony_MapDBHome.getInstance().listWithWhere(env, qb, Integer.MAX_VALUE)) {
			// IDs already in the collection, whether added by this loop or present before, are not
			// added again. A colony's first row decides its place.
			if (!YFCObject.isVoid(row.getColony_Id()) && !colonies.contains(row.getColony_Id())) {
				colonies.add(row.getColony_Id());
			}
		}
	}
}
