/*
 * Marker type for entity write endpoints backed by a relational database; it adds no methods to
 * EntityWriteEndpoint.
 */
package com.pelmevel.ysc.util.endpoints.entity.rdbms;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.entity.EntityWriteEndpoint;

public interface RDBMSEntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends
    EntityWriteEndpoint<DBI> {

}
