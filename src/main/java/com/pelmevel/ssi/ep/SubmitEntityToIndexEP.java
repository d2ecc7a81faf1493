/*
 * Holds two extensions that hand an entity to IndexingHelper, one to add it to the index and one
 * to delete it from the index. Both cast the context object to YFCEntity first. Both return
 * without action when the entity or its primary key is void, or when the entity is a history
 * record. The nested classes are inner rather than static, so creating one needs an enclosing
 * SubmitEntityToIndexEP instance.
 */
package com.pelmevel.ssi.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * <p>
 * Class acting as an entry point for all indexing related operations
 */
public class SubmitEntityToIndexEP {
  
  /** Logger */
  private static final YFCLogCategory logger = YFCLogCategory.instance(SubmitEntityToIndexEP.class);
  
  public class AddToIndex implements YCPExtension {
    @Override
    public void contribute(YFSContext env, String extensionPoint, Object context) {
      YFCEntity entity = (YFCEntity) context;
      // The || short-circuits, so getPrimaryKey is only reached once isVoid has reported the
      // entity itself as present.
      if (YFCCommon.isVoid(entity) || YFCCommon.isVoid(entity.getPrimaryKey())) {
        return;
      }
      
      // History entities are skipped
      if (entity.isHistory()) {
        return;
      }
      
      if (logger.isVerboseEnabled()) {
        logger.verbose("Submitting " + entity.getTableName() + ":" + entity.getPrimaryKey() + " to index");
      }
      
      IndexingHelper.submitForIndexing(env, entity);
    }
  }
  
  public class DeleteFromIndex implements YCPExtension {
    @Override
    public void contribute(YFSContext env, String extensionPoint, Object context) {
      YFCEntity entity = (YFCEntity) context;
      
      // Same guard order as in AddToIndex: the entity is checked before its primary key is read.
      if (YFCCommon.isVoid(entity) || YFCCommon.isVoid(entity.getPrimaryKey())) {
        return;
      }
      
      // History entities are skipped
      if (entity.isHistory()) {
        return;
      }
      
      if (logger.isVerboseEnabled()) {
        logger.verbose("Submitting to delete " + entity.getTableName() + ":" + entity.getPrimaryKey() + " from index");
      }
      
      IndexingHelper.submitForDeleting(env, entity);
    }
  }
}
