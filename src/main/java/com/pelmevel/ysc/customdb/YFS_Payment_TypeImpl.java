/*
 * Adds organization-wide consistency rules to the payment type entity, mostly about how refunds
 * move between payment types. The return setters act on sibling records: marking one type default
 * for return clears that flag on the others, and turning return off is refused while another type
 * still points at this one. readXML loads the record, then runs validate, which fills defaults and
 * rejects blank codes, refund-constraint cycles, disallowed auth-reversal strategies and refund
 * sequences that conflict with the charge-instead-of-auth flag. The refund-constraint helpers
 * follow getRefundConstraintPaymentType links, capping the walk at the organization's payment type
 * count.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Payment_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.ysc.business.payment.YSCPaymentConfigurationManagerImpl;

import java.util.List;

public class YFS_Payment_TypeImpl extends YFS_Payment_Type implements YSCConstants {

	/**
	 * Stores the value first so the sibling demotion below sees the new flag.
	 */
	public void setDefault_For_Return(String aValue) {
		super.setDefault_For_Return(aValue);
		handleMultipleDefaultForReturnPaymentTypes();
	}

	private void handleMultipleDefaultForReturnPaymentTypes() {
		// Acts only when DefaultForReturn changed and is now "Y". Siblings are matched by
		// Payment_Type code, so this record is skipped, and each other "Y" sibling is set to "N"
		// and updated at once.
		if (hasAttributeChanged("", "DefaultForReturn")) {
			if (!YFCCommon.equals("Y", getDefault_For_Return())) {
				return;
			}
			YFS_Organization org = getOrganization();
			if (org == null)
				return;

			List<YFS_Payment_Type> col = org.getPayment_TypeList();
			for (YFS_Payment_Type otherPaymentType : col) {
				if (YFCCommon.equals("Y", otherPaymentType.getDefault_For_Return())
						&& !YFCCommon.equals(otherPaymentType.getPayment_Type(), this.getPayment_Type())) {
					otherPaymentType.setDefault_For_Return("N");
					otherPaymentType.update();
				}
			}
		}
	}

	/**
	 * When aValue is "N", the value is refused while another type names this one as its new refund
	 * type (OMP11059), or while any type, this one included, names it as its refund-constraint
	 * type (OMP11058). A null organization returns before the value is stored.
	 */
	public void setValid_For_Return(String aValue) {
		if (YFCCommon.equals("N", aValue)) {
			YFS_Organization org = getOrganization();
			if (org == null)
				return;

			List col = org.getPayment_TypeList();
			int n = col.size();

			for (int i = 0; i < n; i++) {
				YFS_Payment_Type oPaymentType = (YFS_Payment_Type) col.get(i);

				if (YFCCommon.equals(oPaymentType.getNew_Refund_Payment_Type(), this.getPayment_Type())
						&& !YFCCommon.equals(oPaymentType.getPayment_Type(), this.getPayment_Type())) {
					YFCException yex = new YFCException("OMP11059");
					yex.setAttribute("Payment Type", this.getPayment_Type());
					yex.setAttribute("Payment Type referencing " + this.getPayment_Type(), oPaymentType.getPayment_Type());
					throw yex;
				}
				if (YFCCommon.equals(oPaymentType.getRefund_Constraint_Payment_Type(), this.getPayment_Type())) {
					YFCException yex = new YFCException("OMP11058");
					yex.setAttribute("Payment Type", this.getPayment_Type());
					yex.setAttribute("Payment Type referencing " + this.getPayment_Type(), oPaymentType.getPayment_Type());
					throw yex;
				}
			}

			// A type no longer valid for return drops its own new-refund target.
			super.setNew_Refund_Payment_Type("");
		}
		super.setValid_For_Return(aValue);
	}

	/**
	 * The same default-for-return demotion the setter applies also runs after an XML load.
	 */
	public YFS_Payment_Type readXML(YFCElement element) {
		YFS_Payment_Type oOldEntity = super.readXML(element);
		if (doValidation()) {
			validate(oOldEntity);
		}

		handleMultipleDefaultForReturnPaymentTypes();
		return oOldEntity;
	}

	/**
	 * True only when Refund_Same_Account is "N" and the new refund type has both a code and a
	 * resolved entity.
	 */
	public boolean canMoveToNewRefundPaymentType() {
		return (YFCCommon.equals("N", this.getRefund_Same_Account())
				&& !YFCCommon.isVoid(this.getNew_Refund_Payment_Type()) && !YFCCommon.isVoid(this.getNewRefundPaymentType()));
	}

	/**
	 * Example: operator "GT" with constraint 100 gives true for an amount of 150 and false for 50;
	 * "LT" gives the reverse. Any other operator, or a missing constraint setup, gives false.
	 */
	public boolean canMoveToRefundConstraintPaymentType(double dAmount) {
		if (!hasRefundConstraintPaymentType())
			return false;

		double dConstraint = this.getRefund_Constraint_Value();
		String sRefundConstraintOperator = this.getRefund_Constraint_Operator();

		if (YFCCommon.equals(sRefundConstraintOperator, "GT")) {
			return YFCDoubleUtils.greaterThan(dAmount, dConstraint);
		} else if (YFCCommon.equals(sRefundConstraintOperator, "LT")) {
			return YFCDoubleUtils.lessThan(dAmount, dConstraint);
		}
		return false;
	}

	/**
	 * All four conditions must hold: the flag is "Y", a target code is set, the operator is "GT"
	 * or "LT", and the target entity resolves.
	 */
	public boolean hasRefundConstraintPaymentType() {
		return (YFCCommon.equals("Y", this.getHas_Alt_Refund_Constraint())
				&& !YFCCommon.isVoid(this.getRefund_Constraint_Payment_Type())
				&& (YFCCommon.equals("GT", this.getRefund_Constraint_Operator()) || YFCCommon.equals("LT", this
						.getRefund_Constraint_Operator())) && !YFCCommon.isVoid(this.getRefundConstraintPaymentType()));
	}

	/**
	 * First confirms that the constraint links lead back to this type. It then walks that loop
	 * once and asks each member whether its own threshold lets an amount travel the whole loop.
	 * Example: in A→B→A, A is tested, then B, and the walk stops on returning to A.
	 */
	public boolean isInRefundConstraintCircularRelationship() {
		if (!isInCircularDependency())
			return false;

		String sStartingPaymentType = this.getPayment_Type();

		YFS_Payment_Type test = this;
		boolean bChecked = false;
		while (!bChecked) {
			if (test.isConstraintValueCausingCircularRelationship())
				return true;

			test = test.getRefundConstraintPaymentType();
			bChecked = YFCCommon.equals(test.getPayment_Type(), sStartingPaymentType);
		}

		return false;
	}

	private boolean isInCircularDependency() {
		YFS_Payment_Type test = this;
		String sPaymentType = this.getPayment_Type();
		YFS_Organization org = this.getOrganization();
		if (org == null)
			return false;

		int n = org.getPayment_TypeList().size();
		// The hop limit equals the organization's payment type count, which is enough to come back
		// to the start in any loop.
		for (int i = 0; (i < n) && test.hasRefundConstraintPaymentType(); i++) {
			test = test.getRefundConstraintPaymentType();

			if (YFCCommon.equals(sPaymentType, test.getPayment_Type()))
				return true;
		}

		return false;
	}

	/**
	 * Tests the threshold and points 0.001 either side of it, so a strict operator still gets a
	 * passing amount. Example: "GT" with 100 rejects 100 but accepts 100.001.
	 */
	public boolean isConstraintValueCausingCircularRelationship() {
		if (YFCCommon.isVoid(this.getRefundConstraintPaymentType()))
			return false;

		double d = getRefund_Constraint_Value();
		return (isValueCausingCircularRelationship(d) || isValueCausingCircularRelationship(d - 0.001) || isValueCausingCircularRelationship(d + 0.001));
	}

	/**
	 * Follows a refund of dTestRefund along the chain. Each hop is taken only if that type's own
	 * operator and value accept the amount, so a loop counts only when one amount can pass through
	 * every link.
	 */
	private boolean isValueCausingCircularRelationship(double dTestRefund) {
		YFS_Payment_Type test = this;
		String sPaymentType = this.getPayment_Type();
		YFS_Organization org = this.getOrganization();
		if (org == null)
			return false;

		int n = org.getPayment_TypeList().size();

		for (int i = 0; (i < n) && test.canMoveToRefundConstraintPaymentType(dTestRefund); i++) {
			test = test.getRefundConstraintPaymentType();

			if (YFCCommon.equals(sPaymentType, test.getPayment_Type()))
				return true;
		}

		return false;
	}

	/**
	 * readXML calls this before validate; as shown, it always returns true.
	 */
	public boolean doValidation() {
		return true;
	}

	/**
	 * Applies only to types valid for return. A charge-instead-of-auth type may not have a
	 * Refund_Sequence below the highest sequence among the other types, and a non-charge type may
	 * not exceed the lowest sequence among charge types. Example: if the highest non-charge
	 * sequence is 5, a charge type with 3 throws YFS10539.
	 */
	private void isRefundSequenceAllowedBasedOnChargeInsteadOfAuthFlag() {
		if (!YFCCommon.equals(this.getValid_For_Return(), "Y"))
			return;

		if (this.getOrganization() == null)
			return;

		boolean bChargeInsteadOfAuth = YFCCommon.equals("Y", this.getCharge_Instead_Of_Auth());

		if (bChargeInsteadOfAuth) {
			YFS_Payment_Type oTemp = this.getNotChargeInsteadOfAuthPaymentTypeWithLowestRefundSeqPriority();
			if (oTemp == null)
				return;
			if (YFCDoubleUtils.lessThan(this.getRefund_Sequence(), oTemp.getRefund_Sequence())) {

				YFCException yex = new YFCException("YFS10539");
				yex.setAttribute(oTemp.getPayment_Type() + " " + "ChargeInsteadOfAuth",
						oTemp.getCharge_Instead_Of_Auth());
				yex.setAttribute(oTemp.getPayment_Type() + " " + "RefundSequence",
						Long.toString(oTemp.getRefund_Sequence()));
				yex.setAttribute("Cause", "This Payment Type must have a lower refund sequence priority than "
						+ oTemp.getPayment_Type() + " (" + oTemp.getRefund_Sequence() + ")");

				throw yex;
			}
		} else {
			YFS_Payment_Type oTemp = this.getChargeInsteadOfAuthPaymentTypeWithHighestRefundSeqPriority();
			if (oTemp == null)
				return;
			if (YFCDoubleUtils.greaterThan(this.getRefund_Sequence(), oTemp.getRefund_Sequence())) {

				YFCException yex = new YFCException("YFS10539");
				yex.setAttribute(oTemp.getPayment_Type() + " " + "ChargeInsteadOfAuth",
						oTemp.getCharge_Instead_Of_Auth());
				yex.setAttribute(oTemp.getPayment_Type() + " " + "RefundSequence",
						Long.toString(oTemp.getRefund_Sequence()));
				yex.setAttribute("Cause", "This Payment Type must have a higher refund sequence priority than "
						+ oTemp.getPayment_Type() + " (" + oTemp.getRefund_Sequence() + ")");

				throw yex;
			}

		}
	}

	/**
	 * Returns the non-charge type with the largest Refund_Sequence, keeping the first on ties, or
	 * null if there is none. It needs a non-null organization, which its caller checks.
	 */
	private YFS_Payment_Type getNotChargeInsteadOfAuthPaymentTypeWithLowestRefundSeqPriority() {
		YFS_Payment_Type oFound = null;
		List payments = getOrganization().getPayment_TypeList();
		int n = payments.size();

		for (int i = 0; i < n; i++) {
			YFS_Payment_Type oNext = (YFS_Payment_Type) payments.get(i);
			if (YFCCommon.equals("Y", oNext.getCharge_Instead_Of_Auth()))
				continue;

			if ((oFound == null)
					|| (YFCDoubleUtils.greaterThan(oNext.getRefund_Sequence(), oFound.getRefund_Sequence()))) {
				oFound = oNext;
			}
		}

		return oFound;
	}

	/**
	 * The counterpart of the method above: the charge-instead-of-auth type with the smallest
	 * Refund_Sequence, or null.
	 */
	private YFS_Payment_Type getChargeInsteadOfAuthPaymentTypeWithHighestRefundSeqPriority() {
		YFS_Payment_Type oFound = null;
		List payments = getOrganization().getPayment_TypeList();
		int n = payments.size();

		for (int i = 0; i < n; i++) {
			YFS_Payment_Type oNext = (YFS_Payment_Type) payments.get(i);
			if (YFCCommon.equals("Y", oNext.getCharge_Instead_Of_Auth())) {
				if ((oFound == null)
						|| (YFCDoubleUtils.lessThan(oNext.getRefund_Sequence(), oFound.getRefund_Sequence()))) {
					oFound = oNext;
				}
			}
		}

		return oFound;
	}

	public void validate(YFS_Payment_Type oOldEntity) {
		String sWhereClause = null;
		if (YFCUtils.isVoid(this.getPayment_Type())) {
			YFCErrorDetails oError = new YFCErrorDetails("YFS10364", "PaymentType:PaymentType");
			throw new YFCException(oError);
		}

		if (!"Y".equals(this.getCollect_External_Through_Ar())
				&& !"N".equals(this.getCollect_External_Through_Ar()))
			this.setCollect_External_Through_Ar("N");

		// The group is defaulted before validateAuthReversalStrategy runs, because that check
		// reads it.
		if (YFCUtils.isVoid(this.getPayment_Type_Group()))
			this.setPayment_Type_Group("OTHER");

		if (this.isInRefundConstraintCircularRelationship()) {
			YFCException yex = new YFCException("YFS10538");
			throw yex;
		}

		validateAuthReversalStrategy();
		isRefundSequenceAllowedBasedOnChargeInsteadOfAuthFlag();

	}

	/**
	 * A blank strategy or "NO_REVERSE" is always accepted. Otherwise, the CUSTOMER_ACCOUNT group
	 * or charge-instead-of-auth "Y" throws OMP711_0002, and any other strategy must appear in
	 * validAuthReversalStrategies or OMP711_0001 is thrown.
	 */
	private void validateAuthReversalStrategy() {
		if (YFCCommon.isVoid(this.getAuth_Reversal_Strategy())
				|| "NO_REVERSE".equals(this.getAuth_Reversal_Strategy())) {
			return;
		}
		if (YFCCommon.equals(this.getPayment_Type_Group(), "CUSTOMER_ACCOUNT")) {
			throwAuthReversalNotAllowedException();
		} else if (YFCCommon.equals(this.getCharge_Instead_Of_Auth(), "Y")) {
			throwAuthReversalNotAllowedException();
		} else {
			for (int i = 0; i < validAuthReversalStrategies.length; i++) {
				if (this.getAuth_Reversal_Strategy().equals(validAuthReversalStrategies[i])) {
					return;
				}
			}

			throwInvalidAuthReversalException();
		}
	}

	/**
	 * Puts all three inputs of the not-allowed rule on the error, so the conflicting setting can
	 * be seen.
	 */
	private void throwAuthReversalNotAllowedException() {
		YFCException ex = new YFCException("OMP711_0002");
		ex.setAttribute("PaymentTypeGroup", this.getPayment_Type_Group());
		ex.setAttribute("ChargeInsteadOfAuth", this.getCharge_Instead_Of_Auth());
		ex.setAttribute("AuthorizationReversalStrategy", this.getAuth_Reversal_Strategy());
		throw ex;
	}

	private void throwInvalidAuthReversalException() {
		YFCException ex = new YFCException("OMP711_0001");
		ex.setAttribute("AuthorizationReversalStrategy", this.getAuth_Reversal_Strategy());
		throw ex;
	}

	public boolean awaitPaymentInfoBeforeProcessingNewRefund() {
		return YFCCommon.equals("Y", this.getAwait_Info_On_New_Refund());
	}

	/**
	 * Matching is exact and case-sensitive through String.equals.
	 */
	private static final String[] validAuthReversalStrategies = { "NO_REVERSE", "EXPIRED", "REVERSE_EXCESS" };

	/**
	 * Exposes the consolidation wait time under another accessor name.
	 */
	public Double getMin_Charge_Consol_Hours() {
		return getMin_Wait_Time_For_Consol();
	}

	/**
	 * Exposes the cash back limit under another accessor name.
	 */
	public Double getCashback_Limit() {
		return getCash_Back_Limit();
	}

	/**
	 * String.valueOf on an Object turns a missing attribute into the text "null", not a null
	 * reference.
	 */
	public String getColumnValue(String xmlName) {
		return String.valueOf((Object) getAttrForXMLName(xmlName));
	}

	/**
	 * The cast is unchecked, so a type mismatch shows up as a ClassCastException where the caller
	 * uses the result.
	 */
	public <T> T getColumnValue(String xmlName, Class<T> returnValue) {
		return (T) getAttrForXMLName(xmlName);
	}

	/**
	 * Defers to the static inheritance rule in the payment configuration manager.
	 */
	public boolean isColumnInheritable(String xmlName) {
		return YSCPaymentConfigurationManagerImpl.isColumnInheritable(xmlName);
	}

	/**
	 * A blank template type is accepted. A non-blank one must resolve for this organization code,
	 * or OMP921_013 is thrown.
	 */
	private void validatePaymentTemplateType() {
		// check whether this is a valid common code of type PAYMNT_TEMPLATE_TYPE.
		String sPaymentTemplateType = getPayment_Template_Type();

		if (isVoid(sPaymentTemplateType)) {
			return;
		}

		YFS_Common_Code oCommonCode = YFSRuleManager.getCommonCode((YFSContext) getDBContext(),
				"PAYMNT_TEMPLATE_TYPE", sPaymentTemplateType, null, getOrganization_Code());

		if (oCommonCode == null) {
			YFCException ex = new YFCException("OMP921_013");
			ex.setAttribute("PaymentTemplateType", sPaymentTemplateType);

			throw ex;
		}
	}
}
