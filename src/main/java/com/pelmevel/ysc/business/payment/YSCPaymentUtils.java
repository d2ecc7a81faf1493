package com.pelmevel.ysc.business.payment;

import com.pelmevel.shared.dbclasses.YFS_Payment_Card_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Payment_Card_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

/**
 * Checks of payment configuration input.
 */
public class YSCPaymentUtils {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCPaymentUtils.class);

	/**
	 * Checks the payment card type of the input before it is saved: unless it is deleted, the
	 * card type needs its PaymentCardType and PaymentType (YFS10364), and the payment type must
	 * be one of its organization's (YCP0045). Values the input leaves out are those of the stored
	 * card type of its PaymentCardTypeKey.
	 */
	public static void validatePaymentCardType(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		// Deletes skip every check, so a delete input needs neither card type nor payment type.
		if ("Delete".equalsIgnoreCase(in.getAttribute("Operation"))) {
			return;
		}
		// Without a key there is no stored row, and only the input's values count.
		YFS_Payment_Card_Type stored = YFCCommon.isVoid(in.getAttribute("PaymentCardTypeKey")) ? null
				: YFS_Payment_Card_TypeDBHome.getInstance().selectWithPK(ctx, in.getAttribute("PaymentCardTypeKey"));
		String sCardType = value(in, stored, "PaymentCardType");
		String sPaymentType = value(in, stored, "PaymentType");
		String sOrgCode = value(in, stored, "OrganizationCode");
		if (YFCCommon.isVoid(sCardType)) {
			throw new YFCException(new YFCErrorDetails("YFS10364", "PaymentCardType:PaymentCardType"));
		}
		if (YFCCommon.isVoid(sPaymentType)) {
			throw new YFCException(new YFCErrorDetails("YFS10364", "PaymentCardType:PaymentType"));
		}
		// This runs only after both required values are known to be non-void, so the query never
		// looks for a void payment type.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", sOrgCode);
		qb.appendAND().appendString("PAYMENT_TYPE", "=", sPaymentType);
		if (YFS_Payment_TypeDBHome.getInstance().selectWithWhere(ctx, qb) == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("No payment type " + sPaymentType + " for " + sOrgCode);
			}
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("TableName", YFS_Payment_TypeDBHome.getInstance().getTableName());
			ex.setAttribute("OrganizationCode", sOrgCode);
			ex.setAttribute("PaymentType", sPaymentType);
			throw ex;
		}
	}

	/**
	 * The input's attribute, else (when the input does not carry it) the stored card type's.
	 */
	private static String value(YFCElement in, YFS_Payment_Card_Type stored, String xmlName) {
		// hasAttribute, not isVoid: an attribute present but empty in the input is taken as is. An
		// input that blanks PaymentType fails with YFS10364 instead of falling back to the stored
		// value.
		if (in.hasAttribute(xmlName) || stored == null) {
			return in.getAttribute(xmlName);
		}
		return stored.getXMLValue(YFS_Payment_Card_TypeDBHome.getInstance().getColumnName(xmlName));
	}
}
