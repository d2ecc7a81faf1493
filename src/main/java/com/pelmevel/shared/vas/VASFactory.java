package com.pelmevel.shared.vas;

import com.pelmevel.shared.dbclasses.YFS_Work_OrderDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.shared.ycp.bct.YCPTableBarcodeTranslator;
import com.pelmevel.ycp.holdtype.YCPHoldTypeUtils;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

/**
 * Gives the value-added services module's services. Its barcode translator for the work order
 * sources (WorkOrder, WorkOrderTranslator) reads the barcode as a work order number of
 * YFS_WORK_ORDER, within the ContextualInfo enterprise when one is given.
 */
public class VASFactory {

	private static final VASFactory INSTANCE = new VASFactory();

	/**
	 * Built once and shared by both source names and by every caller.
	 */
	private final YCPBarcodeTranslator workOrderTranslator = new YCPTableBarcodeTranslator(
			YFS_Work_OrderDBHome.getInstance(), "WORK_ORDER_NO", "ENTERPRISE_CODE", "EnterpriseCode",
			"WorkOrderContextualInfo", "WorkOrderKey", "WorkOrderNo", "EnterpriseCode", "NodeKey", "ItemID", "Uom");

	/**
	 * The single instance.
	 */
	public static VASFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The translator of a work order barcode source. A source without a translator raises
	 * YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource) {
		// The equals calls go on the literals, so a null source reaches the exception instead of a
		// NullPointerException.
		if ("WorkOrder".equals(barcodeTranslationSource) || "WorkOrderTranslator".equals(barcodeTranslationSource)) {
			return workOrderTranslator;
		}
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource);
	}

	/**
	 * The holds on the work order of the key; empty when there is no such work order.
	 */
	public List getHoldTypeList(YFSContext ctx, String dataType, String dataKey) {
		// dataType is not read. dataKey is taken as the work order's primary key.
		return YCPHoldTypeUtils.getCurrentHolds(YFS_Work_OrderDBHome.getInstance().selectWithPK(ctx, dataKey));
	}
}
