/*
 * Entity-typed pairing of a read-endpoint holder and its loader, where update refreshes the single
 * read endpoint from configuration.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.util.endpoints.LoadingSingleEndpointHolder;

public class LoadingEntityReadEndpointHolder<TYPE extends EntityReadEndpoint<DBI>,DBI extends YFCEntity<? super DBI>> extends LoadingSingleEndpointHolder<TYPE,DBI> {

    public LoadingEntityReadEndpointHolder(EntityReadEndpointHolder<TYPE, DBI> holder, EntityReadEndpointLoader<TYPE, DBI> loader) {
        super(holder, loader);
    }

    /**
     * Convenience constructor that builds a fresh holder and a loader keyed to the given database
     * home's table.
     */
    public LoadingEntityReadEndpointHolder(YFCEntityDBHome<? super DBI, DBI> dbHome) {
        super(new EntityReadEndpointHolder<TYPE,DBI>(), new EntityReadEndpointLoader<TYPE,DBI>(dbHome));
    }

}
