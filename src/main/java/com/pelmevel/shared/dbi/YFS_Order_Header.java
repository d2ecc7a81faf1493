package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_EnterpriseDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_ORDER_HEADER.
 */
public class YFS_Order_Header extends YFCEntity<YFS_Order_Header> {

	/**
	 * Home of YFS_ORDER_HEADER, also used by the static helpers below.
	 */
	public YFCEntityDBHome<YFS_Order_Header, ?> getDBHomeInstance() {
		return YFS_Order_HeaderDBHome.getInstance();
	}

	/** ORDER_HEADER_KEY. */
	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	/** ENTERPRISE_KEY: the code of the order's enterprise. */
	public String getEnterprise_Key() {
		return getString("ENTERPRISE_KEY");
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	/**
	 * The enterprise of the order (the YFS_ENTERPRISE row of its enterprise code), or null.
	 */
	public YFS_Enterprise getEnterprise() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// ENTERPRISE_KEY holds the code, so it is matched against ENTERPRISECODE rather than a key
		// column. There is one query per call.
		qb.appendString("ENTERPRISECODE", "=", getEnterprise_Key());
		return YFS_EnterpriseDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * The organization whose payment configuration the order uses: the organization of its
	 * enterprise, or null.
	 */
	public YFS_Organization getPaymentConfigOrg(YFSContext ctx) {
		// Uses the passed context, not the row's own DB context. The lookup is by enterprise code.
		return YCPFactory.getInstance().findOrganization(ctx, getEnterprise_Key());
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Static, so a column's type can be checked without a row.
		return attributeTypeOf(YFS_Order_HeaderDBHome.getInstance(), xmlName);
	}

	/**
	 * The table code of YFS_ORDER_HEADER.
	 */
	public static String getTableCode() {
		// Static and read from the home, so it needs no row.
		return YFS_Order_HeaderDBHome.getInstance().getTableCode();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Order_Header newInstance(YFCDBContext ctx) {
		// The row is created through the home, in the given context.
		return YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// A fresh entity is built only for its metadata. The result is a raw Set.
		return YFS_Order_HeaderDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
