package com.pelmevel.ssi.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Runs before an update; unlike the insert hook, it only stamps entities whose indexed data
 * changed.
 */
public class UpdateIndexVersionBeforeUpdateEP implements YCPExtension {

  private static final YFCLogCategory logger = YFCLogCategory.instance(UpdateIndexVersionBeforeUpdateEP.class);

  @Override
  public void contribute(YFSContext env, String extensionPoint, Object context) {
    YFCEntity entity = (YFCEntity)context;
    updateIndexVersion(env, extensionPoint, entity);
  }

  /*
   Updates index version for an entity in following conditions.
   1. If entity is a SSI index entity.
   2. If the entity is index dirty for its index and is not a history entity.
   */
  private void updateIndexVersion(YFSContext env, String extensionPoint, YFCEntity entity) {
    if (Utils.IsSSIEnabled() == false) {
      return;
    }

    YFCEntityDBHome dbHome = entity.getDBHomeInstance();
    // isIndexDirty is checked for this entity's own index name, so updates to non-indexed fields
    // keep the old version.
    if (dbHome.isUsedForIndexing() && entity.isIndexDirty(dbHome.getXMLName()) && !entity.isHistory()) {
      if(logger.isVerboseEnabled()){
        logger.verbose("updateIndexVersion for tN=" + dbHome.getTableName() + " xN=" + dbHome.getXMLName() );
      }
      
      // The new version replaces the stored one, marking the row as changed since that index
      // version.
      long lVersion = Utils.getCurrentIndexVersion(env, dbHome.getXMLName());                    
      entity.setIndex_Version(lVersion);
    }
  }

}
