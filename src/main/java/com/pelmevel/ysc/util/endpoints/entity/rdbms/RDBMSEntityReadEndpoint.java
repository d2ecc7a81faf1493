/*
 * Marker type for entity read endpoints backed by a relational database; it adds no methods to
 * EntityReadEndpoint.
 */
package com.pelmevel.ysc.util.endpoints.entity.rdbms;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.entity.EntityReadEndpoint;

public interface RDBMSEntityReadEndpoint<DBI extends YFCEntity<? super DBI>> extends
    EntityReadEndpoint<DBI> {

}
