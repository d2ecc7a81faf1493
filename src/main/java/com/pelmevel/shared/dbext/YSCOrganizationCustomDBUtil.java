package com.pelmevel.shared.dbext;

import com.pelmevel.shared.dbi.YFS_Organization;

/**
 * The custom methods of YFS_Organization, answered by a replaceable implementation.
 */
public interface YSCOrganizationCustomDBUtil {

	/** Tells whether the organization is a seller. */
	boolean isSeller(YFS_Organization oOrg);

	/** Tells whether the organization is a buyer. */
	boolean isBuyer(YFS_Organization oOrg);

	/** Tells whether the organization is a carrier. */
	boolean isCarrier(YFS_Organization oOrg);

	/** Tells whether the organization is a template. */
	boolean isTemplate(YFS_Organization oOrg);

	/** Tells whether routing is decided at source for the role (INBOUND, OUTBOUND). */
	boolean isRoutingDynamic(YFS_Organization oOrg, String sRole);

	/** Tells whether tags are captured at shipping. */
	boolean isTagCaptureRequiredAtShipping(YFS_Organization oOrg);

	/** Tells whether a routing guide is maintained for the role (INBOUND, OUTBOUND). */
	boolean isRoutingGuideMaintained(YFS_Organization oOrg, String sRole);

	/** Tells whether serials are captured at shipping. */
	boolean isSerialCaptureRequiredAtShipping(YFS_Organization oOrg);

	/** Tells whether the customer organization is maintained externally. */
	boolean isCustomerMaintainedExternally(YFS_Organization oCustomerOrg);
}
