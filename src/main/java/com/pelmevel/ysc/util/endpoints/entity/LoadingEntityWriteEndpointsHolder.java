/*
 * Entity-typed pairing of a write-endpoints holder and its loader, where update refreshes all
 * enabled write endpoints from configuration.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.util.endpoints.LoadingMultipleEndpointsHolder;

public class LoadingEntityWriteEndpointsHolder<TYPE extends EntityWriteEndpoint<DBI>,DBI extends YFCEntity<? super DBI>> extends LoadingMultipleEndpointsHolder<TYPE,DBI> {

    public LoadingEntityWriteEndpointsHolder(EntityWriteEndpointsHolder<TYPE, DBI> holder, EntityWriteEndpointsLoader<TYPE, DBI> loader) {
        super(holder, loader);
    }

    /**
     * Convenience constructor that builds a fresh holder and a loader keyed to the given database
     * home's table.
     */
    public LoadingEntityWriteEndpointsHolder(YFCEntityDBHome<? super DBI, DBI> dbHome) {
        super(new EntityWriteEndpointsHolder<TYPE,DBI>(), new EntityWriteEndpointsLoader<TYPE,DBI>(dbHome));
    }

}
