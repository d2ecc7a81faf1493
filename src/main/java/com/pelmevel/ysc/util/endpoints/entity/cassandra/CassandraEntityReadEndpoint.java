/*
 * Marker type for entity read endpoints backed by Cassandra; it adds no methods to
 * EntityReadEndpoint.
 */
package com.pelmevel.ysc.util.endpoints.entity.cassandra;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.entity.EntityReadEndpoint;

public interface CassandraEntityReadEndpoint<DBI extends YFCEntity<? super DBI>> extends
    EntityReadEndpoint<DBI> {

}
