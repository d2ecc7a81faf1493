package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

/**
 * Validation rules. Before insert or update: the rule belongs to an existing validation, takes
 * that validation's organization when it has none, and is active unless told otherwise. Before a
 * rule is read from XML: a ValidationID (with OrganizationCode) without ValidationKey is turned
 * into the key of that validation.
 */
public class YSCValidationRuleEP implements YCPExtension {

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// The read-from-XML point passes a YFCEPReadXMLContent, and the other points pass the rule
		// entity.
		if (context instanceof YFCEPReadXMLContent) {
			resolveValidationKey(env, ((YFCEPReadXMLContent) context).element);
			return;
		}
		YFCEntity<?> rule = (YFCEntity<?>) context;
		Object validationKey = rule.getColumnValue("VALIDATION_KEY");
		// A void key skips the lookup and fails with the same YSC91_0023 as a key of no
		// validation.
		YFCEntity<?> validation = YFCObject.isVoid(validationKey) ? null
				: (YFCEntity<?>) YFS_ValidationDBHome.getInstance().selectWithPK(env, validationKey.toString());
		if (validation == null) {
			YFCException ex = new YFCException("YSC91_0023");
			ex.setAttribute("ValidationKey", String.valueOf(validationKey));
			throw ex;
		}
		// The rule takes the organization of its validation only when it has none of its own.
		if (YFCObject.isVoid(rule.getColumnValue("ORGANIZATION_CODE"))) {
			rule.setColumnValue("ORGANIZATION_CODE", validation.getColumnValue("ORGANIZATION_CODE"));
		}
		// IS_ACTIVE is set to Y only when void, so an explicit N is kept.
		if (YFCObject.isVoid(rule.getColumnValue("IS_ACTIVE"))) {
			rule.setColumnValue("IS_ACTIVE", "Y");
		}
	}

	private void resolveValidationKey(YFSContext env, YFCElement in) {
		// This runs only when ValidationKey is void and ValidationID is given; a supplied key is
		// never replaced.
		if (in == null || !YFCObject.isVoid(in.getAttribute("ValidationKey")) || YFCObject.isVoid(in.getAttribute("ValidationID"))) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("VALIDATION_ID", "=", in.getAttribute("ValidationID"));
		// Without OrganizationCode the query uses the ID alone, so a validation of any
		// organization with that ID can match.
		if (!YFCObject.isVoid(in.getAttribute("OrganizationCode"))) {
			qb.appendAND().appendString("ORGANIZATION_CODE", "=", in.getAttribute("OrganizationCode"));
		}
		YFCEntity<?> validation = (YFCEntity<?>) YFS_ValidationDBHome.getInstance().selectWithWhere(env, qb);
		// When nothing matches, the element keeps a void key.
		if (validation != null) {
			in.setAttribute("ValidationKey", String.valueOf(validation.getColumnValue("VALIDATION_KEY")));
		}
	}
}
