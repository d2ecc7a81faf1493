package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_RulesDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Rules;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.List;

/**
 * Base of the rule manager: finds the organization a request's configuration belongs to and
 * reads the system rules (YFS_RULES) of that organization. The subclass registers itself with
 * setBaseInstance and tells how an order's enterprise is found.
 */
public abstract class YFSBaseRuleManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSBaseRuleManager.class);

	/**
	 * Set by the subclass. While it is null, getOrgCode skips the lookup through the buffer's
	 * other values.
	 */
	private static YFSBaseRuleManager _baseInstance;

	/**
	 * Sets the rule manager whose getEnterpriseCode the static lookups use.
	 */
	protected static void setBaseInstance(YFSBaseRuleManager instance) {
		_baseInstance = instance;
	}

	/**
	 * The enterprise code of an order.
	 */
	protected abstract String getEnterpriseCodeFromOrder(YFSContext oEnv, String sOrderHeaderKey);

	/**
	 * The enterprise code the buffer's other values lead to (such as its order), or null.
	 */
	protected abstract String getEnterpriseCode(YFSContext oEnv, YFCDataBuf Inbuf);

	/**
	 * The organization whose configuration applies to the buffer: its EnterpriseCode, else the
	 * enterprise found from its other values (its OrderHeaderKey), else its OrganizationCode,
	 * else its CallingOrganizationCode, else DEFAULT.
	 */
	public static String getOrgCode(YFSContext oEnv, YFCDataBuf InBuf) {
		String sOrgCode = InBuf.getValue("EnterpriseCode");
		// The order of the fallbacks decides whose configuration applies. An explicit
		// EnterpriseCode always wins over one found from an order.
		if (YFCObject.isVoid(sOrgCode) && _baseInstance != null) {
			sOrgCode = _baseInstance.getEnterpriseCode(oEnv, InBuf);
		}
		if (YFCObject.isVoid(sOrgCode)) {
			sOrgCode = InBuf.getValue("OrganizationCode");
		}
		if (YFCObject.isVoid(sOrgCode)) {
			sOrgCode = InBuf.getValue("CallingOrganizationCode");
		}
		if (YFCObject.isVoid(sOrgCode)) {
			// DEFAULT is the last resort, so the configuration lookups always get an organization.
			sOrgCode = "DEFAULT";
		}
		return sOrgCode;
	}

	/**
	 * The value of a system rule for the organization of the buffer (see getOrgCode), from the
	 * YFS_RULES rows the organization uses (its own or inherited, as for every configuration
	 * table). A void group matches every group. A row for the buffer's DocumentType is taken
	 * before one for all document types. Null when the rule is not set.
	 */
	public static String getSystemRules(YFSContext oEnv, YFCDataBuf dataBuf, String sGroupName, String sRuleName) {
		cat.beginTimer("getSystemRules");
		try {
			String sOrgCode = getOrgCode(oEnv, dataBuf);
			String sDocType = dataBuf.getValue("DocumentType");
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(oEnv, sOrgCode, null, null, null,
					YFS_RulesDBHome.getInstance()));
			oPLT.appendAND().appendString("RULE_SET_FIELD_NAME", "=", sRuleName);
			if (!YFCObject.isVoid(sGroupName)) {
				oPLT.appendAND().appendString("RULE_GROUP", "=", sGroupName);
			}
			String sValue = null;
			// Reads every matching row. A row for the buffer's exact DocumentType ends the search
			// at once. Otherwise the first row with a void document type is kept, and rows for
			// other document types are ignored. For example, rows (0001, Y) and (void, N) give Y
			// for DocumentType 0001, and N for 0003 or a void DocumentType.
			for (YFS_Rules oRule : YFS_RulesDBHome.getInstance().listWithWhere(oEnv, oPLT, Integer.MAX_VALUE)) {
				String sRuleDocType = oRule.getDocument_Type();
				// With a void DocumentType in the buffer, only rows without a document type can
				// match.
				if (!YFCObject.isVoid(sDocType) && sDocType.equals(sRuleDocType)) {
					return oRule.getRule_Set_Value();
				}
				if (YFCObject.isVoid(sRuleDocType) && sValue == null) {
					sValue = oRule.getRule_Set_Value();
				}
			}
			return sValue;
		} finally {
			// In finally, so the timer is ended even when the lookup throws.
			cat.endTimer("getSystemRules");
		}
	}

	/**
	 * The common codes of a code type that the organization uses (DEFAULT's when the code is
	 * void), its own or inherited.
	 */
	public static List<YFS_Common_Code> getCommonCodeList(YFSContext oEnv, String sCodeType, String sOrganizationCode) {
		return listCommonCodes(oEnv, sCodeType, null, null, sOrganizationCode, Integer.MAX_VALUE);
	}

	/**
	 * The common code of a type and value that the organization uses, for the document type
	 * when one is given, or null.
	 */
	public static YFS_Common_Code getCommonCode(YFSContext oEnv, String sCodeType, String sCodeValue, String sDocType,
			String sOrganizationCode) {
		// Only one row is read, so when several rows match, the row order decides which is
		// returned.
		List<YFS_Common_Code> codes = listCommonCodes(oEnv, sCodeType, sCodeValue, sDocType, sOrganizationCode, 1);
		return codes.isEmpty() ? null : codes.get(0);
	}

	private static List<YFS_Common_Code> listCommonCodes(YFSContext oEnv, String sCodeType, String sCodeValue, String sDocType,
			String sOrganizationCode, int maxRows) {
		YFCDataBuf inBuf = new YFCDataBuf();
		// The organization goes through getOrgCode. A void code ends at DEFAULT unless
		// getEnterpriseCode finds an enterprise in the otherwise empty buffer.
		inBuf.append("EnterpriseCode", sOrganizationCode);
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForCommonCodeListPS(oEnv, getOrgCode(oEnv, inBuf), null,
				sDocType, sCodeType));
		// A void code value does not filter, which lists every value of the code type.
		if (!YFCObject.isVoid(sCodeValue)) {
			oPLT.appendAND().appendString("CODE_VALUE", "=", sCodeValue);
		}
		return YFS_Common_CodeDBHome.getInstance().listWithWhere(oEnv, oPLT, maxRows);
	}
}
