/*
 * Loader that expects at most one enabled endpoint and returns it directly.
 */
package com.pelmevel.ysc.util.endpoints;

import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;

public class SingleEndpointLoader<TYPE extends Endpoint<V>,V> extends EndpointLoader<TYPE,V,TYPE> {

    public SingleEndpointLoader(String componentName, String purpose) {
        super(componentName, purpose);
    }

    @Override
    protected TYPE createResult(Collection<TYPE> endpoints) {
        if (endpoints.size() > 1) {
            throw new YFCException("Cannot configure more than one endpoint.");
        }
        // One endpoint is returned as is, none gives null, so callers must handle a missing
        // endpoint.
        return endpoints.size() > 0 ? endpoints.iterator().next() : null;
    }

}
