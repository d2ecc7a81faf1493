package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Payment_MethodDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_GDPR_RestrictionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_PAYMENT_METHOD.
 */
public class YFS_Customer_Payment_Method extends YFCEntity<YFS_Customer_Payment_Method> {

	public YFCEntityDBHome<YFS_Customer_Payment_Method, ?> getDBHomeInstance() {
		return YFS_Customer_Payment_MethodDBHome.getInstance();
	}

	/** CUSTOMER_PAYMENT_METHOD_KEY. */
	public String getCustomer_Payment_Method_Key() {
		return getString("CUSTOMER_PAYMENT_METHOD_KEY");
	}

	/** BILL_TO_KEY. */
	public String getBill_To_Key() {
		return getString("BILL_TO_KEY");
	}

	/**
	 * The bill-to address of the payment method, or null.
	 */
	public YFS_Person_Info getPersonInfoBillTo() {
		// Only a null BILL_TO_KEY skips the lookup; the key names a YFS_PERSON_INFO row.
		if (getBill_To_Key() == null) {
			return null;
		}
		return YFS_Person_InfoDBHome.getInstance().selectWithPK(getDBContext(), getBill_To_Key());
	}

	/**
	 * The Java type of the column with the XML name, or null for no column.
	 */
	public static Class<?> getAttributeType(String xmlName) {
		return attributeTypeOf(YFS_Customer_Payment_MethodDBHome.getInstance(), xmlName);
	}

	/**
	 * The GDPR restriction row of this row (its table and key), or null when it is not restricted.
	 */
	public YFS_GDPR_Restriction getCustomerPaymentMethodRestriction() {
		// Looked up by this row's table name and primary key; null means no restriction is
		// recorded for this payment method.
		return YFS_GDPR_RestrictionDBHome.getInstance().selectWithPK(getDBContext(), getTableName(), getPrimaryKey());
	}
}
