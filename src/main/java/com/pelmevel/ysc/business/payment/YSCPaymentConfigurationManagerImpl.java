package com.pelmevel.ysc.business.payment;

import com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;

import java.util.Arrays;
import java.util.List;

/**
 * Payment configuration along the organization hierarchy: which payment type settings an
 * organization may take over from the one above it.
 */
public class YSCPaymentConfigurationManagerImpl {

	/** The attributes that name a payment type rather than configure it. */
	private static final List<String> IDENTITY = Arrays.asList("PaymentTypeKey", "OrganizationCode", "PaymentType");

	/**
	 * Whether the payment type attribute of the XML name is a setting that can be inherited: an
	 * attribute of the payment type other than its key, organization, type code and the standard
	 * columns.
	 */
	public static boolean isColumnInheritable(String xmlName) {
		Attribute a = YFS_Payment_TypeDBHome.getInstance().getAttribute(xmlName);
		return a != null && !IDENTITY.contains(xmlName) && !Arrays.asList(Entity.STANDARD_COLUMNS).contains(a.getColumnName());
	}
}
