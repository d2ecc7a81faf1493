/*
 * Keeps attribute domain records complete before they are stored. On insert it first fills in
 * defaults: purpose becomes ITEM, and an ENTITY_EXTN domain with no ID is given one. It then
 * requires organization code, domain ID and purpose. Update only validates and does no defaulting.
 * It also sorts the attribute group list by group path.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Attribute_DomainImpl extends
		com.pelmevel.shared.dbi.YFS_Attribute_Domain {
	private void validateInput() {
		if (YFCCommon.isVoid(getOrganization_Code())
				|| YFCCommon.isVoid(getAttribute_Domain_ID())
				|| YFCCommon.isVoid(getPurpose())) {
			YFCException ex = throwException("YFS10364");
			throw ex;
		}
	}

	private void defaultPurpose() {
		if (YFCCommon.isVoid(getPurpose()))
			setPurpose("ITEM");
	}

	private YFCException throwException(String errorCode) {

		YFCException ex = new YFCException(errorCode);

		ex.setAttribute("AttributeDomainID", getAttribute_Domain_ID());
		ex.setAttribute("OrganizationCode", getOrganization_Code());
		ex.setAttribute("Purpose", getPurpose());
		return ex;
	}

	@Override
	public void update() {
		validateInput();
		super.update();
	}

	@Override
	public void insert() {
		// Purpose is defaulted first so the domain ID default can see it, and both run before
		// validation so a missing purpose is not rejected on insert.
		defaultPurpose();
		defaultAttrDomainId();
		validateInput();
		super.insert();
	}

	private void defaultAttrDomainId() {

		if (YFCCommon.equals(getPurpose(), "ENTITY_EXTN")) {
			if (YFCCommon.isVoid(getAttribute_Domain_ID())) {
				setAttribute_Domain_ID("EntityAttribute");
			}
		}

	}

	@Override
	protected String getAttribute_GroupListWhereClause() {

		// Appending ORDER BY makes the attribute group list come back sorted by group path.
		return super.getAttribute_GroupListWhereClause() + " ORDER BY ATTRIBUTE_GROUP_PATH";
	
	}

}
