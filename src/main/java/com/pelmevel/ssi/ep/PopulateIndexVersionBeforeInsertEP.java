/*
 * Stamps an entity that is about to be inserted with the current version of its index. This
 * happens only when SSI is enabled, the entity's DB home is used for indexing, and the entity is
 * not a history record. contribute casts the context object to YFCEntity and passes it on. The
 * version is looked up by the DB home's XML name.
 */
package com.pelmevel.ssi.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;

public class PopulateIndexVersionBeforeInsertEP implements YCPExtension {

  private static final YFCLogCategory logger = YFCLogCategory.instance(PopulateIndexVersionBeforeInsertEP.class);

  @Override
  public void contribute(YFSContext env, String extensionPoint, Object context) {
    YFCEntity entity = (YFCEntity)context;
    populateIndexVersion(env, extensionPoint, entity);
  }

  /*
   Populates index version for an entity in following conditions.
   1. If entity is a SSI index entity.
   2. If entity is not a history entity.
   */
  private void populateIndexVersion(YFSContext env, String extensionPoint, YFCEntity entity) {
    // When SSI is disabled the entity is left unchanged and its DB home is never fetched.
    if (Utils.IsSSIEnabled() == false) {
      return;
    }
    
    
    YFCEntityDBHome dbHome = entity.getDBHomeInstance();
    if (dbHome.isUsedForIndexing() && !entity.isHistory()) {
      if(logger.isVerboseEnabled()){
        logger.verbose("populateIndexVersion for tN=" + dbHome.getTableName() + " xN=" + dbHome.getXMLName() );
      }      
      
      long lVersion = Utils.getCurrentIndexVersion(env, dbHome.getXMLName());                    
      entity.setIndex_Version(lVersion);
    }
  }

}
