package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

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
}
