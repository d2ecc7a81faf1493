package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_LineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_ReleaseDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.holdtype.YCPHoldTypeUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the order-management records (orders ...) the business code reads.
 */
public class OMPFactory {

	/**
	 * Built when the class loads, so getInstance never returns null.
	 */
	private static final OMPFactory INSTANCE = new OMPFactory();

	/**
	 * The single instance.
	 */
	public static OMPFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The manager of the order side of personal-data requests.
	 */
	public OMPOrderManager getOrderManager() {
		// A new manager is made on each call; the factory keeps none.
		return new OMPOrderManager();
	}

	/**
	 * An order, by its key when one is given, else by enterprise code, order number and
	 * document type; null when no order matches or neither is given. attributes, when not null,
	 * names the XML attributes to read at once (the others are read on first use).
	 */
	public YFS_Order_Header getOrderHeader(YFSContext ctx, String orderHeaderKey, String enterpriseCode, String orderNo,
			String documentType, Set<String> attributes) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// A non-void key takes precedence, and the other arguments are then ignored.
		if (!YFCObject.isVoid(orderHeaderKey)) {
			qb.appendString("ORDER_HEADER_KEY", "=", orderHeaderKey);
		} else if (!YFCObject.isVoid(orderNo)) {
			// The enterprise code is matched against the ENTERPRISE_KEY column.
			qb.appendString("ENTERPRISE_KEY", "=", enterpriseCode);
			qb.appendAND().appendString("ORDER_NO", "=", orderNo);
			// A void document type leaves that condition out, so the match is on enterprise and
			// order number only.
			if (!YFCObject.isVoid(documentType)) {
				qb.appendAND().appendString("DOCUMENT_TYPE", "=", documentType);
			}
		} else {
			return null;
		}
		return YFS_Order_HeaderDBHome.getInstance().selectEntityWithWhereClause(ctx, qb, false, false, attributes);
	}

	/**
	 * The holds on an order (dataType OrderHeaderKey) or an order release (OrderReleaseKey) of
	 * the key; empty when there is no such record.
	 */
	public List getHoldTypeList(YFSContext ctx, String dataType, String dataKey) {
		// Any dataType other than OrderReleaseKey is read as an order header key.
		Object e = "OrderReleaseKey".equals(dataType) ? YFS_Order_ReleaseDBHome.getInstance().selectWithPK(ctx, dataKey)
				: YFS_Order_HeaderDBHome.getInstance().selectWithPK(ctx, dataKey);
		return YCPHoldTypeUtils.getCurrentHolds(e);
	}

	/**
	 * The holds on the lines of an order (dataType OrderHeaderKey), by order line key; null for
	 * other key names, whose records have no sub-elements with holds.
	 */
	public Map getHoldTypeListForSubElements(YFSContext ctx, String dataType, String dataKey, String tranid) {
		if (!"OrderHeaderKey".equals(dataType)) {
			return null;
		}
		// A LinkedHashMap keeps the lines in the order the query returns them.
		Map<String, List> holds = new LinkedHashMap<String, List>();
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORDER_HEADER_KEY", "=", dataKey);
		// Every line of the order is read. An order with no lines gives an empty map, not null.
		for (YFS_Order_Line line : YFS_Order_LineDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			holds.put(line.getXMLValue("ORDER_LINE_KEY"), YCPHoldTypeUtils.getCurrentHolds(line));
		}
		return holds;
	}
}
