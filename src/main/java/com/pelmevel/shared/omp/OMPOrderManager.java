package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbclasses.YFS_OpportunityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_PaymentDBHome;
import com.pelmevel.shared.dbi.YFS_Opportunity;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Payment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.gdpr.YCPGDPRDataManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The order side of the personal-data (GDPR) requests. An order holds personal data through
 * its bill-to and ship-to addresses (BILL_TO_KEY, SHIP_TO_KEY, person info keys), its payment
 * methods through their BILL_TO_KEY, an opportunity through its BILL_TO_KEY.
 */
public class OMPOrderManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(OMPOrderManager.class);

	/**
	 * Appends to the output root the orders of the person infos, as the template's
	 * OrderList/Order asks (nothing when the template has none). With detail, each order also
	 * carries its PaymentMethods/PaymentMethod list when the order template names it.
	 */
	public void getDataForGDPR(YFSContext ctx, YFCDocument inDoc, YFCDocument outDoc, YFCElement templateElem,
			List<String> personInfoKeyList, boolean detail) {
		// A missing template, OrderList or Order means no order data is asked for, so nothing is
		// appended to the output, not even an empty OrderList.
		YFCElement listTemplate = templateElem == null ? null : templateElem.getChildElement("OrderList");
		YFCElement orderTemplate = listTemplate == null ? null : listTemplate.getChildElement("Order");
		if (orderTemplate == null) {
			return;
		}
		YFCElement paymentsTemplate = orderTemplate.getChildElement("PaymentMethods");
		YFCElement paymentTemplate = paymentsTemplate == null ? null : paymentsTemplate.getChildElement("PaymentMethod");
		// From here on OrderList is always created, even when none of the person infos has an
		// order.
		YFCElement list = outDoc.getDocumentElement().createChild("OrderList");
		// All orders are listed, closed ones too; only doesBusinessDataExistForGDPR restricts the
		// search to open orders.
		for (YFS_Order_Header order : getOrders(ctx, personInfoKeyList, false)) {
			YFCElement orderElem = order.getXML(outDoc, orderTemplate, "Order");
			// An order gets a PaymentMethods element only when both hold; that element is then
			// present even when the order has no payments.
			if (detail && paymentTemplate != null) {
				YFCElement payments = orderElem.createChild("PaymentMethods");
				for (YFS_Payment payment : getPayments(ctx, order.getOrder_Header_Key())) {
					payments.appendChild(payment.getXML(outDoc, paymentTemplate, "PaymentMethod"));
				}
			}
			list.appendChild(orderElem);
		}
	}

	/**
	 * Tells whether an open order (ORDER_CLOSED not Y) still uses one of the person infos.
	 */
	public boolean doesBusinessDataExistForGDPR(YFSContext ctx, YFCDocument inDoc, YFCDocument outDoc,
			List<String> personInfoKeyList) {
		// With no person infos nothing can be in use, so this returns false without running the
		// query.
		if (personInfoKeyList.isEmpty()) {
			return false;
		}
		boolean exists = !getOrders(ctx, personInfoKeyList, true).isEmpty();
		if (cat.isDebugEnabled()) {
			cat.debug("Open orders for " + personInfoKeyList + ": " + exists);
		}
		return exists;
	}

	/**
	 * Applies a request to the orders, their payment methods and the opportunities of the person
	 * infos of the map (its YFS_PERSON_INFO entry). DELETE masks their configured personal
	 * attributes; RESTRICT and UNRESTRICT add their keys to the map under YFS_ORDER_HEADER,
	 * YFS_PAYMENT and YFS_OPPORTUNITY, so the caller records or removes their restrictions with
	 * the others.
	 */
	public void manageDataForGDPR(YFSContext ctx, YFCDocument inDoc, YFCDocument outDoc,
			Map<String, List<String>> gdprDataMap, String action) {
		List<String> personInfoKeyList = gdprDataMap.get("YFS_PERSON_INFO");
		if (personInfoKeyList == null || personInfoKeyList.isEmpty()) {
			return;
		}
		// Orders match on either their bill-to or their ship-to key. Payments are then found
		// through each order's key, not through the person infos.
		List<YFS_Order_Header> orders = getOrders(ctx, personInfoKeyList, false);
		List<YFS_Payment> payments = new ArrayList<YFS_Payment>();
		for (YFS_Order_Header order : orders) {
			payments.addAll(getPayments(ctx, order.getOrder_Header_Key()));
		}
		// Opportunities match on BILL_TO_KEY only.
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_OpportunityDBHome.getInstance());
		qb.appendStringForIN("BILL_TO_KEY", personInfoKeyList);
		List<YFS_Opportunity> opportunities = YFS_OpportunityDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
		if ("DELETE".equals(action)) {
			for (YFS_Order_Header order : orders) {
				YCPGDPRDataManager.setEntityAttributesToBlank(ctx, order, YFS_Order_HeaderDBHome.getInstance(), "YFS_ORDER_HEADER");
			}
			// Each table's batch is executed after its own loop, so the order updates go out
			// before any payment is masked.
			YFS_Order_HeaderDBHome.getInstance().executeBatch(ctx);
			for (YFS_Payment payment : payments) {
				YCPGDPRDataManager.setEntityAttributesToBlank(ctx, payment, YFS_PaymentDBHome.getInstance(), "YFS_PAYMENT");
			}
			YFS_PaymentDBHome.getInstance().executeBatch(ctx);
			for (YFS_Opportunity opportunity : opportunities) {
				YCPGDPRDataManager.setEntityAttributesToBlank(ctx, opportunity, YFS_OpportunityDBHome.getInstance(), "YFS_OPPORTUNITY");
			}
			YFS_OpportunityDBHome.getInstance().executeBatch(ctx);
		} else if ("RESTRICT".equals(action) || "UNRESTRICT".equals(action)) {
			// Each table gets a new list, so the map never holds one list under two tables.
			List<String> keys = new ArrayList<String>();
			for (YFS_Order_Header order : orders) {
				keys.add(order.getOrder_Header_Key());
			}
			putKeys(gdprDataMap, "YFS_ORDER_HEADER", keys);
			keys = new ArrayList<String>();
			for (YFS_Payment payment : payments) {
				keys.add(payment.getPayment_Key());
			}
			putKeys(gdprDataMap, "YFS_PAYMENT", keys);
			keys = new ArrayList<String>();
			for (YFS_Opportunity opportunity : opportunities) {
				keys.add(opportunity.getOpportunity_Key());
			}
			putKeys(gdprDataMap, "YFS_OPPORTUNITY", keys);
		}
	}

	private static void putKeys(Map<String, List<String>> gdprDataMap, String tableName, List<String> keys) {
		// An empty list leaves any entry already in the map as it is. A non-empty list replaces
		// what was there.
		if (!keys.isEmpty()) {
			gdprDataMap.put(tableName, keys);
		}
	}

	private List<YFS_Order_Header> getOrders(YFSContext ctx, List<String> personInfoKeyList, boolean openOnly) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Order_HeaderDBHome.getInstance());
		// The parentheses keep the bill-to/ship-to OR together. Without them, AND binds tighter in
		// SQL, and every bill-to match, closed or not, would count as open.
		qb.appendOpenParenthesis();
		qb.appendStringForIN("BILL_TO_KEY", personInfoKeyList).appendOR().appendStringForIN("SHIP_TO_KEY", personInfoKeyList);
		qb.appendCloseParenthesis();
		if (openOnly) {
			// A void ORDER_CLOSED counts as open. In SQL, a NULL ORDER_CLOSED fails the <> 'Y'
			// test alone, so such rows would be missed without the void test.
			qb.appendAND().appendOpenParenthesis().appendVoid("ORDER_CLOSED").appendOR()
					.appendString("ORDER_CLOSED", "<>", "Y").appendCloseParenthesis();
		}
		return YFS_Order_HeaderDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}

	private List<YFS_Payment> getPayments(YFSContext ctx, String orderHeaderKey) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_PaymentDBHome.getInstance());
		qb.appendString("ORDER_HEADER_KEY", "=", orderHeaderKey);
		return YFS_PaymentDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}
}
