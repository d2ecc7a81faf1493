package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_ReferenceDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import java.util.HashSet;
import org.w3c.dom.Document;

/**
 * A row of YFS_VALIDATION.
 */
public class YFS_Validation extends YFCEntity<YFS_Validation> {

	public YFCEntityDBHome<YFS_Validation, ?> getDBHomeInstance() {
		return YFS_ValidationDBHome.getInstance();
	}

	/** VALIDATION_KEY. */
	public String getValidation_Key() {
		return getString("VALIDATION_KEY");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** CONFIGURATION_GROUP. */
	public String getConfiguration_Group() {
		return getString("CONFIGURATION_GROUP");
	}

	/** INPUT_TEMPLATE. */
	public String getInput_Template() {
		return getString("INPUT_TEMPLATE");
	}

	/** MODEL_TEMPLATE. */
	public String getModel_Template() {
		return getString("MODEL_TEMPLATE");
	}

	/** PRE_DEFINED_GREEX_RULE. */
	public String getPre_Defined_Greex_Rule() {
		return getString("PRE_DEFINED_GREEX_RULE");
	}

	/** Sets PRE_DEFINED_GREEX_RULE. */
	public void setPre_Defined_Greex_Rule(String value) {
		setColumnValue("PRE_DEFINED_GREEX_RULE", value);
	}

	/** DATA_CAPTURE. */
	public String getData_Capture() {
		return getString("DATA_CAPTURE");
	}

	/** Sets DATA_CAPTURE. */
	public void setData_Capture(String value) {
		setColumnValue("DATA_CAPTURE", value);
	}

	/** CAN_APPROVAL_BE_POSTPONED. */
	public String getCan_Approval_Be_Postponed() {
		return getString("CAN_APPROVAL_BE_POSTPONED");
	}

	/** IS_APPROVAL_REQUIRED_ON_REOCCURENCE. */
	public String getIs_Approval_Required_On_Reoccurence() {
		return getString("IS_APPROVAL_REQUIRED_ON_REOCCURENCE");
	}

	/** EXTERNAL_INIT_PERFORM. */
	public String getExternal_Init_Perform() {
		return getString("EXTERNAL_INIT_PERFORM");
	}

	/** IS_SYSTEMDEFINED. */
	public String getIs_SystemDefined() {
		return getString("IS_SYSTEMDEFINED");
	}

	/** IS_USER_EXIT_ACTIVE. */
	public String getIs_User_Exit_Active() {
		return getString("IS_USER_EXIT_ACTIVE");
	}

	/** IS_OVERRIDABLE. */
	public String getIs_Overridable() {
		return getString("IS_OVERRIDABLE");
	}

	/** The names of the primary references, once read. */
	protected HashSet<String> primaryReferenceNames;

	/** The names of the informational references, once read. */
	protected HashSet<String> informationalReferenceNames;

	/**
	 * PRE_DEFINED_GREEX_RULE parsed, or null when it is void.
	 */
	public Document getPre_Defined_Greex_Rule_Doc() {
		String s = getPre_Defined_Greex_Rule();
		// A void rule returns null without parsing. Any other value is parsed again on every call.
		return YFCObject.isVoid(s) ? null : YFCDocument.getDocumentFor(s).getDocument();
	}

	/**
	 * The names of the validation's references that are primary (IsPrimaryReference Y).
	 */
	public HashSet<String> getPrimaryReferenceNames() {
		// The set is read once and kept on this row, so reference rows changed later are not seen
		// here.
		if (primaryReferenceNames == null) {
			primaryReferenceNames = getReferenceNames(true);
		}
		// The kept set itself is returned, so a caller that changes it changes what later calls
		// return.
		return primaryReferenceNames;
	}

	/**
	 * The names of the validation's references that are informational (not primary).
	 */
	public HashSet<String> getInformationalReferenceNames() {
		// The set is read once and kept on this row, so reference rows changed later are not seen
		// here.
		if (informationalReferenceNames == null) {
			informationalReferenceNames = getReferenceNames(false);
		}
		// The kept set itself is returned, so a caller that changes it changes what later calls
		// return.
		return informationalReferenceNames;
	}

	/**
	 * The names of the validation's primary, or else informational, references.
	 */
	public HashSet<String> getReferenceNames(boolean bPrimary) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("VALIDATION_KEY", "=", getValidation_Key());
		// A name held by several references appears only once.
		HashSet<String> names = new HashSet<String>();
		// Integer.MAX_VALUE lifts the row cap, so every reference of the validation is read. Each
		// call queries again.
		for (YFS_Validation_Reference ref : YFS_Validation_ReferenceDBHome.getInstance().listWithWhere(getDBContext(), qb,
				Integer.MAX_VALUE)) {
			// Each reference goes into exactly one of the two sets. Any value other than Y, null
			// included, counts as informational.
			if ("Y".equals(ref.getIs_Primary_Reference()) == bPrimary) {
				names.add(ref.getReference_Name());
			}
		}
		return names;
	}
}
