/*
 * Lazily finds and caches the validation reference for a transaction violation reference, and adds
 * an Operation attribute and an audit child to its XML output. The no-argument
 * getValidationReference follows the transaction violation to its order approval rule's
 * validation, then hands that validation to the overload. The overload asks the transaction cache
 * for it, using this record's reference name. Both methods share the validationReference field, so
 * once it is set, every later call returns it, even when a different validation is passed.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Transaction_Violation_Reference;
import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.dbi.YFS_Validation_Reference;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Map;

public class YFS_Transaction_Violation_ReferenceImpl extends
		YFS_Transaction_Violation_Reference {

	public YFS_Validation_Reference getValidationReference() {

		// Lets see if we have already have this information stored in memory

		if (this.validationReference != null)
			return this.validationReference;

		// With no transaction violation the field stays null and null is returned, so a later call
		// tries again.
		if (this.getTransaction_Violation() != null) {
			this.validationReference = this
					.getValidationReference(this.getTransaction_Violation()
							.getOrder_Approval_Rule().getValidation());
		}

		return validationReference;
	}

	public YFS_Validation_Reference getValidationReference(
			YFS_Validation oValidation) {

		// Lets see if we have already have this information stored in memory

		if (this.validationReference != null)
			return this.validationReference;

		// A null result from the cache is not kept, so the next call repeats the lookup.
		validationReference = YSCFactory.getCache((YFSContext) getDBContext())
				.getValidationReference((YFSContext) getDBContext(),
						oValidation, this.getReference_Name());

		return validationReference;
	}

	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {
		YFCElement retVal = super.getXML(doc, template, elementName);
		boolean includeAll = false;
		// A null template, or one with no attributes, counts as include everything; a template
		// with attributes only gets Operation if it names it.
		Map amap = (template == null) ? null : template.getAttributes();
		if (amap == null || amap.size() == 0)
			includeAll = true;
		if (includeAll || template.hasAttribute("Operation"))
			retVal.setAttribute("Operation", getDBAction());
		return retVal;
	}

	/**
	 * This function gets the audit xml element
	 * 
	 */
	public void getAuditXML(YFCElement retVal, String sAuditType) {
		YFCDocument doc = retVal.getOwnerDocument();
		// When getMyAudit gives null, retVal is left unchanged.
		YFCElement orderAuditDetail = getMyAudit(doc, sAuditType, null, false);
		if (orderAuditDetail != null) {
			retVal.appendChild(orderAuditDetail);
		}
	}

}
