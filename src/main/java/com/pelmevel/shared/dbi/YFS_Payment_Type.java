package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PAYMENT_TYPE.
 */
public class YFS_Payment_Type extends YFCEntity<YFS_Payment_Type> {

	public YFCEntityDBHome<YFS_Payment_Type, ?> getDBHomeInstance() {
		return YFS_Payment_TypeDBHome.getInstance();
	}

	/** PAYMENT_TYPE. */
	public String getPayment_Type() {
		return getString("PAYMENT_TYPE");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** DEFAULT_FOR_RETURN. */
	public String getDefault_For_Return() {
		return getString("DEFAULT_FOR_RETURN");
	}

	/** Sets DEFAULT_FOR_RETURN. */
	public void setDefault_For_Return(String value) {
		setColumnValue("DEFAULT_FOR_RETURN", value);
	}

	/** VALID_FOR_RETURN. */
	public String getValid_For_Return() {
		return getString("VALID_FOR_RETURN");
	}

	/** Sets VALID_FOR_RETURN. */
	public void setValid_For_Return(String value) {
		setColumnValue("VALID_FOR_RETURN", value);
	}

	/** NEW_REFUND_PAYMENT_TYPE. */
	public String getNew_Refund_Payment_Type() {
		return getString("NEW_REFUND_PAYMENT_TYPE");
	}

	/** Sets NEW_REFUND_PAYMENT_TYPE. */
	public void setNew_Refund_Payment_Type(String value) {
		setColumnValue("NEW_REFUND_PAYMENT_TYPE", value);
	}

	/** REFUND_CONSTRAINT_PAYMENT_TYPE. */
	public String getRefund_Constraint_Payment_Type() {
		return getString("REFUND_CONSTRAINT_PAYMENT_TYPE");
	}

	/** REFUND_SAME_ACCOUNT. */
	public String getRefund_Same_Account() {
		return getString("REFUND_SAME_ACCOUNT");
	}

	/** REFUND_CONSTRAINT_VALUE. */
	public double getRefund_Constraint_Value() {
		// A primitive double, while the other two numeric getters below return a boxed Double; all
		// of them read through getDouble.
		return getDouble("REFUND_CONSTRAINT_VALUE");
	}

	/** REFUND_CONSTRAINT_OPERATOR. */
	public String getRefund_Constraint_Operator() {
		return getString("REFUND_CONSTRAINT_OPERATOR");
	}

	/** HAS_ALT_REFUND_CONSTRAINT. */
	public String getHas_Alt_Refund_Constraint() {
		return getString("HAS_ALT_REFUND_CONSTRAINT");
	}

	/** REFUND_SEQUENCE. */
	public long getRefund_Sequence() {
		// Read as a long, so fractional values in the column cannot come back through this getter.
		return getLong("REFUND_SEQUENCE");
	}

	/** CHARGE_INSTEAD_OF_AUTH. */
	public String getCharge_Instead_Of_Auth() {
		return getString("CHARGE_INSTEAD_OF_AUTH");
	}

	/** COLLECT_EXTERNAL_THROUGH_AR. */
	public String getCollect_External_Through_Ar() {
		return getString("COLLECT_EXTERNAL_THROUGH_AR");
	}

	/** Sets COLLECT_EXTERNAL_THROUGH_AR. */
	public void setCollect_External_Through_Ar(String value) {
		setColumnValue("COLLECT_EXTERNAL_THROUGH_AR", value);
	}

	/** PAYMENT_TYPE_GROUP. */
	public String getPayment_Type_Group() {
		return getString("PAYMENT_TYPE_GROUP");
	}

	/** Sets PAYMENT_TYPE_GROUP. */
	public void setPayment_Type_Group(String value) {
		setColumnValue("PAYMENT_TYPE_GROUP", value);
	}

	/** AUTH_REVERSAL_STRATEGY. */
	public String getAuth_Reversal_Strategy() {
		return getString("AUTH_REVERSAL_STRATEGY");
	}

	/** AWAIT_INFO_ON_NEW_REFUND. */
	public String getAwait_Info_On_New_Refund() {
		return getString("AWAIT_INFO_ON_NEW_REFUND");
	}

	/** MIN_WAIT_TIME_FOR_CONSOL. */
	public Double getMin_Wait_Time_For_Consol() {
		// Declared as a boxed Double, unlike getRefund_Constraint_Value, but filled from the same
		// getDouble.
		return getDouble("MIN_WAIT_TIME_FOR_CONSOL");
	}

	/** CASH_BACK_LIMIT. */
	public Double getCash_Back_Limit() {
		return getDouble("CASH_BACK_LIMIT");
	}

	/** PAYMENT_TEMPLATE_TYPE. */
	public String getPayment_Template_Type() {
		return getString("PAYMENT_TEMPLATE_TYPE");
	}

	/**
	 * The organization of the payment type (ORGANIZATION_CODE), or null.
	 */
	public YFS_Organization getOrganization() {
		// Casts the row's context to YFSContext, so a row held in any other kind of context throws
		// ClassCastException here.
		return YCPFactory.getInstance().findOrganization((YFSContext) getDBContext(), getOrganization_Code());
	}

	/**
	 * The payment type of the same organization named by NEW_REFUND_PAYMENT_TYPE, or null.
	 */
	public YFS_Payment_Type getNewRefundPaymentType() {
		return sibling(getNew_Refund_Payment_Type());
	}

	/**
	 * The payment type of the same organization named by REFUND_CONSTRAINT_PAYMENT_TYPE, or null.
	 */
	public YFS_Payment_Type getRefundConstraintPaymentType() {
		return sibling(getRefund_Constraint_Payment_Type());
	}

	private YFS_Payment_Type sibling(String paymentType) {
		// A null, empty or whitespace-only name gives null without running a query; for example, "
		// " trims to length 0.
		if (paymentType == null || paymentType.trim().length() == 0) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// The search is limited to this row's own organization, so a payment type of the same name
		// in another organization is never returned.
		qb.appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		// PAYMENT_TYPE is compared exactly as given; the trim above only decides whether a query
		// runs at all.
		qb.appendAND().appendString("PAYMENT_TYPE", "=", paymentType);
		return YFS_Payment_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/**
	 * Whether refunds move on to the refund constraint payment type; the custom bean decides, a
	 * plain row has no such constraint.
	 */
	public boolean hasRefundConstraintPaymentType() {
		// Returns false whatever the columns hold, even when REFUND_CONSTRAINT_PAYMENT_TYPE is
		// set.
		return false;
	}

	/**
	 * Whether a refund of the amount moves on to the refund constraint payment type; the custom
	 * bean decides, a plain row has no such constraint.
	 */
	public boolean canMoveToRefundConstraintPaymentType(double dAmount) {
		// dAmount is ignored here; any amount, including zero or a negative one, gives false.
		return false;
	}

	/**
	 * Whether the refund constraint value closes a cycle of refund constraints; the custom bean
	 * decides, a plain row has no such constraint.
	 */
	public boolean isConstraintValueCausingCircularRelationship() {
		// Always false here. getRefundConstraintPaymentType still follows the column, so following
		// that chain repeatedly can loop if the constraint types refer back to each other.
		return false;
	}
}
