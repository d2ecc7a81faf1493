/*
 * Marker type for entity write endpoints backed by Cassandra; it adds no methods to
 * EntityWriteEndpoint.
 */
package com.pelmevel.ysc.util.endpoints.entity.cassandra;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.entity.EntityWriteEndpoint;

public interface CassandraEntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends
    EntityWriteEndpoint<DBI> {

}
