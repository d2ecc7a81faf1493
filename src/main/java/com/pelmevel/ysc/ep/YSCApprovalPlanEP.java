package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.shared.dbi.YFS_Approval_Plan;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before an approval plan is inserted or updated: the plan names an organization and an approval
 * group, its sequence is positive and no other plan of the same organization and approval group
 * uses it. Deletes pass.
 */
public class YSCApprovalPlanEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// Delete events return before any check, so removing a plan never fails here.
		if (extensionPoint.endsWith("BEFORE_DELETE")) {
			return;
		}
		YFS_Approval_Plan plan = (YFS_Approval_Plan) context;
		Object org = plan.getColumnValue("ORGANIZATION_CODE");
		// Both columns must be set, because the duplicate query below calls toString on them.
		if (YFCObject.isVoid(org) || YFCObject.isVoid(plan.getColumnValue("APPROVAL_GROUP_KEY"))) {
			throw new YFCException("YCP0040");
		}
		if (plan.getSequence() <= 0) {
			YFCException ex = new YFCException("YSC91_0010");
			ex.setAttribute("Sequence", String.valueOf(plan.getSequence()));
			throw ex;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", org.toString());
		qb.appendAND().appendString("APPROVAL_GROUP_KEY", "=", plan.getColumnValue("APPROVAL_GROUP_KEY").toString());
		qb.appendAND().append("SEQUENCE = " + plan.getSequence());
		// This excludes the plan itself, so an update that keeps its own sequence passes. A null
		// key compares as the text "null".
		qb.appendAND().appendString("APPROVAL_PLAN_KEY", "<>", String.valueOf(plan.getColumnValue("APPROVAL_PLAN_KEY")));
		// Any other row with the same organization, group and sequence rejects the save with
		// YSC91_0011.
		if (YFS_Approval_PlanDBHome.getInstance().countWithWhere(env, qb) > 0) {
			YFCException ex = new YFCException("YSC91_0011");
			ex.setAttribute("OrganizationCode", org.toString());
			ex.setAttribute("Sequence", String.valueOf(plan.getSequence()));
			throw ex;
		}
	}
}
