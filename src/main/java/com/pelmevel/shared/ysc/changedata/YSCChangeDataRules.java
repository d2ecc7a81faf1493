package com.pelmevel.shared.ysc.changedata;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The change project rules of the hub (system rules of DEFAULT, read once per transaction):
 * CHANGE_PROJECT_MANAGEMENT_ENABLED (Y/N), CHANGE_PROJECT_VALIDATE_ENTITY_CHANGES (Y/N) and
 * CHANGE_PROJECT_TABLE_TYPES, the comma-separated table types whose changes are recorded
 * (CONFIGURATION,MASTER when not set).
 */
public class YSCChangeDataRules {

	private final boolean changeProjectManagementEnabled;
	private final boolean entityChangeValidationEnabled;
	private final Set<String> tableTypes;

	private YSCChangeDataRules(YFSContext ctx) {
		// Anything other than exactly "Y", including a missing rule, counts as off.
		changeProjectManagementEnabled = "Y".equals(getRule(ctx, "CHANGE_PROJECT_MANAGEMENT_ENABLED"));
		entityChangeValidationEnabled = "Y".equals(getRule(ctx, "CHANGE_PROJECT_VALIDATE_ENTITY_CHANGES"));
		String types = getRule(ctx, "CHANGE_PROJECT_TABLE_TYPES");
		// Only a missing rule falls back to CONFIGURATION,MASTER. Spaces around commas are
		// dropped, but case is kept, so "MASTER , TRANSACTION" gives {MASTER, TRANSACTION}.
		tableTypes = new HashSet<String>(Arrays.asList((types == null ? "CONFIGURATION,MASTER" : types).split("\\s*,\\s*")));
	}

	private static String getRule(YFSContext ctx, String sRule) {
		YFCDataBuf buf = new YFCDataBuf();
		return YFSRuleManager.getSystemRules(ctx, buf, null, sRule);
	}

	/**
	 * The rules as read in the context's transaction.
	 */
	public static YSCChangeDataRules getInstance(YFSContext ctx) {
		// The rules are cached on the transaction under the class name. Rule changes made later in
		// the same transaction are not seen, and the next transaction reads them again.
		String key = YSCChangeDataRules.class.getName();
		YSCChangeDataRules rules = (YSCChangeDataRules) ctx.getTxnObject(key);
		if (rules == null) {
			rules = new YSCChangeDataRules(ctx);
			ctx.setTxnObject(key, rules);
		}
		return rules;
	}

	/**
	 * Tells whether the hub keeps the entity changes of what it imports (setting
	 * yfs.changeImport.maintainEntityChanges, N by default): the change data import then leaves
	 * the entity change tracking on while it switches every other extension off.
	 */
	public static boolean areEntityChangesMaintained() {
		// Unlike the rules, this setting is read on every call and is not cached per transaction.
		return YFCConfigurator.getInstance().getBooleanProperty("yfs.changeImport.maintainEntityChanges", false);
	}

	/**
	 * Tells whether the change data import skips the entities locked by another change
	 * project or request (setting yfs.changeImport.eatCPConflicts, N by default), recording them
	 * and failing the run at its end, instead of failing the file at once.
	 */
	public static boolean eatCPConflictsForImport() {
		// Read on every call, like areEntityChangesMaintained.
		return YFCConfigurator.getInstance().getBooleanProperty("yfs.changeImport.eatCPConflicts", false);
	}

	/** Tells whether changes are managed in change projects. */
	public boolean isChangeProjectManagementEnabled() {
		return changeProjectManagementEnabled;
	}

	/** Tells whether a change needs a valid change project and change request on the context. */
	public boolean isEntityChangeValidationEnabled() {
		return entityChangeValidationEnabled;
	}

	/** The table types whose changes are recorded. */
	public Set<String> getTableTypeSetForEntityChanges() {
		return tableTypes;
	}
}
