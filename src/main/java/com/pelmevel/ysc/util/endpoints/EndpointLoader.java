/*
 * Reads the enabled component-endpoint rows for a fixed component name and purpose, creates an
 * instance of the class named in each row, and lets a subclass turn that list into its result
 * type. load always runs the steps in this order: query, instantiate, then createResult.
 * Subclasses may override loadConfiguredEndpoints to check the rows before any class is
 * instantiated.
 */
package com.pelmevel.ysc.util.endpoints;

import com.pelmevel.shared.dbclasses.YFS_Component_EndpointDBHome;
import com.pelmevel.shared.dbi.YFS_Component_Endpoint;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class EndpointLoader<TYPE extends Endpoint<V>,V,RESULT> {

    private static YFCLogCategory cat = YFCLogCategory.instance(EndpointLoader.class);
    
    private final String componentName;
    private final String purpose;

    public EndpointLoader(String componentName, String purpose) {
        this.componentName = componentName;
        this.purpose = purpose;
    }

    /**
     * Shapes the final result from the created endpoints; the list it receives is unmodifiable and
     * may be empty.
     */
    protected abstract RESULT createResult(Collection<TYPE> endpoints);

    public RESULT load(YFSContext ctx) {
        Collection<YFS_Component_Endpoint> configuredEndpoints = loadConfiguredEndpoints(ctx);
        Collection<TYPE> endpoints = createEndpoints(configuredEndpoints);
        return createResult(endpoints);
    }

    protected Collection<YFS_Component_Endpoint> loadConfiguredEndpoints(YFSContext ctx) {
        PLTQueryBuilder endpointQuery = getConfiguredEndpointQuery();
        // Integer.MAX_VALUE as the row limit means every matching row is fetched.
        return YFS_Component_EndpointDBHome.getInstance().listWithWhere(ctx, endpointQuery, Integer.MAX_VALUE);
    }

    private PLTQueryBuilder getConfiguredEndpointQuery() {
        PLTQueryBuilder endpointQuery = new PLTQueryBuilder((YFCEntityDBHome) YFS_Component_EndpointDBHome.getInstance());
        // The conditions are joined with AND, so a row must match the component name and the
        // purpose and have Enabled equal to Y.
        endpointQuery.appendString(YFS_Component_EndpointDBHome.getInstance().getColumnName("ComponentName"), "=", componentName).appendAND();
        endpointQuery.appendString(YFS_Component_EndpointDBHome.getInstance().getColumnName("Purpose"), "=", purpose).appendAND();
        endpointQuery.appendString(YFS_Component_EndpointDBHome.getInstance().getColumnName("Enabled"), "=", "Y");
        return endpointQuery;
    }

    Collection<TYPE> createEndpoints(Collection<YFS_Component_Endpoint> configuredEndpoints) {
        ArrayList<TYPE> endpoints = new ArrayList<TYPE>(configuredEndpoints.size());
        for (YFS_Component_Endpoint configuredEndpoint : configuredEndpoints) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends TYPE> configuredClass = (Class<? extends TYPE>) Class.forName(configuredEndpoint.getClass_Name());
                endpoints.add(configuredClass.newInstance());
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                // Any loading or instantiation failure aborts the whole load with a YFCException
                // naming the class, so one bad row yields no endpoints at all.
                throw new YFCException(e, "Problem with class " + configuredEndpoint.getClass_Name());
            }
        }
        // An empty result is only logged as a warning, not treated as an error.
        if (endpoints.isEmpty()) {
            cat.warn("No Endpoints enabled for: " + componentName + ", " + purpose);
        }
        return Collections.unmodifiableList(endpoints);
    }

}
