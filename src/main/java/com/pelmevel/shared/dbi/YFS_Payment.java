package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_PaymentDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_PAYMENT.
 */
public class YFS_Payment extends YFCEntity<YFS_Payment> {

	public YFCEntityDBHome<YFS_Payment, ?> getDBHomeInstance() {
		return YFS_PaymentDBHome.getInstance();
	}

	/** PAYMENT_KEY. */
	public String getPayment_Key() {
		return getString("PAYMENT_KEY");
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		// Static: answered from the payment home's column metadata, so no row or context is
		// needed.
		return attributeTypeOf(YFS_PaymentDBHome.getInstance(), xmlName);
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Payment newInstance(YFCDBContext ctx) {
		return YFS_PaymentDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// Built with no context, unlike newInstance, so this entity serves only to read the column
		// names.
		return YFS_PaymentDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
