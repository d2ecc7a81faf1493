package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_APPROVAL_RULE.
 */
public class YFS_Order_Approval_RuleDBHome extends YFCEntityDBHome<YFS_Order_Approval_RuleBase, YFS_Order_Approval_Rule> {

	private static final YFS_Order_Approval_RuleDBHome _instance = new YFS_Order_Approval_RuleDBHome();

	protected YFS_Order_Approval_RuleDBHome() {
		// Typed on YFS_Order_Approval_RuleBase but given YFS_Order_Approval_Rule.class, so the two
		// generic parameters differ here.
		super("YFS_ORDER_APPROVAL_RULE", YFS_Order_Approval_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Approval_RuleDBHome getInstance() {
		return _instance;
	}

	/**
	 * Saves the row: inserts a new one, updates one that was read (with bOnlyChanged only when
	 * a column changed).
	 */
	public void updateRecursive(YFCDBContext ctx, YFS_Order_Approval_RuleBase e, boolean bOnlyChanged) {
		// Only forwards; the insert-or-update choice and the bOnlyChanged test happen inside
		// saveRecursive.
		saveRecursive(ctx, e, bOnlyChanged);
	}

	/**
	 * Deletes the row, with bWithChildren the rows of its relationships first.
	 */
	public void deleteRecursive(YFCDBContext ctx, YFS_Order_Approval_RuleBase e, boolean bWithChildren) {
		removeRecursive(ctx, e, bWithChildren);
	}
}
