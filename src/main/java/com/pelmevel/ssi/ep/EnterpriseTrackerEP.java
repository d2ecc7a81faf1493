package com.pelmevel.ssi.ep;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ssi.core.DbIndexSyncManager;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.utils.Utils;

/*
 * This class contains EPs that are responsible for keeping track of enterprises in the
 * instance, through the DB_Index_Sync table.
 */
public class EnterpriseTrackerEP {
  /**
   * Shared by all three nested extensions; verbose calls are guarded so the varargs array is only
   * built when verbose logging is on.
   */
  static final SSILogCategory log = SSILogCategory.instance(EnterpriseTrackerEP.class);
  
  /*
   * When an enterprise is about to be deleted. This makes sure that the enterprise is deleted
   * out of the DB_Index_Sync table.
   */
  public static class BeforeDelete implements YCPExtension {
    @Override
    public void contribute(YFSContext ctx, String extensionPoint, Object obj) {
      // The extension point is expected to pass a YFS_Organization; any other object fails here
      // with a ClassCastException.
      final YFS_Organization org = (YFS_Organization) (obj);
      if (org.isEnterprise()) {
        if (log.isVerboseEnabled()) {
          log.verbose("Enterprise '", org.getOrganization_Code(), "' is now being deleted");
        }
        
        // Only enterprises are tracked, so deleting a plain organization leaves the sync table
        // untouched.
        remove(ctx, org);
      }
    }
  }
  
  /*
   * When an organization is about to be updated. This makes sure that the organization is tracked
   * when it becomes an enterprise, and no longer tracked when it stops being one.
   */
  public static class BeforeUpdate implements YCPExtension {
    
    @Override
    public void contribute(YFSContext ctx, String extensionPoint, Object obj) {
      final YFS_Organization org = (YFS_Organization) obj;
      // Reads the stored row before the update is applied, so oldOrg holds the previous enterprise
      // flag; this must run in the before-update hook or both flags would match.
      final YFS_Organization oldOrg = YSCFactory.getInstance().getOrganization(ctx, org.getOrganization_Code(), false);
      
      // For the case when an enterprise turns from the having is_enterprise = N to Y
      if (org.isEnterprise() && !oldOrg.isEnterprise()) {
        if (log.isVerboseEnabled()) {
          log.verbose("Organization '", org.getOrganization_Code(), "' is now being marked an enterprise");
        }
        
        // Going from non-enterprise to enterprise starts tracking; if the flag is unchanged,
        // neither branch runs.
        insert(ctx, org);
      }
      
      // For the case when an enterprise turns from the having is_enterprise = Y to N
      if (!org.isEnterprise() && oldOrg.isEnterprise()) {
        if (log.isVerboseEnabled()) {
          log.verbose("Organization '", org.getOrganization_Code(), "' is NOT an enterprise anymore");
        }
        
        // When it is an enterprise and is set to be a non enterprise, so deleting it from the sync
        // table.
        remove(ctx, org);
      }
    }
  }
  
  /*
   * When an organization was just created. This makes sure that a new enterprise is added to
   * the set of enterprises that are being tracked for SSI, under the name of that enterprise.
   */
  public static class Create implements YCPExtension {
    
    @Override
    public void contribute(YFSContext ctx, String extensionPoint, Object obj) {
      // Make sure that we have an enterprise and only if ITS a new enterprise
      final YFS_Organization org = (YFS_Organization) obj;
      if (org.isEnterprise()) {
        
        if (log.isVerboseEnabled()) {
          log.verbose("The following enterprise was created: ", org.getOrganization_Code());
        }
        
        // Add this new enterprise name to the sync tracking table
        insert(ctx, org);
      }
    }
  }
  
  /**
   * The In_Sync value recorded for the tenant is the current SSI switch, so an enterprise created
   * while SSI is off starts as not in sync.
   */
  private final static void insert(YFSContext ctx, YFS_Organization org) {
    final String tenant = org.getOrganization_Code();

    // Mark the In_Sync = 'Y' in the db_index_sync table if ssi is enabled, else mark 'N'.
    final boolean ssiEnabled = Utils.IsSSIEnabled();
    if (ssiEnabled == true) {
      if (log.isDebugEnabled()) {
        log.debug("since ssi is enabled, marking the In_Sync to 'Y'");
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug("since ssi is disabled, marking the In_Sync to 'N'");
      }
    }
    // The organization code is used as the tenant key in the sync table, and the same key is used
    // by remove.
    DbIndexSyncManager.insert(ctx, tenant, ssiEnabled);
  }
  
  /**
   * Removal is keyed only on organization code and does not check SSI being enabled.
   */
  public final static void remove(YFSContext ctx, YFS_Organization org) {
    final String tenant = org.getOrganization_Code();
    DbIndexSyncManager.remove(ctx, tenant);
  }
}
