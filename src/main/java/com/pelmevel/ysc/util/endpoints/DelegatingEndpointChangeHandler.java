/*
 * Fans each change notification out to every handler registered through addHandler, calling them
 * one after another on the caller's thread.
 */
package com.pelmevel.ysc.util.endpoints;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.Set;

public class DelegatingEndpointChangeHandler<CONTEXT> implements EndpointChangeHandler<CONTEXT> {

    private Set<EndpointChangeHandler<CONTEXT>> delegates;

    public DelegatingEndpointChangeHandler() {
        // A concurrent set lets handlers be added while another thread is iterating, and an equal
        // handler added again is stored only once.
        this.delegates = Sets.newConcurrentHashSet();
    }

    public void addHandler(EndpointChangeHandler<CONTEXT> handler) {
        delegates.add(handler);
    }

    @Override
    public void handleSpecificChange(Optional<CONTEXT> context, String componentName, String componentEndpointKey, String purpose) {
        // An exception from one delegate ends the loop, so the delegates after it are not called
        // for that notification.
        for (EndpointChangeHandler<CONTEXT> delegate: delegates) {
            delegate.handleSpecificChange(context, componentName, componentEndpointKey, purpose);
        }
    }

    @Override
    public void handleChange(Optional<CONTEXT> context) {
        for (EndpointChangeHandler<CONTEXT> delegate: delegates) {
            delegate.handleChange(context);
        }
    }

}
