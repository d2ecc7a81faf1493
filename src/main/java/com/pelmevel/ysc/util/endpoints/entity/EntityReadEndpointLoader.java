/*
 * Loads the one read endpoint configured for an entity's table, selected by the table code and the
 * READ purpose.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.shared.dbi.YFS_Component_Endpoint;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.util.endpoints.SingleEndpointLoader;

import java.util.Collection;

public class EntityReadEndpointLoader<TYPE extends EntityReadEndpoint<DBI>,DBI extends YFCEntity<? super DBI>> extends SingleEndpointLoader<TYPE,DBI> {

    public EntityReadEndpointLoader(YFCEntityDBHome<? super DBI, DBI> dbHome) {
        // The table code of the entity's database home serves as the component name in the
        // endpoint query.
        super(dbHome.getTableCode(), YSharedConsts.YFS_ENTITY_ENDPOINT_PURPOSE.READ.name());
    }

    @Override
    protected Collection<YFS_Component_Endpoint> loadConfiguredEndpoints(YFSContext ctx) {
        Collection<YFS_Component_Endpoint> configuredEndpoints = super.loadConfiguredEndpoints(ctx);
        // Rejecting extra rows here, before instantiation, means two enabled read rows fail
        // without creating any endpoint objects.
        if (configuredEndpoints.size() > 1) {
            throw new YFCException("Can only configure one read endpoint.");
        }
        return configuredEndpoints;
    }
}
