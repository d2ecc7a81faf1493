/*
 * Bridges the platform cache handler callback to endpoint change handlers, so each cache event
 * reaches every registered delegate.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.google.common.base.Optional;
import com.sterlingcommerce.woodstock.util.frame.cache.ICacheHandler;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ysc.util.endpoints.DelegatingEndpointChangeHandler;

import java.io.Serializable;

public class DelegatingEntityEndpointChangeHandler extends DelegatingEndpointChangeHandler<YFSContext> implements ICacheHandler {

    @Override
    public void handleCache(String cacheName, Serializable componentName, Serializable componentEndpointKey, String purpose) {
        // The cache event carries no context, so absent is passed and delegates must obtain their
        // own; the Serializable arguments are cast to String.
        handleSpecificChange(Optional.<YFSContext> absent(), (String) componentName, (String) componentEndpointKey, purpose);
    }

}
