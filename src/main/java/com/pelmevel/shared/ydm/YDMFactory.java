package com.pelmevel.shared.ydm;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.shared.ycp.bct.YCPTableBarcodeTranslator;
import com.pelmevel.ycp.holdtype.YCPHoldTypeUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

import java.util.Arrays;
import java.util.List;

/**
 * Gives the shipping (delivery) module's services. Its barcode translators read the barcode as a
 * shipment number (Shipment, ShipmentList and their WithError forms) or a tracking number
 * (TrackingNo) of YFS_SHIPMENT, or as a container number (CartonNo, PalletNo) or container SCM
 * (the carton and pallet SCM sources) of YFS_SHIPMENT_CONTAINER, within the ContextualInfo
 * enterprise when one is given.
 */
public class YDMFactory {

	private static final String[] SHIPMENT_ATTRIBUTES = { "ShipmentKey", "ShipmentNo", "EnterpriseCode",
			"ShipNode", "TrackingNo", "Status" };
	private static final String[] CONTAINER_ATTRIBUTES = { "ShipmentContainerKey", "ContainerNo", "ContainerScm",
			"ShipmentKey", "EnterpriseCode", "ShipNode" };
	private static final List<String> SCM_SOURCES = Arrays.asList("CartonSCM", "PalletSCM", "InboundShipmentCartonSCM",
			"OutboundShipmentCartonSCM", "InboundShipmentPalletSCM", "OutboundShipmentPalletSCM");
	private static final YDMFactory INSTANCE = new YDMFactory();

	/**
	 * The four translators differ only in the column the barcode is matched against and the
	 * attributes they carry.
	 */
	private final YCPBarcodeTranslator shipmentTranslator = new YCPTableBarcodeTranslator(
			YFS_ShipmentDBHome.getInstance(), "SHIPMENT_NO", "ENTERPRISE_CODE", "EnterpriseCode",
			"ShipmentContextualInfo", SHIPMENT_ATTRIBUTES);
	private final YCPBarcodeTranslator trackingNoTranslator = new YCPTableBarcodeTranslator(
			YFS_ShipmentDBHome.getInstance(), "TRACKING_NO", "ENTERPRISE_CODE", "EnterpriseCode",
			"ShipmentContextualInfo", SHIPMENT_ATTRIBUTES);
	private final YCPBarcodeTranslator containerNoTranslator = new YCPTableBarcodeTranslator(
			YFS_Shipment_ContainerDBHome.getInstance(), "CONTAINER_NO", "ENTERPRISE_CODE", "EnterpriseCode",
			"ContainerContextualInfo", CONTAINER_ATTRIBUTES);
	private final YCPBarcodeTranslator containerSCMTranslator = new YCPTableBarcodeTranslator(
			YFS_Shipment_ContainerDBHome.getInstance(), "CONTAINER_SCM", "ENTERPRISE_CODE", "EnterpriseCode",
			"ContainerContextualInfo", CONTAINER_ATTRIBUTES);

	/**
	 * The single instance.
	 */
	public static YDMFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The translator of a shipping barcode source. A source without a translator raises
	 * YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource) {
		// The comparisons are made on the literals, so a null source falls through to the
		// exception.
		if ("Shipment".equals(barcodeTranslationSource) || "ShipmentList".equals(barcodeTranslationSource)
				|| "ShipmentWithError".equals(barcodeTranslationSource) || "ShipmentListWithError".equals(barcodeTranslationSource)) {
			return shipmentTranslator;
		}
		if ("TrackingNo".equals(barcodeTranslationSource)) {
			return trackingNoTranslator;
		}
		if ("CartonNo".equals(barcodeTranslationSource) || "PalletNo".equals(barcodeTranslationSource)) {
			return containerNoTranslator;
		}
		// The six SCM sources, inbound or outbound and carton or pallet, all read CONTAINER_SCM.
		if (SCM_SOURCES.contains(barcodeTranslationSource)) {
			return containerSCMTranslator;
		}
		// Any unknown or null source ends here; the message names it, for example "No barcode
		// translator for null".
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource);
	}

	/**
	 * The factory serving the context (one for all contexts).
	 */
	public static YDMFactory getCache(YFSContext ctx) {
		// The context is not used. Every context gets the same instance, so nothing is kept per
		// transaction here.
		return INSTANCE;
	}

	/**
	 * The container with the key, when one is given, else the container with the number in the
	 * shipment; null when there is none.
	 */
	public YFS_Shipment_Container getShipmentContainer(YFSContext ctx, String containerNo, String shipmentKey, String shipmentContainerKey) {
		// A given key wins, and containerNo and shipmentKey are then ignored.
		if (!YFCObject.isVoid(shipmentContainerKey)) {
			return YFS_Shipment_ContainerDBHome.getInstance().selectWithPK(ctx, shipmentContainerKey);
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("CONTAINER_NO", "=", containerNo);
		// Container numbers are looked up only within the shipment, so both conditions are joined
		// with AND.
		qb.appendAND().appendString("SHIPMENT_KEY", "=", shipmentKey);
		return YFS_Shipment_ContainerDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/**
	 * The holds on the shipment (dataType ShipmentKey) or load (LoadKey) of the key; empty when
	 * there is no such record.
	 */
	public List getHoldTypeList(YFSContext ctx, String dataType, String dataKey) {
		// Any dataType other than LoadKey, including null, reads a shipment.
		Object e = "LoadKey".equals(dataType) ? YFS_LoadDBHome.getInstance().selectWithPK(ctx, dataKey)
				: YFS_ShipmentDBHome.getInstance().selectWithPK(ctx, dataKey);
		return YCPHoldTypeUtils.getCurrentHolds(e);
	}
}
