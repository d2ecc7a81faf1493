/*
 * Shared entry point that owns one delegating handler and registers it with the platform cache
 * under the EntityEndpoint id.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ysc.util.endpoints.EndpointChangeHandler;

public enum EntityEndpointChangeUtils {
    
    INSTANCE;
    
    public static final String CACHE_ID = "EntityEndpoint";
    
    private static DelegatingEntityEndpointChangeHandler delegatingHandler = new DelegatingEntityEndpointChangeHandler();
    
    static {
        // Registration happens once, when the enum class is initialised, so cache events also
        // reach handlers added later through addEntityEndpointChangeHandler.
        CacheUtil.getInstance().registerCache(CACHE_ID, delegatingHandler);
    }
    
    public void addEntityEndpointChangeHandler(EndpointChangeHandler<YFSContext> handler) {
        delegatingHandler.addHandler(handler);
    }

}
