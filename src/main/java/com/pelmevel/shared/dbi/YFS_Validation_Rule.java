package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A row of YFS_VALIDATION_RULE.
 */
public class YFS_Validation_Rule extends YFCEntity<YFS_Validation_Rule> {

	/**
	 * The home through which this entity reads and writes YFS_VALIDATION_RULE rows.
	 */
	public YFCEntityDBHome<YFS_Validation_Rule, ?> getDBHomeInstance() {
		return YFS_Validation_RuleDBHome.getInstance();
	}

	/** VALIDATION_KEY. */
	public String getValidation_Key() {
		return getString("VALIDATION_KEY");
	}

	/** IS_ACTIVE. */
	public String getIs_Active() {
		return getString("IS_ACTIVE");
	}

	/** GREEX_RULE: the rule as XML text. */
	public String getGreex_Rule() {
		return getString("GREEX_RULE");
	}

	/** DATA_FOR_PRE_DEFINED_RULE: the data of the validation's pre-defined rule, as XML text. */
	public String getData_For_Pre_Defined_Rule() {
		return getString("DATA_FOR_PRE_DEFINED_RULE");
	}

	/**
	 * The rule's Greex rule: GREEX_RULE parsed, else its validation's pre-defined rule; null when
	 * neither is set.
	 */
	public Document getGreex_Rule_Doc(YFSContext oCtx) {
		// A set GREEX_RULE wins, and the validation's pre-defined rule is then never read.
		if (!YFCObject.isVoid(getGreex_Rule())) {
			return YFCDocument.getDocumentFor(getGreex_Rule()).getDocument();
		}
		// Reached only when GREEX_RULE is void. A void VALIDATION_KEY gives null here without a
		// database read.
		YFS_Validation oValidation = getValidation(oCtx);
		return oValidation == null ? null : oValidation.getPre_Defined_Greex_Rule_Doc();
	}

	/**
	 * The data capture of the rule's validation (its DATA_CAPTURE root element), or null.
	 */
	public Node getData_Capture(YFSContext oCtx) {
		YFS_Validation oValidation = getValidation(oCtx);
		// A void DATA_CAPTURE is not parsed, and null is returned instead.
		if (oValidation == null || YFCObject.isVoid(oValidation.getData_Capture())) {
			return null;
		}
		return YFCDocument.getDocumentFor(oValidation.getData_Capture()).getDocument().getDocumentElement();
	}

	/**
	 * The validation of VALIDATION_KEY, read in the context, or null.
	 */
	public YFS_Validation getValidation(YFSContext oCtx) {
		// A void key returns null without reading the database.
		return YFCObject.isVoid(getValidation_Key()) ? null
				: YFS_ValidationDBHome.getInstance().selectWithPK(oCtx, getValidation_Key());
	}
}
