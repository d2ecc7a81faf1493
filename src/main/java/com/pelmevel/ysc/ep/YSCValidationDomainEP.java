/*
 * Rejects a void organization or domain with YCP0040 before any query, then counts other
 * validation domain rows of the same organization and domain, and throws YSC91_0024 naming both
 * when one exists.
 */
package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbclasses.YFS_Validation_DomainDBHome;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before a validation domain is inserted or updated: organization and domain are required and a
 * domain is defined once per organization.
 */
public class YSCValidationDomainEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFCEntity<?> domain = (YFCEntity<?>) context;
		Object org = domain.getColumnValue("ORGANIZATION_CODE");
		Object name = domain.getColumnValue("DOMAIN");
		if (YFCObject.isVoid(org) || YFCObject.isVoid(name)) {
			throw new YFCException("YCP0040");
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", org.toString());
		qb.appendAND().appendString("DOMAIN", "=", name.toString());
		// Excluding the row's own key lets an update of an existing domain pass; String.valueOf
		// turns a null key into the text "null" instead of failing.
		qb.appendAND().appendString("VALIDATION_DOMAIN_KEY", "<>", String.valueOf(domain.getColumnValue("VALIDATION_DOMAIN_KEY")));
		// Any count above zero means another row already holds this organization and domain pair.
		if (YFS_Validation_DomainDBHome.getInstance().countWithWhere(env, qb) > 0) {
			YFCException ex = new YFCException("YSC91_0024");
			ex.setAttribute("OrganizationCode", org.toString());
			ex.setAttribute("Domain", name.toString());
			throw ex;
		}
	}
}
