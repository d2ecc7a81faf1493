package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Status_ModificationDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Release_Status;
import com.pelmevel.shared.dbi.YFS_Status_Modification;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks modifications against the status-modification rules (YFS_STATUS_MODIFICATION): per
 * process type, enterprise, modification level, modification type and status, whether the
 * modification is allowed, and whether it is allowed in override mode. A rule may be for one user
 * group; such rules apply to users of that group and take the place of the rule for all groups. A
 * modification with no rule for a status is allowed. Statuses checked as a list get their allow
 * value: 01 allowed, 02 not allowed.
 */
public class YCPStatusModificationForGroups {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPStatusModificationForGroups.class);

	/** The allow value of a status the modification is allowed in. */
	public static final String ALLOWED = "01";
	/** The allow value of a status the modification is not allowed in. */
	public static final String NOT_ALLOWED = "02";

	/**
	 * Whether the modification is allowed in every status of the list, for the user role the
	 * condition element carries (CurrentUserRole); sets each status's allow value.
	 */
	public static boolean isModificationValidForStatusList(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode,
			String sProcessTypeKey, List colStatus, boolean bIsOverrideMode, YFCElement conditionElement) {
		return isValidForStatusList(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode,
				getGroups(conditionElement));
	}

	/**
	 * Whether the modification is allowed in every status of the list, for the user groups that
	 * apply in the enterprise (a map from enterprise code to a collection of user group IDs); sets
	 * each status's allow value.
	 */
	public static boolean isModificationValidForStatusListForApplicableGroupsByEnterprise(YFSContext oEnv, String sModType,
			String sModLevel, String sEnterpriseCode, String sProcessTypeKey, List colStatus, boolean bIsOverrideMode,
			Map applicableGroupsByEnterprise) {
		// An enterprise missing from the map gets no groups, so only rules for all groups apply to
		// it.
		Collection<String> groups = applicableGroupsByEnterprise == null ? null
				: (Collection<String>) applicableGroupsByEnterprise.get(sEnterpriseCode);
		return isValidForStatusList(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode,
				groups == null ? Collections.<String>emptyList() : groups);
	}

	/**
	 * Whether the modification is allowed in the status, for the process type of the document type
	 * and base process type.
	 */
	public static boolean isModificationValidForStatus(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode,
			String sDocumentType, String sBaseProcessType, String sStatus, boolean bIsOverrideMode, YFCElement conditionElement) {
		String sProcessTypeKey = YCPStatusModification.getProcessType(oEnv, sDocumentType, sBaseProcessType);
		return isModificationValidForStatus(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus, bIsOverrideMode,
				conditionElement);
	}

	/**
	 * Whether the modification is allowed in the status, for the user role the condition element
	 * carries.
	 */
	public static boolean isModificationValidForStatus(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode,
			String sProcessTypeKey, String sStatus, boolean bIsOverrideMode, YFCElement conditionElement) {
		return isAllowed(getRules(oEnv, sProcessTypeKey, sEnterpriseCode, sModLevel), sModType, sStatus, bIsOverrideMode,
				getGroups(conditionElement));
	}

	/**
	 * The modification types configured for the level, each with whether it is allowed in every
	 * status of the list (Y/N), in the order of the rules.
	 */
	public static Map getAllowedModificationTypesMap(YFSContext oEnv, String sModLevel, String sEnterpriseCode, String sProcessTypeKey,
			List colStatus, YFCElement conditionElement) {
		return getAllowed(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, conditionElement, false);
	}

	/**
	 * A Modifications element of the document with a Modification child per modification type
	 * configured for the level: ModificationType, ModificationAllowed and
	 * ModificationAllowedWithOverride (Y/N, allowed in every status of the list).
	 */
	public static YFCElement getAllowedModificationTypesElement(YFSContext oEnv, YFCDocument oDoc, String sModLevel, String sEnterpriseCode,
			String sProcessTypeKey, List colStatus, YFCElement conditionElement) {
		Map<String, String> allowed = getAllowed(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, conditionElement, false);
		Map<String, String> withOverride = getAllowed(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, conditionElement, true);
		YFCElement eMods = oDoc.createElement("Modifications");
		// Both maps come from the same rule query, so their keys are the same and appear in rule
		// order.
		for (Map.Entry<String, String> e : allowed.entrySet()) {
			YFCElement eMod = eMods.createChild("Modification");
			eMod.setAttribute("ModificationType", e.getKey());
			eMod.setAttribute("ModificationAllowed", e.getValue());
			eMod.setAttribute("ModificationAllowedWithOverride", withOverride.get(e.getKey()));
		}
		return eMods;
	}

	private static Map<String, String> getAllowed(YFSContext oEnv, String sModLevel, String sEnterpriseCode, String sProcessTypeKey,
			List colStatus, YFCElement conditionElement, boolean bIsOverrideMode) {
		List<YFS_Status_Modification> rules = getRules(oEnv, sProcessTypeKey, sEnterpriseCode, sModLevel);
		Collection<String> groups = getGroups(conditionElement);
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (YFS_Status_Modification rule : rules) {
			String sModType = rule.getModification_Type();
			// The first rule of a type fixes where that type appears in the map; later rules of
			// the same type are not evaluated again here.
			if (map.containsKey(sModType)) {
				continue;
			}
			boolean bAllowed = true;
			// An empty status list leaves every type marked "Y".
			for (Object oStatus : colStatus) {
				// Once a status is denied, the && skips checking the remaining statuses.
				bAllowed = bAllowed && isAllowed(rules, sModType, getStatus(oStatus), bIsOverrideMode, groups);
			}
			map.put(sModType, bAllowed ? "Y" : "N");
		}
		return map;
	}

	private static boolean isValidForStatusList(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode,
			String sProcessTypeKey, List colStatus, boolean bIsOverrideMode, Collection<String> groups) {
		List<YFS_Status_Modification> rules = getRules(oEnv, sProcessTypeKey, sEnterpriseCode, sModLevel);
		boolean bValid = true;
		for (Object oStatus : colStatus) {
			// Every status is evaluated, even after a denial, so that each release status gets its
			// allow value.
			boolean bAllowed = isAllowed(rules, sModType, getStatus(oStatus), bIsOverrideMode, groups);
			if (oStatus instanceof YFS_Order_Release_Status) {
				((YFS_Order_Release_Status) oStatus).setAllowValue(bAllowed ? ALLOWED : NOT_ALLOWED);
			}
			bValid = bValid && bAllowed;
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Modification " + sModType + " at " + sModLevel + " valid: " + bValid);
		}
		return bValid;
	}

	/**
	 * The rule of one of the groups wins over the rule for all groups; a group rule allowing the
	 * modification is enough.
	 */
	private static boolean isAllowed(List<YFS_Status_Modification> rules, String sModType, String sStatus, boolean bIsOverrideMode,
			Collection<String> groups) {
		// Null means that no matching rule was seen, which differs from a rule that denies.
		Boolean bGroupRule = null;
		Boolean bAllGroupsRule = null;
		for (YFS_Status_Modification rule : rules) {
			// Only rules for both this modification type and this status count, and the comparison
			// is null-safe.
			if (!YFCObject.equals(sModType, rule.getModification_Type()) || !YFCObject.equals(sStatus, rule.getStatus())) {
				continue;
			}
			// The override flag counts only in override mode; otherwise only Allow_Modification
			// decides.
			boolean bAllowed = rule.isAllow_Modification() || (bIsOverrideMode && rule.isAllow_Modification_In_Override());
			if (YFCObject.isVoid(rule.getUsergroup_Id())) {
				// If several rules apply to all groups, the last one in key order wins.
				bAllGroupsRule = bAllowed;
			} else if (groups.contains(rule.getUsergroup_Id())) {
				// Group rules are ORed together, so one group rule allowing the modification is
				// enough.
				bGroupRule = (bGroupRule != null && bGroupRule) || bAllowed;
			}
		}
		// A matching group rule decides even when it denies. For example, a group that denies wins
		// over an all-groups rule that allows.
		if (bGroupRule != null) {
			return bGroupRule;
		}
		// With no matching rule at all, the modification is allowed.
		return bAllGroupsRule == null || bAllGroupsRule;
	}

	private static List<YFS_Status_Modification> getRules(YFSContext oEnv, String sProcessTypeKey, String sEnterpriseCode,
			String sModLevel) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Status_ModificationDBHome.getInstance());
		qb.appendString("PROCESS_TYPE_KEY", "=", sProcessTypeKey);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", sEnterpriseCode);
		qb.appendAND().appendString("MODIFICATION_LEVEL", "=", sModLevel);
		List<YFS_Status_Modification> rules = new ArrayList<YFS_Status_Modification>();
		// Ordering by STATUS_MODIFICATION_KEY fixes both the order of the type map and which
		// all-groups rule is last.
		YFS_Status_ModificationDBHome.getInstance().listWithWhere(oEnv, qb, "STATUS_MODIFICATION_KEY", rules, 0);
		return rules;
	}

	private static Collection<String> getGroups(YFCElement conditionElement) {
		// The user role serves as the only group ID; a void role or a null element gives no
		// groups.
		String sRole = conditionElement == null ? null : conditionElement.getAttribute("CurrentUserRole");
		return YFCObject.isVoid(sRole) ? Collections.<String>emptyList() : Collections.singletonList(sRole);
	}

	private static String getStatus(Object oStatus) {
		// Other objects are compared by String.valueOf, so a null status becomes the string
		// "null".
		return oStatus instanceof YFS_Order_Release_Status ? ((YFS_Order_Release_Status) oStatus).getStatus() : String.valueOf(oStatus);
	}
}
