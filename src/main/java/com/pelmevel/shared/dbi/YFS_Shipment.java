package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_LineDBHome;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCDate;

import java.util.List;
import java.util.Set;

/**
 * A row of YFS_SHIPMENT.
 */
public class YFS_Shipment extends YFCEntity<YFS_Shipment> implements YSCRPRequest {

	/**
	 * Every static helper in this class goes through the same home singleton, so rows made or read
	 * here share its table settings.
	 */
	public YFCEntityDBHome<YFS_Shipment, ?> getDBHomeInstance() {
		return YFS_ShipmentDBHome.getInstance();
	}

	/** RELEASE_NO. */
	public String getRelease_No() {
		return getString("RELEASE_NO");
	}

	/** ORDER_NO. */
	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	/** ORDER_HEADER_KEY. */
	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	/** ORDER_RELEASE_KEY. */
	public String getOrder_Release_Key() {
		return getString("ORDER_RELEASE_KEY");
	}

	/** SCAC. */
	public String getScac() {
		return getString("SCAC");
	}

	/** BOL_NO. */
	public String getBol_No() {
		return getString("BOL_NO");
	}

	/** TRAILER_NO. */
	public String getTrailer_No() {
		return getString("TRAILER_NO");
	}

	/** MANIFEST_NO. */
	public String getManifest_No() {
		return getString("MANIFEST_NO");
	}

	/** SHIPMENT_NO. */
	public String getShipment_No() {
		return getString("SHIPMENT_NO");
	}

	/** SHIPMENT_KEY. */
	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	/** The lines of the shipment (YFS_SHIPMENT_LINE rows of its key), in line-number order. */
	public List getRequestLines() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("SHIPMENT_KEY", "=", getShipment_Key());
		qb.appendOrderBy("SHIPMENT_LINE_NO");
		// Integer.MAX_VALUE lifts the row limit, so a shipment with many lines is read whole; the
		// lines are queried again on every call, not cached.
		return YFS_Shipment_LineDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}

	/** EXPECTED_DELIVERY_DATE, the date by which the shipment must be delivered, or null. */
	public YFCDate getRequestThresholdDate() {
		YTimestamp t = getTimestamp("EXPECTED_DELIVERY_DATE");
		// A null column stays null, so a shipment without an expected delivery date has no
		// threshold and callers must allow for that.
		return t == null ? null : new YFCDate(t);
	}

	/**
	 * The table code of YFS_SHIPMENT.
	 */
	public static String getTableCode() {
		return YFS_ShipmentDBHome.getInstance().getTableCode();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Shipment newInstance(YFCDBContext ctx) {
		return YFS_ShipmentDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// newEntity() takes no context; the row it builds only serves to read the names under the
		// "Extn" prefix.
		return YFS_ShipmentDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
