/*
 * Answers role and compliance questions about an organization from its flag fields. The simple
 * role checks compare a single flag against "Y". The routing checks branch on the role string. For
 * "INBOUND" they read the organization's inbound compliance record, and for "OUTBOUND" they query
 * the outbound constraints table using a configuration-aware where clause. Any other role leaves
 * the result false. The same routing-guide field is tested for "01" by isRoutingGuideMaintained
 * and for "02" by isRoutingDynamic, so for one record at most one of the two is true.
 */
package com.pelmevel.ysc.customutil;

import com.pelmevel.shared.dbclasses.YFS_Outbound_ConstraintsDBHome;
import com.pelmevel.shared.dbext.YSCOrganizationCustomDBUtil;
import com.pelmevel.shared.dbi.YFS_Inbound_Compliance;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Outbound_Constraints;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Customization Framework - Sample code demonstrating how to extend or customize
 * out of the box Functionality of YFS_Organization DB Object.
 */
public class YSCOrganizationCustomDBUtilImpl implements YSCOrganizationCustomDBUtil {
	/*
	 * Is Seller is customizable
	 */
	public boolean isSeller(YFS_Organization oOrg) {
		// True only when the flag equals "Y"; any other value yields false.
		if (YFCCommon.equals(oOrg.getIs_Seller(), "Y")) {
		  return true;
		}
		return false;
	}

	/*
	 * Is Buyer is customizable
	 */
	public boolean isBuyer(YFS_Organization oOrg) {
		if (YFCCommon.equals(oOrg.getIs_Buyer(), "Y")) {
			return true;
		}
		return false;
	}      

	/*
	 * Is Carrier is customizable
	 */
	public boolean isCarrier(YFS_Organization oOrg) {
		if (YFCCommon.equals(oOrg.getIs_Carrier(), "Y")) {
			return true;
		}
		return false;
	}

	/*
	 * Is Template is customizable
	 */
	public boolean isTemplate(YFS_Organization oOrg) {
		if (YFCCommon.equals(oOrg.getIs_Template(), "Y")) {
			return true;
		}
		return false;
	}

	/*
	 * Is Routing to be decided at source customizable
	 */
	
	public boolean isRoutingDynamic(YFS_Organization oOrg, String sRole) {
		// Only the exact roles "INBOUND" and "OUTBOUND" can set the result. For example, an
		// outbound constraints row whose routing-guide field is "02" returns true for "OUTBOUND"
		// but false for "INBOUND".
		boolean bIsRoutingDynamic = false;
		if(YFCUtils.equals(sRole, "INBOUND")) {
			YFS_Inbound_Compliance oInbComp = oOrg.getInboundCompliance();
			if(oInbComp != null && YFCUtils.equals(oInbComp.getIs_Routing_Guide_Maintained(), "02")) {
				bIsRoutingDynamic = true;
			}
		}
		
		YFS_Outbound_Constraints oOutbConst = null;
			// The outbound constraints come from a database query on every call, not from a value
			// cached on the organization.
			if(YFCUtils.equals(sRole, "OUTBOUND")) {
				oOutbConst = getOutboundConstraints(oOrg);
				if(oOutbConst != null && YFCUtils.equals(oOutbConst.getIs_Routing_Guide_Maintained(),"02")) {
					bIsRoutingDynamic = true;
				}
			} 
		return bIsRoutingDynamic;
	}

	/*
	 * Is Tag Capture Required at Shipping is customizable
	 */
	public boolean isTagCaptureRequiredAtShipping(YFS_Organization oOrg){
        // The void check keeps the getter from being called on a missing inbound compliance
        // record; a missing record gives false.
        if(!YFCObject.isVoid(oOrg.getInboundCompliance())) {
              return YFCObject.equals("Y", oOrg.getInboundCompliance().getCapture_Tag_While_Shipping());
        }
        return false;
	}

	/* 
	 * Is Routing to be Maintained is customizable
	 */
	public boolean isRoutingGuideMaintained(YFS_Organization oOrg, String sRole){
		 
		// Mirrors isRoutingDynamic, but matches "01" instead of "02".
		boolean bIsRoutingGuideMaintained = false;

		if(YFCUtils.equals(sRole, "INBOUND")) {
			YFS_Inbound_Compliance oInbComp = oOrg.getInboundCompliance();
			if(oInbComp != null && YFCUtils.equals(oInbComp.getIs_Routing_Guide_Maintained(),"01")) {
				bIsRoutingGuideMaintained = true;
			}
		}

		if(YFCUtils.equals(sRole, "OUTBOUND")) {
			YFS_Outbound_Constraints oOutbConst = getOutboundConstraints(oOrg);
			if(oOutbConst != null && YFCUtils.equals(oOutbConst.getIs_Routing_Guide_Maintained(),"01")) {
				bIsRoutingGuideMaintained = true;
			}
		}
		return bIsRoutingGuideMaintained;
	}


	private YFS_Outbound_Constraints getOutboundConstraints(YFS_Organization oOrg) {
		// The configuration manager builds the where clause from this organization's code, with
		// the other key arguments null. That clause is appended to a fresh builder and run against
		// the outbound constraints table, and callers treat a null result as having no
		// constraints.
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		PLTQueryBuilder sConfigMrgWhereClause = YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS
		 ((YFSContext) oOrg.getDBContext(),oOrg.getOrganization_Code(),null,null,null,
		  (YFCEntityDBHome) YFS_Outbound_ConstraintsDBHome.getInstance());
		oPLT.appendQueryBuilder(sConfigMrgWhereClause);
		return YFS_Outbound_ConstraintsDBHome.getInstance().selectWithWhere((YFSContext) oOrg.getDBContext(),oPLT);
	}

	/*
	 * The method determines whether capture of serials during shipping is enabled for each organization. 
	 */
	public boolean isSerialCaptureRequiredAtShipping(YFS_Organization oOrg) {
		// Unlike the other flag checks, this one also tolerates a null organization and returns
		// false.
		if(oOrg!=null){
			if(!YFCObject.isVoid(oOrg.getInboundCompliance())) {
				return YFCObject.equals("Y", oOrg.getInboundCompliance().getCapture_Serial_While_Shipping());
			}
		}
		return false;
	}
	
	/*
	 * The method determines whether the customer org is maintained externally
	 */
	public boolean isCustomerMaintainedExternally(YFS_Organization oCustomerOrg) {

		// The comparison ignores case, so "y" also counts. Calling it on the literal makes a null
		// flag yield false.
		if("Y".equalsIgnoreCase(oCustomerOrg.getCustomer_Maintained_Externally())) {

			return true;
		}

		return false;

	}
}
