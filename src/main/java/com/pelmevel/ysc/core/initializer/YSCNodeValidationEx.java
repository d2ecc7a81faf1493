package com.pelmevel.ysc.core.initializer;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

/**
 * Validates an organization's parent organization (YCP_VALIDATE_PARENT_ORGANIZATION): the parent
 * must exist and differ from the organization, and a node cannot be the parent of another
 * organization. The context is the organization.
 */
public class YSCNodeValidationEx implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFS_Organization org = (YFS_Organization) context;
		Object parentCode = org.getColumnValue("PARENT_ORGANIZATION_CODE");
		// Without a parent code there is nothing to validate.
		if (YFCObject.isVoid(parentCode)) {
			return;
		}
		YFCException ex = null;
		// Self-parenting is caught before any database lookup.
		if (YFCObject.equals(parentCode, org.getOrganization_Code())) {
			ex = new YFCException("YCP0041");
		} else {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", parentCode.toString());
			// The parent is looked up by its code.
			YFS_Organization parent = YFS_OrganizationDBHome.getInstance().selectWithWhere(env, qb);
			if (parent == null) {
				ex = new YFCException("YCP0042");
			} else if (parent.isNode()) {
				ex = new YFCException("YCP0043");
			}
		}
		// All three errors carry both codes and are thrown in one place.
		if (ex != null) {
			ex.setAttribute("OrganizationCode", org.getOrganization_Code());
			ex.setAttribute("ParentOrganizationCode", parentCode.toString());
			throw ex;
		}
	}
}
