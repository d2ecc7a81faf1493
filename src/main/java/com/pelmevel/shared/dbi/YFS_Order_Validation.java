/*
 * Wraps a YFS_ORDER_VALIDATION row: newInstance makes a row bound to a context, and typed
 * accessors read and write its columns by name through the inherited getString and setColumnValue.
 * DOCUMENT_TYPE, BUYER_VALIDATION, VALIDATE_CUSTOMER_ID and VALIDATE_VENDOR_ID have setters only
 * here, so code that reads them back must use the inherited entity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_ValidationDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORDER_VALIDATION.
 */
public class YFS_Order_Validation extends YFCEntity<YFS_Order_Validation> {

	public YFCEntityDBHome<YFS_Order_Validation, ?> getDBHomeInstance() {
		return YFS_Order_ValidationDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Order_Validation newInstance(YFCDBContext ctx) {
		// Creation goes through the home so the new row belongs to ctx instead of being built with
		// new.
		return YFS_Order_ValidationDBHome.getInstance().newEntityInstance(ctx);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		// The column is named by a string literal, so a misspelt name would not be caught at
		// compile time.
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** Sets DOCUMENT_TYPE. */
	public void setDocument_Type(String value) {
		setColumnValue("DOCUMENT_TYPE", value);
	}

	/** SELLER_VALIDATION. */
	public String getSeller_Validation() {
		return getString("SELLER_VALIDATION");
	}

	/** Sets SELLER_VALIDATION. */
	public void setSeller_Validation(String value) {
		// The value is stored as given; this class does no check of allowed codes.
		setColumnValue("SELLER_VALIDATION", value);
	}

	/** Sets BUYER_VALIDATION. */
	public void setBuyer_Validation(String value) {
		setColumnValue("BUYER_VALIDATION", value);
	}

	/** Sets VALIDATE_CUSTOMER_ID. */
	public void setValidate_Customer_ID(String value) {
		setColumnValue("VALIDATE_CUSTOMER_ID", value);
	}

	/** Sets VALIDATE_VENDOR_ID. */
	public void setValidate_Vendor_ID(String value) {
		setColumnValue("VALIDATE_VENDOR_ID", value);
	}

	/** VALIDATE_ITEM. */
	public String getValidate_Item() {
		return getString("VALIDATE_ITEM");
	}

	/** Sets VALIDATE_ITEM. */
	public void setValidate_Item(String value) {
		setColumnValue("VALIDATE_ITEM", value);
	}
}
