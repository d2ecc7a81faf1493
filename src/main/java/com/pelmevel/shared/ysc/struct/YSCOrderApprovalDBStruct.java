package com.pelmevel.shared.ysc.struct;

import com.pelmevel.shared.dbi.YFS_Order_Approval_Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * The active order approval rules of one organization and document type, as the approval rule
 * cache keeps them.
 */
public class YSCOrderApprovalDBStruct {

	private final List<YFS_Order_Approval_Rule> rules = new ArrayList<YFS_Order_Approval_Rule>();

	/**
	 * Adds the rules, in their order.
	 */
	public void addRules(List<YFS_Order_Approval_Rule> list) {
		// Duplicates are kept. A null list throws a NullPointerException from addAll.
		rules.addAll(list);
	}

	/**
	 * The rules held, in the order they were added.
	 */
	public List<YFS_Order_Approval_Rule> getRules() {
		// This returns the live list, so a caller that changes it changes what the cache holds.
		return rules;
	}
}
