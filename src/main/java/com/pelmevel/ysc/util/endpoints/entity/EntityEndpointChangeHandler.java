/*
 * Adapts the optional-context change callbacks to subclass hooks that always receive a real
 * context. When the caller passes none, a new admin context is created for the call and closed
 * afterwards; a context that is passed in is used as is and left open for its owner.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.google.common.base.Optional;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.util.endpoints.EndpointChangeHandler;

public abstract class EntityEndpointChangeHandler implements EndpointChangeHandler<YFSContext> {

    protected abstract void handleChange(YFSContext ctx);

    protected abstract void handleSpecificChange(YFSContext ctx, String componentName, String componentEndpointKey, String purpose);

    @Override
    public void handleChange(Optional<YFSContext> context) {
        YFSContext ctx = context.isPresent() ? context.get() : createContext();
        try {
            handleChange(ctx);
        } finally {
            // Only a context created here is closed, and it is closed even when the hook throws,
            // so a caller's own context stays open.
            if (!context.isPresent()) {
                ctx.close();
            }
        }
    }

    @Override
    public void handleSpecificChange(Optional<YFSContext> context, String tableName, String componentEndpointKey, String purpose) {
        YFSContext ctx = context.isPresent() ? context.get() : createContext();
        try {
            handleSpecificChange(ctx, tableName, componentEndpointKey, purpose);
        } finally {
            if (!context.isPresent()) {
                ctx.close();
            }
        }
    }

    private YCPContext createContext() {
        YCPContext ctx = null;
        try {
            ctx = new YCPContext("admin", "EntityEndpoints");
            return ctx;
        } catch (Exception e) {
            // Failures while creating the context are rethrown as YFCException, so the refresh
            // stops with a clear message.
            throw new YFCException(e, "Error creating context for Endpoint refresh.");
        }
    }

}
