/*
 * Loads every enabled write endpoint for an entity's table, allowing any number of them.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.util.endpoints.MultipleEndpointsLoader;

public class EntityWriteEndpointsLoader<TYPE extends EntityWriteEndpoint<DBI>,DBI extends YFCEntity<? super DBI>> extends MultipleEndpointsLoader<TYPE,DBI> {

    public EntityWriteEndpointsLoader(YFCEntityDBHome<? super DBI, DBI> dbHome) {
        // The table code and the WRITE purpose select the rows, matching the way the read loader
        // builds its query.
        super(dbHome.getTableCode(), YSharedConsts.YFS_ENTITY_ENDPOINT_PURPOSE.WRITE.name());
    }

}
