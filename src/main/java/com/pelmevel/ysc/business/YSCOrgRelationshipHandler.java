package com.pelmevel.ysc.business;

import com.pelmevel.shared.dbclasses.YFS_Transfer_ScheduleDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Follow-up of organization relationship changes: transfer schedules between two organizations
 * are kept only while the organizations are related.
 */
public class YSCOrgRelationshipHandler {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCOrgRelationshipHandler.class);

	/**
	 * When the input (OrganizationCode, ParentOrganizationCode) removes a relationship
	 * (Operation="Delete"), deletes the transfer schedules between the two organizations, in
	 * either direction; otherwise does nothing.
	 */
	public void deleteTransferScheduleIfRequired(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		String org = in.getAttribute("OrganizationCode");
		String parent = in.getAttribute("ParentOrganizationCode");
		// Nothing is done unless Operation is Delete (in any case) and both organization codes are
		// given.
		if (!"Delete".equalsIgnoreCase(in.getAttribute("Operation")) || YFCObject.isVoid(org) || YFCObject.isVoid(parent)) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Each direction is grouped on its own. For organization A and parent B, the rows A to B
		// and B to A are deleted.
		qb.appendOpenParenthesis();
		qb.appendString("FROM_ORGANIZATION_CODE", "=", org).appendAND().appendString("TO_ORGANIZATION_CODE", "=", parent);
		qb.appendCloseParenthesis();
		qb.append(" OR ");
		qb.appendOpenParenthesis();
		qb.appendString("FROM_ORGANIZATION_CODE", "=", parent).appendAND().appendString("TO_ORGANIZATION_CODE", "=", org);
		qb.appendCloseParenthesis();
		// n, the number of rows deleted, is only logged.
		int n = YFS_Transfer_ScheduleDBHome.getInstance().deleteWithWhere(ctx, qb);
		if (cat.isVerboseEnabled()) {
			cat.verbose("Transfer schedules deleted between " + org + " and " + parent + ": " + n);
		}
	}
}
