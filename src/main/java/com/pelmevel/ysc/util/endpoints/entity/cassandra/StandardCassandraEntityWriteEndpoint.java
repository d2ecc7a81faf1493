/*
 * Writes entities to Cassandra by sending each insert, update and delete to the CassandraStore
 * obtained for valueClass(). Single-entity calls map to saveNoTranNew, saveNoTranUpdated and
 * deleteNoTran. Each collection overload loops over its entities and calls the matching
 * single-entity method, so there is no batching and no shared state between calls.
 */
package com.pelmevel.ysc.util.endpoints.entity.cassandra;

import com.ibm.sterling.afc.cassandra.CassandraStore;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.entity.AbstractEntityWriteEndpoint;

import java.util.Collection;

public class StandardCassandraEntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends
    AbstractEntityWriteEndpoint<DBI> implements CassandraEntityWriteEndpoint<DBI> {

  public StandardCassandraEntityWriteEndpoint(Class<DBI> clazz) {
    super(clazz);
  }

  @Override
  public void insert(YFSContext ctx, DBI entity) {
    CassandraStore.access(valueClass()).saveNoTranNew(
        ctx,
        entity
        );
  }

  @Override
  public void update(YFSContext ctx, DBI entity) {
    CassandraStore.access(valueClass()).saveNoTranUpdated(
        ctx,
        entity
        );
  }

  @Override
  public void delete(YFSContext ctx, DBI entity) {
    CassandraStore.access(valueClass()).deleteNoTran(
        ctx,
        entity
        );
  }

  /**
   * Entities are written one at a time in the collection's iteration order. An empty collection
   * does nothing, and if one write throws, the entities after it are not written.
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
