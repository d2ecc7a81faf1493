package com.pelmevel.ysc.business;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

/**
 * Utility class for Organization object
 */
public class YSCOrganizationUtils {

  // queries the database for the hub organization
  private YFS_Organization getHubOrg(final YFSContext oEnv) {

    // Only one row is read, so a single hub organization is assumed.
    final PLTQueryBuilder oPLT = new PLTQueryBuilder();
    oPLT.appendWHERE().appendString("IS_HUB_ORGANIZATION", "=", "Y");
    return YFS_OrganizationDBHome.getInstance().selectWithWhere(oEnv, oPLT);
  }

  private YFS_Organization getOrganization(final YFSContext oEnv,
      final String sOrgCode) {
    return YCPFactory.getInstance().getOrganization(oEnv, sOrgCode);
  }

  /**
   * Method to determine which routing guide value to provide
   * 
   * @param oEnv
   *          Context
   * @param sSellerOrgCode
   *          Seller organization code
   * @param sBuyerOrgCode
   *          Buyer organization code
   * @param sEnterpriseCode
   *          Enterprise organization code
   * @return one of the following: "02" (Dynamic), "01" (Routing Guide
   *         Maintained), "03" (None Maintained)
   */
  public String getRoutingGuideMaintainedValue(final YFSContext oEnv,
      final String sSellerOrgCode, final String sBuyerOrgCode,
      final String sEnterpriseCode) {
    // Dynamic routing on any organization outranks a maintained routing guide. The buyer is
    // checked for INBOUND and the others for OUTBOUND. An organization that is not found counts as
    // false.
    final YFS_Organization oSellerOrg = getOrganization(oEnv, sSellerOrgCode);
    final YFS_Organization oBuyerOrg = getOrganization(oEnv, sBuyerOrgCode);
    final YFS_Organization oHubOrg = getHubOrg(oEnv);

    boolean bSellerRoutingDynamic = false;
    boolean bBuyerRoutingDynamic = false;
    boolean bHubRoutingDynamic = false;
    boolean bIsRoutingDynamic = false;

    if (oSellerOrg != null) {
      bSellerRoutingDynamic = oSellerOrg.isRoutingDynamic("OUTBOUND");
    }
    if (oBuyerOrg != null) {
      bBuyerRoutingDynamic = oBuyerOrg.isRoutingDynamic("INBOUND");
    }
    if (oHubOrg != null) {
      bHubRoutingDynamic = oHubOrg.isRoutingDynamic("OUTBOUND");
    }
    bIsRoutingDynamic =
        bBuyerRoutingDynamic || bSellerRoutingDynamic || bHubRoutingDynamic;
    if (bIsRoutingDynamic) {
      return "02";
    }

    boolean bSellerRoutingMaintained = false;
    boolean bBuyerRoutingMaintained = false;
    boolean bHubRoutingMaintained = false;
    if (oSellerOrg != null) {
      bSellerRoutingMaintained = oSellerOrg.isRoutingGuideMaintained("OUTBOUND");
    }
    if (oBuyerOrg != null) {
      bBuyerRoutingMaintained = oBuyerOrg.isRoutingGuideMaintained("INBOUND");
    }
    if (oHubOrg != null) {
      bHubRoutingMaintained = oHubOrg.isRoutingGuideMaintained("OUTBOUND");
    }
    boolean bIsRoutingGuideMaintained = false;
    bIsRoutingGuideMaintained =
        bBuyerRoutingMaintained || bSellerRoutingMaintained
            || bHubRoutingMaintained;
    if (bIsRoutingGuideMaintained) {
      return "01";
    }
    return "03";

  }

  /**
   * Method for returning the inventory organization of the given organization
   * 
   * @param oEnv
   *          Context
   * @param sOrgCode
   *          Organization
   */
  public YFS_Organization getInventoryOrganization(final YFSContext oEnv,
      final String sOrgCode) {
    return YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
        getInventoryOrganizationCode(oEnv, sOrgCode));
  }

  public String getInventoryOrganizationCode(final YFSContext oEnv,
      final String sOrgCode) {
    // The lookup goes through the transaction cache, so repeated calls within one transaction
    // reuse the same organization.
    YSCTransactionCache oCache =
        (YSCTransactionCache) oEnv.getTransactionCache("YSC");
    YFS_Organization org = oCache.getOrganization(oEnv, sOrgCode, false);
    // Throw exception if Invalid Organization Code
    if (YFCObject.isVoid(org)) {
      YFCException e = new YFCException("YCP0011");
      e.setAttribute("EnterpriseCode", sOrgCode);
      throw e;
    }
    return org.getInventory_Organization_Code();
  }

  /**
   * Method to return set of organizations that have an inventory organization
   * code equal to the passed in inventory organization and publish inventory.
   * 
   * @param ctx
   * @param sInvOrgCode
   */
  public List getEnterpriseListForInventoryOrg(final YFSContext ctx,
      final String sInvOrgCode) {
    // Columns are qualified with the table code to keep the names unambiguous in the built query.
    final PLTQueryBuilder oPLT = new PLTQueryBuilder();
    oPLT.appendWHERE().appendString(
        YFS_Organization.getTableCode()
            + "."
            + YFS_OrganizationDBHome.getInstance().getColumnName(
                "InventoryOrganizationCode"), "=", sInvOrgCode);
    oPLT.appendAND().appendString(
        YFS_Organization.getTableCode()
            + "."
            + YFS_OrganizationDBHome.getInstance().getColumnName(
                "InventoryPublished"), "=", "Y");
    // Integer.MAX_VALUE puts no limit on the number of rows returned.
    return YFS_OrganizationDBHome.getInstance().listWithWhere(ctx, oPLT,
        Integer.MAX_VALUE);
  }

}
