/*
 * Writes entities straight through each entity's DB home with immediate insert, update and delete
 * calls. Collection inserts and updates loop over the single-entity methods. Collection deletes
 * instead build one statement with an IN condition on the primary key column that covers every
 * entity.
 */
package com.pelmevel.ysc.util.endpoints.entity.rdbms;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.util.endpoints.entity.AbstractEntityWriteEndpoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UnbatchedRDBMSEntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends
    AbstractEntityWriteEndpoint<DBI> implements RDBMSEntityWriteEndpoint<DBI> {

  public UnbatchedRDBMSEntityWriteEndpoint(Class<DBI> clazz) {
    super(clazz);
  }

  @Override
  public void insert(YFSContext ctx, DBI entity) {
    entity.getDBHomeInstance().insert(
        ctx,
        entity
        );
  }

  @Override
  public void update(YFSContext ctx, DBI entity) {
    entity.getDBHomeInstance().update(
        ctx,
        entity
        );
  }

  @Override
  public void delete(YFSContext ctx, DBI entity) {
    entity.getDBHomeInstance().delete(
        ctx,
        entity
        );
  }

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
    // An empty collection issues no statement, and this check also keeps iterator().next() below
    // from throwing NoSuchElementException.
    if (!entities.isEmpty()) {
      DBI firstEntity = entities.iterator().next();
      // The first entity's home builds and runs the statement for all entities, so every entity in
      // the collection must belong to that same table.
      YFCEntityDBHome<? super DBI, ?> dbHome = firstEntity.getDBHomeInstance();
      // Only the first primary key attribute is mapped to a column, and the IN match uses that
      // single column.
      final String primaryKeyColumnName = dbHome.getColumnName(dbHome.getPrimaryKeyAttrNames()[0]);
      PLTQueryBuilder query = new PLTQueryBuilder(
          dbHome
          );
      List<String> primaryKeys = new ArrayList<String>(
          entities.size()
          );
      for (DBI entity: entities) {
        primaryKeys.add(entity.getPrimaryKey());
      }
      // Example: keys "K1", "K2" and "K3" give one condition of the form column IN ("K1", "K2",
      // "K3"), which the single deleteWithWhere call then runs.
      query.appendStringForIN(
          primaryKeyColumnName,
          primaryKeys.toArray(new String[primaryKeys.size()])
          );
      dbHome.deleteWithWhere(
          ctx,
          query
          );
    }
  }

}
