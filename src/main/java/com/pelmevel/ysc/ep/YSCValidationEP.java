/*
 * Branches on the extension point name, with the validation's key read once and shared by both
 * paths. Delete first refuses a system-defined validation, then counts validation rules that point
 * at the key. Other points require organization, ID and domain, then count other validations with
 * the same organization and ID.
 */
package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

/**
 * Validations. Before insert or update: organization, validation ID and domain are required, and
 * the validation ID is unique within the organization. Before delete: a system-defined validation,
 * or one that validation rules still use, cannot be deleted.
 */
public class YSCValidationEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		YFCEntity<?> val = (YFCEntity<?>) context;
		// String.valueOf makes a null key the text "null", so both queries still run.
		String key = String.valueOf(val.getColumnValue("VALIDATION_KEY"));
		// Only a point ending in BEFORE_DELETE takes this branch; insert, update and any other
		// point fall through to the required-field checks.
		if (extensionPoint.endsWith("BEFORE_DELETE")) {
			// Only the exact string Y matches; this check runs before the rule count, so a
			// system-defined validation fails with YSC91_0020 without querying.
			if ("Y".equals(val.getColumnValue("IS_SYSTEMDEFINED"))) {
				YFCException ex = new YFCException("YSC91_0020");
				ex.setAttribute("ValidationID", String.valueOf(val.getColumnValue("VALIDATION_ID")));
				throw ex;
			}
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("VALIDATION_KEY", "=", key);
			// A single rule still using the key blocks the delete.
			if (YFS_Validation_RuleDBHome.getInstance().countWithWhere(env, qb) > 0) {
				YFCException ex = new YFCException("YSC91_0021");
				ex.setAttribute("ValidationID", String.valueOf(val.getColumnValue("VALIDATION_ID")));
				throw ex;
			}
			return;
		}
		Object org = val.getColumnValue("ORGANIZATION_CODE");
		Object id = val.getColumnValue("VALIDATION_ID");
		if (YFCObject.isVoid(org) || YFCObject.isVoid(id) || YFCObject.isVoid(val.getColumnValue("DOMAIN"))) {
			throw new YFCException("YCP0040");
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", org.toString());
		qb.appendAND().appendString("VALIDATION_ID", "=", id.toString());
		// Excludes the row itself: saving organization A, ID X under key K fails only if a row A,
		// X with another key exists.
		qb.appendAND().appendString("VALIDATION_KEY", "<>", key);
		if (YFS_ValidationDBHome.getInstance().countWithWhere(env, qb) > 0) {
			YFCException ex = new YFCException("YSC91_0022");
			ex.setAttribute("OrganizationCode", org.toString());
			ex.setAttribute("ValidationID", id.toString());
			throw ex;
		}
	}
}
