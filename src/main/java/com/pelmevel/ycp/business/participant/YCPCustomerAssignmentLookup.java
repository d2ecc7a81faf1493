package com.pelmevel.ycp.business.participant;

import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Assignment_LookupDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Assignment;
import com.pelmevel.shared.dbi.YFS_Customer_Assignment_Lookup;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rebuilds the customer-assignment lookup rows from the customer assignments. A customer is
 * reachable from every organization it, or one of its parent customers, is assigned to; the
 * lookup holds one row for each such customer and organization.
 */
public class YCPCustomerAssignmentLookup {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPCustomerAssignmentLookup.class);

	private static final YCPCustomerAssignmentLookup instance = new YCPCustomerAssignmentLookup();

	/**
	 * The single instance.
	 */
	public static YCPCustomerAssignmentLookup getInstance() {
		return instance;
	}

	/**
	 * Rebuilds the lookup rows of the customers and organizations of the input: its root, or
	 * each of its children, names a CustomerKey (the customer and its child customers are
	 * rebuilt) and/or an OrganizationCode (the customers assigned to it, or found in its lookup
	 * rows, are rebuilt).
	 */
	public void synchCustomerAssignments(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		List<YFCElement> elems = new ArrayList<YFCElement>();
		for (YFCElement e : root.getChildren()) {
			elems.add(e);
		}
		// An input without children names its customer or organization on the root itself.
		if (elems.isEmpty()) {
			elems.add(root);
		}
		// The ordered set keeps first-seen order and drops duplicates, so each customer is rebuilt
		// once.
		Set<String> customers = new LinkedHashSet<String>();
		for (YFCElement e : elems) {
			if (!YFCCommon.isVoid(e.getAttribute("CustomerKey"))) {
				customers.add(e.getAttribute("CustomerKey"));
			}
			String sOrg = e.getAttribute("OrganizationCode");
			if (!YFCCommon.isVoid(sOrg)) {
				PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_AssignmentDBHome.getInstance());
				qb.appendString("ORGANIZATION_CODE", "=", sOrg);
				for (YFS_Customer_Assignment a : YFS_Customer_AssignmentDBHome.getInstance().listWithWhere(ctx, qb, 0)) {
					customers.add((String) a.getColumnValue("CUSTOMER_KEY"));
				}
				qb = new PLTQueryBuilder(YFS_Customer_Assignment_LookupDBHome.getInstance());
				qb.appendString("ORGANIZATION_CODE", "=", sOrg);
				// Customers found only in the organization's lookup rows are rebuilt too, so rows
				// of assignments already removed are dropped.
				for (YFS_Customer_Assignment_Lookup l : YFS_Customer_Assignment_LookupDBHome.getInstance().listWithWhere(ctx, qb, 0)) {
					customers.add((String) l.getColumnValue("CUSTOMER_KEY"));
				}
			}
		}
		// Child customers inherit the assignments of their parents, so they are rebuilt too.
		List<String> todo = new ArrayList<String>(customers);
		for (int i = 0; i < todo.size(); i++) {
			PLTQueryBuilder qb = new PLTQueryBuilder(YFS_CustomerDBHome.getInstance());
			qb.appendString("PARENT_CUSTOMER_KEY", "=", todo.get(i));
			for (YFS_Customer c : YFS_CustomerDBHome.getInstance().listWithWhere(ctx, qb, 0)) {
				if (customers.add(c.getCustomer_Key())) {
					todo.add(c.getCustomer_Key());
				}
			}
		}
		for (String sCustomerKey : customers) {
			rebuild(ctx, sCustomerKey);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Customer assignment lookups rebuilt for " + customers);
		}
	}

	/**
	 * Replaces the lookup rows of the customer by one row for each organization the customer or
	 * one of its parent customers is assigned to.
	 */
	private void rebuild(YFSContext ctx, String sCustomerKey) {
		Set<String> orgs = new LinkedHashSet<String>();
		Set<String> seen = new LinkedHashSet<String>();
		// seen ends a cycle in the parent chain: A whose parent is B whose parent is A stops after
		// B.
		for (String key = sCustomerKey; key != null && seen.add(key);) {
			PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_AssignmentDBHome.getInstance());
			qb.appendString("CUSTOMER_KEY", "=", key);
			for (YFS_Customer_Assignment a : YFS_Customer_AssignmentDBHome.getInstance().listWithWhere(ctx, qb, 0)) {
				orgs.add((String) a.getColumnValue("ORGANIZATION_CODE"));
			}
			YFS_Customer c = YFS_CustomerDBHome.getInstance().selectWithPK(ctx, key);
			// A missing customer or a void parent key ends the walk up the chain.
			key = c == null || YFCCommon.isVoid(c.getParent_Customer_Key()) ? null : c.getParent_Customer_Key();
		}
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_Assignment_LookupDBHome.getInstance());
		qb.appendString("CUSTOMER_KEY", "=", sCustomerKey);
		// All rows of the customer are deleted first, so a customer left with no assignments in
		// its chain ends with none.
		YFS_Customer_Assignment_LookupDBHome.getInstance().deleteWithWhere(ctx, qb);
		// orgs is a set, so a parent and child assigned to the same organization give one row.
		for (String sOrg : orgs) {
			YFS_Customer_Assignment_Lookup l = YFS_Customer_Assignment_LookupDBHome.getInstance().newEntityInstance(ctx);
			l.setColumnValue("CUSTOMER_KEY", sCustomerKey);
			l.setColumnValue("ORGANIZATION_CODE", sOrg);
			l.insert();
		}
	}
}
