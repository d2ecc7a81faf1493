package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

/**
 * Works out the planned effort of requests through the request helper of their entity.
 */
public class YSCResourcePlanner {

	/**
	 * The planned effort of the shipment whose ShipmentKey the input root carries. A void input
	 * raises YCP0073; a key that names no shipment raises YFS10001.
	 */
	public YFCDocument getShipmentPlannedEffort(YFSContext ctx, YFCDocument inDoc) {
		YFCObject.assertThat(inDoc != null && inDoc.getDocumentElement() != null, "YCP0073");
		// A void key skips the lookup and ends in YFS10001 with that void key on the error.
		String shipmentKey = inDoc.getDocumentElement().getAttribute("ShipmentKey");
		YSCRPRequestHelper helper = YSCRPHelperFactory.getInstance().getRequestHelper("Shipment");
		YSCRPRequest request = YFCObject.isVoid(shipmentKey) ? null : helper.findRequest(ctx, shipmentKey);
		if (request == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("ShipmentKey", shipmentKey);
			throw ex;
		}
		return helper.getPlannedEffort(ctx, request);
	}

	/**
	 * The planned effort per task type of the entity the input root names: EntityName (the planned
	 * entity of a request helper, such as "Shipment") and EntityKey. A void input raises YCP0073;
	 * a key that names no request raises YFS10001.
	 */
	public YFCDocument getPlannedEffort(YFSContext ctx, YFCDocument inDoc) {
		YFCObject.assertThat(inDoc != null && inDoc.getDocumentElement() != null, "YCP0073");
		YFCElement root = inDoc.getDocumentElement();
		String entityKey = root.getAttribute("EntityKey");
		// The helper is chosen only by EntityName. EntityKey is then read as a key of that
		// helper's entity.
		YSCRPRequestHelper helper = YSCRPHelperFactory.getInstance().getRequestHelper(root.getAttribute("EntityName"));
		YSCRPRequest request = YFCObject.isVoid(entityKey) ? null : helper.findRequest(ctx, entityKey);
		if (request == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("EntityName", root.getAttribute("EntityName"));
			ex.setAttribute("EntityKey", entityKey);
			throw ex;
		}
		return helper.getPlannedEffort(ctx, request);
	}

	/**
	 * The planned effort per task type of the order whose OrderHeaderKey the input root carries:
	 * the work of an order is planned through its shipments, so the planned tasks of each shipment
	 * of the order (in shipment key order) under one list of the order. A void input raises
	 * YCP0073; a key that names no order raises YFS10001.
	 */
	public YFCDocument getOrderPlannedEffort(YFSContext ctx, YFCDocument inDoc) {
		YFCObject.assertThat(inDoc != null && inDoc.getDocumentElement() != null, "YCP0073");
		String orderHeaderKey = inDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		YFS_Order_Header order = YFCObject.isVoid(orderHeaderKey) ? null : YFS_Order_HeaderDBHome.getInstance().selectWithPK(ctx, orderHeaderKey);
		if (order == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("OrderHeaderKey", orderHeaderKey);
			throw ex;
		}
		// The root carries the order table name and the order key, not a shipment's, so the merged
		// result reads as the order's.
		YFCDocument outDoc = YFCDocument.createDocument(YFS_Planned_TaskDBHome.getInstance().getListXMLName());
		YFCElement outRoot = outDoc.getDocumentElement();
		outRoot.setAttribute("EntityName", order.getTableName());
		outRoot.setAttribute("EntityKey", orderHeaderKey);
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORDER_HEADER_KEY", "=", orderHeaderKey);
		// Ordering by key keeps the shipments' task groups in the same order from call to call.
		qb.appendOrderBy("SHIPMENT_KEY");
		YSCRPRequestHelper helper = YSCRPHelperFactory.getInstance().getRequestHelper("Shipment");
		// Integer.MAX_VALUE lifts the row limit so every shipment of the order counts. An order
		// without shipments still returns the list root with only EntityName and EntityKey.
		for (YFS_Shipment shipment : YFS_ShipmentDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			YFCDocument effort = helper.getPlannedEffort(ctx, shipment);
			// Only the children of each shipment's result are carried over; that root's own
			// attributes are not.
			for (Iterator i = effort.getDocumentElement().getChildren(); i.hasNext();) {
				outRoot.importNode((YFCElement) i.next());
			}
		}
		return outDoc;
	}
}
