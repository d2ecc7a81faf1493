package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise_Colony_Map;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.List;

/**
 * Adds the facts of a context's user: the colony of the user's enterprise (the first enterprise
 * colony map row of the user's organization, or of its primary enterprise) becomes the ColonyId
 * fact. The context is the user (YFS_User) or its login ID; none means the context's user.
 */
public class YSCContextUserFactHandlerEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// A YFS_User context is used as is, and a String is taken as a login ID. Anything else,
		// including null, looks up the context's own user.
		YFS_User user = context instanceof YFS_User ? (YFS_User) context
				: YCPFactory.getInstance().findUser(env, context instanceof String ? (String) context : env.getUserId(), null);
		if (user == null || YFCObject.isVoid(user.getOrganization_Key())) {
			return;
		}
		String colonyId = getColony(env, user.getOrganization_Key());
		// The primary enterprise is tried only when the user's own organization has no colony row.
		if (colonyId == null) {
			YFS_Organization org = YCPFactory.getInstance().findOrganization(env, user.getOrganization_Key());
			if (org != null && !YFCObject.isVoid(org.getPrimary_Enterprise_Key())) {
				colonyId = getColony(env, org.getPrimary_Enterprise_Key());
			}
		}
		// When neither lookup finds a row, no ColonyId fact is added.
		if (colonyId != null) {
			env.getPoolResolver().addFact("ColonyId", colonyId);
		}
	}

	private String getColony(YFSContext env, String enterpriseCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ENTERPRISE_CODE", "=", enterpriseCode);
		qb.appendOrderBy("SEQUENCE");
		// Rows are ordered by SEQUENCE and limited to one, so the lowest sequence decides the
		// colony.
		List<YFS_Enterprise_Colony_Map> rows = YFS_Enterprise_Colony_MapDBHome.getInstance().listWithWhere(env, qb, 1);
		return rows.isEmpty() ? null : rows.get(0).getColony_Id();
	}
}
