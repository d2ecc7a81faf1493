package com.pelmevel.ysc.business.resourceplanning.helper.common;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestLine;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.Arrays;
import java.util.List;

/**
 * The request helper of shipments (entity name "Shipment"): requests are YFS_SHIPMENT rows, their
 * lines YFS_SHIPMENT_LINE rows, planned at the shipment's ship node. The planned date types are
 * SHIP and DELIVERY, in that activity order; the date of a type is the shipment's
 * Expected&lt;Type&gt;Date (ExpectedShipDate, ExpectedDeliveryDate).
 */
public class YSCRPShipmentRequestHelper extends YSCRPAbstractRequestHelper {

	/**
	 * The list order is the activity order that getDateTypeSequence returns. Adding a type at the
	 * end keeps the existing sequences.
	 */
	private static final List<String> DATE_TYPES = Arrays.asList("SHIP", "DELIVERY");

	/**
	 * The shipment with the key, or null.
	 */
	public YSCRPRequest findRequest(YFSContext ctx, String requestKey) {
		return YFS_ShipmentDBHome.getInstance().selectWithPK(ctx, requestKey);
	}

	/**
	 * 1 for SHIP, 2 for DELIVERY, 0 for any other type.
	 */
	public int getDateTypeSequence(YFSContext ctx, String plannedDateType) {
		// indexOf gives -1 for an unknown type, so 0. SHIP is 0+1 = 1, DELIVERY 1+1 = 2.
		return DATE_TYPES.indexOf(plannedDateType) + 1;
	}

	/**
	 * A type other than SHIP and DELIVERY raises YCP0359.
	 */
	public void validatePlannedDateType(String plannedDateType) {
		// The match is exact and case-sensitive, so "ship" raises YCP0359.
		if (!DATE_TYPES.contains(plannedDateType)) {
			YFCException ex = new YFCException("YCP0359");
			ex.setAttribute("PlannedDateType", plannedDateType);
			throw ex;
		}
	}

	/**
	 * The shipment's Expected&lt;Type&gt;Date, or null when the type has no such date.
	 */
	public YFCDate getDate(YFSContext ctx, String plannedDateType, YSCRPRequest request) {
		Object date = ((YFS_Shipment) request).getValue(getXMLDateAttribute(plannedDateType));
		// A value that is not a YFCDate, a missing one included, gives null.
		return date instanceof YFCDate ? (YFCDate) date : null;
	}

	/**
	 * Shipment lines have no dates of their own: the date of the line's shipment.
	 */
	public YFCDate getDate(YFSContext ctx, String plannedDateType, YSCRPRequestLine line) {
		// Each call reads the line's shipment again; a missing shipment gives null.
		YFS_Shipment shipment = YFS_ShipmentDBHome.getInstance().selectWithPK(ctx, ((YFS_Shipment_Line) line).getShipment_Key());
		return shipment == null ? null : getDate(ctx, plannedDateType, shipment);
	}

	/**
	 * The shipment's ship node; none when it has no ship node.
	 */
	protected String[] getNodes(YSCRPRequest request) {
		Object shipNode = request.getAttrForXMLName("ShipNode");
		// An empty array rather than null, so callers can loop without a check.
		return YFCObject.isVoid(shipNode) ? new String[0] : new String[] { shipNode.toString() };
	}
}
