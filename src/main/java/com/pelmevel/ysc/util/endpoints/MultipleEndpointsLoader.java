/*
 * Loader whose result is the endpoint list itself, returned unchanged, so zero, one or many
 * enabled endpoints are all accepted.
 */
package com.pelmevel.ysc.util.endpoints;

import java.util.Collection;

public class MultipleEndpointsLoader<TYPE extends Endpoint<V>,V> extends EndpointLoader<TYPE,V,Collection<TYPE>> {

    public MultipleEndpointsLoader(String componentName, String purpose) {
        super(componentName, purpose);
    }

    @Override
    protected Collection<TYPE> createResult(Collection<TYPE> endpoints) {
        return endpoints;
    }

}
