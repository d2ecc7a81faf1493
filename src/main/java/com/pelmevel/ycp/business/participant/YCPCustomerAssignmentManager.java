package com.pelmevel.ycp.business.participant;

import com.pelmevel.shared.dbclasses.YFS_Customer_AssignmentDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Assignment;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

/**
 * Checks and saves the assignment of customers to organizations. A customer is named by
 * CustomerKey, or by CustomerID with the EnterpriseCode of the organization that holds it.
 */
public class YCPCustomerAssignmentManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPCustomerAssignmentManager.class);

	/**
	 * Deletes the customer assignments of the input: the one of CustomerAssignmentKey, else
	 * those matching its CustomerKey, OrganizationCode and UserId (at least one is needed).
	 */
	public static void manageCustomerAssignments(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_AssignmentDBHome.getInstance());
		// A CustomerAssignmentKey alone decides the match; the other attributes are then ignored.
		if (!YFCCommon.isVoid(in.getAttribute("CustomerAssignmentKey"))) {
			qb.appendString("CUSTOMER_ASSIGNMENT_KEY", "=", in.getAttribute("CustomerAssignmentKey"));
		} else {
			// A CustomerID is turned into CustomerKey first, so appendMatch can use it.
			defaultCustomerKey(ctx, in);
			appendMatch(qb, in);
			// An input naming no customer, organization or user is refused rather than run with no
			// condition.
			if (!qb.hasQueryAdded()) {
				throw new YFCException("YCP0169", "Customer Assignment Key, Customer or Organization Code must be passed");
			}
		}
		List<YFS_Customer_Assignment> list = YFS_Customer_AssignmentDBHome.getInstance().listWithWhere(ctx, qb, 0);
		for (YFS_Customer_Assignment oAssignment : list) {
			oAssignment.delete();
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Customer assignments deleted: " + list.size());
		}
	}

	/**
	 * Defaults and checks a customer assignment before it is saved: the customer and the
	 * organization must exist; an assignment of the same customer, organization and user that
	 * exists already gives its key, so that it is changed instead of repeated.
	 */
	public static void defaultAndValidateInput(YFSContext ctx, YFCElement inElem) {
		defaultCustomerKey(ctx, inElem);
		if (YFCCommon.isVoid(inElem.getAttribute("CustomerKey"))
				|| YSCFactory.getInstance().getCustomer(ctx, null, null, inElem.getAttribute("CustomerKey")) == null) {
			YCPCustomerManager.throwCustomerNotFoundError(inElem);
		}
		String sOrg = inElem.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(sOrg)) {
			throw new YFCException("YCP0168", "Organization Code must be passed");
		}
		if (YCPFactory.getInstance().getOrganization(ctx, sOrg) == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("TableName", "YFS_ORGANIZATION");
			ex.setAttribute("OrganizationCode", sOrg);
			throw ex;
		}
		// An input that already has a key is not looked up again.
		if (YFCCommon.isVoid(inElem.getAttribute("CustomerAssignmentKey"))) {
			PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Customer_AssignmentDBHome.getInstance());
			appendMatch(qb, inElem);
			// Without a UserId, only an assignment with a void USER_ID matches, so a user's
			// assignment to the organization is not taken for the organization's own.
			if (YFCCommon.isVoid(inElem.getAttribute("UserId"))) {
				qb.appendAND().appendVoid("USER_ID");
			}
			YFS_Customer_Assignment oExisting = YFS_Customer_AssignmentDBHome.getInstance().selectWithWhere(ctx, qb);
			if (oExisting != null) {
				inElem.setAttribute("CustomerAssignmentKey", (String) oExisting.getColumnValue("CUSTOMER_ASSIGNMENT_KEY"));
			}
		}
	}

	/**
	 * Defaults and checks the input of getCustomerAssignmentList: the customer (when named)
	 * must exist, and a customer, an organization or a user is needed.
	 */
	public static void defaultAndValidateGetListInput(YFSContext ctx, YFCElement inElem) {
		defaultCustomerKey(ctx, inElem);
		// A CustomerID that does not resolve has already failed in defaultCustomerKey.
		if (YFCCommon.isVoid(inElem.getAttribute("CustomerKey")) && YFCCommon.isVoid(inElem.getAttribute("OrganizationCode"))
				&& YFCCommon.isVoid(inElem.getAttribute("UserId"))) {
			throw new YFCException("YCP0169", "Customer Assignment Key, Customer or Organization Code must be passed");
		}
	}

	/**
	 * Sets CustomerKey from CustomerID and EnterpriseCode when only the ID is given; throws
	 * YCP0165 when there is no such customer.
	 */
	private static void defaultCustomerKey(YFSContext ctx, YFCElement inElem) {
		// CustomerKey wins over CustomerID; with neither, nothing is set.
		if (!YFCCommon.isVoid(inElem.getAttribute("CustomerKey")) || YFCCommon.isVoid(inElem.getAttribute("CustomerID"))) {
			return;
		}
		YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(ctx, inElem.getAttribute("EnterpriseCode"),
				inElem.getAttribute("CustomerID"), null);
		if (oCustomer == null) {
			YCPCustomerManager.throwCustomerNotFoundError(inElem);
		}
		inElem.setAttribute("CustomerKey", oCustomer.getCustomer_Key());
	}

	/**
	 * Adds the input's CustomerKey, OrganizationCode and UserId, those given, to the condition.
	 */
	private static void appendMatch(PLTQueryBuilder qb, YFCElement inElem) {
		String[][] cols = { { "CUSTOMER_KEY", "CustomerKey" }, { "ORGANIZATION_CODE", "OrganizationCode" }, { "USER_ID", "UserId" } };
		for (String[] c : cols) {
			if (!YFCCommon.isVoid(inElem.getAttribute(c[1]))) {
				// AND goes only between conditions, so the first one added, with nothing before
				// it, gets none.
				if (qb.hasQueryAdded()) {
					qb.appendAND();
				}
				qb.appendString(c[0], "=", inElem.getAttribute(c[1]));
			}
		}
	}
}
