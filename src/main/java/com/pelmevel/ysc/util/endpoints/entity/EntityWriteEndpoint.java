/*
 * Write endpoint contract for an entity type: insert, update and delete, each for a single entity
 * or a collection, all within a context supplied by the caller.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Collection;

public interface EntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends EntityEndpoint<DBI> {

    void insert(YFSContext ctx, DBI entity);

    void update(YFSContext ctx, DBI entity);

    void delete(YFSContext ctx, DBI entity);

    void insert(YFSContext ctx, Collection<DBI> entities);

    void update(YFSContext ctx, Collection<DBI> entities);

    void delete(YFSContext ctx, Collection<DBI> entities);

}
