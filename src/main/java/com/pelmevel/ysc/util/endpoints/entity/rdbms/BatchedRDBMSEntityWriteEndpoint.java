/*
 * Queues entity writes into the batch of each entity's own DB home instead of running them at
 * once. Inserts go through addToBatchForInsert, updates through addToBatch and deletes through
 * addToBatchForDelete. The collection overloads loop and delegate to these per-entity methods,
 * looking up each entity's home separately.
 */
package com.pelmevel.ysc.util.endpoints.entity.rdbms;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.entity.AbstractEntityWriteEndpoint;

import java.util.Collection;

public class BatchedRDBMSEntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends
    AbstractEntityWriteEndpoint<DBI> implements RDBMSEntityWriteEndpoint<DBI> {

  public BatchedRDBMSEntityWriteEndpoint(Class<DBI> clazz) {
    super(clazz);
  }

  @Override
  public void insert(YFSContext ctx, DBI entity) {
    entity.getDBHomeInstance().addToBatchForInsert(
        ctx,
        entity
        );
  }

  @Override
  public void update(YFSContext ctx, DBI entity) {
    entity.getDBHomeInstance().addToBatch(
        ctx,
        entity
        );
  }

  @Override
  public void delete(YFSContext ctx, DBI entity) {
    entity.getDBHomeInstance().addToBatchForDelete(
        ctx,
        entity
        );
  }

  /**
   * Entities are added to the batch in the collection's iteration order. An empty collection adds
   * nothing.
   */
  @Override
  public void insert(YFSContext ctx, Collection<DBI> entities) {
    for (DBI entity: entities) {
      insert(
          ctx,
          entity
          );
    }
  }

  @Override
  public void update(YFSContext ctx, Collection<DBI> entities) {
    for (DBI entity: entities) {
      update(
          ctx,
          entity
          );
    }
  }

  @Override
  public void delete(YFSContext ctx, Collection<DBI> entities) {
    for (DBI entity: entities) {
      delete(
          ctx,
          entity
          );
    }
  }

}
