package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_APPROVAL_RULE.
 */
public class YFS_Order_Approval_RuleDBHome extends YFCEntityDBHome<YFS_Order_Approval_Rule, YFS_Order_Approval_Rule> {

	private static final YFS_Order_Approval_RuleDBHome _instance = new YFS_Order_Approval_RuleDBHome();

	protected YFS_Order_Approval_RuleDBHome() {
		super("YFS_ORDER_APPROVAL_RULE", YFS_Order_Approval_Rule.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Approval_RuleDBHome getInstance() {
		return _instance;
	}
}
