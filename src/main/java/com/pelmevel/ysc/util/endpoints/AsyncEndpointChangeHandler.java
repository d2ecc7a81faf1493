/*
 * Wraps another change handler so each notification is submitted as a task to the platform's
 * default executor and the caller returns at once. The delegate then runs on an executor thread,
 * so its work happens after the caller moves on and may overlap it.
 */
package com.pelmevel.ysc.util.endpoints;

import com.google.common.base.Optional;
import com.ibm.sterling.afc.concurrent.PLTExecutors;

import java.util.concurrent.Callable;

public class AsyncEndpointChangeHandler<CONTEXT> implements EndpointChangeHandler<CONTEXT> {

    private EndpointChangeHandler<CONTEXT> delegate;

    public AsyncEndpointChangeHandler(EndpointChangeHandler<CONTEXT> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleSpecificChange(final Optional<CONTEXT> context, final String componentName, final String componentEndpointKey, final String purpose) {
        // Submitting a Callable instead of calling inline means this method does not wait for the
        // delegate, and the returned future is not kept.
        PLTExecutors.getDefaultExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    delegate.handleSpecificChange(context, componentName, componentEndpointKey, purpose);
                    return true;
                } catch (Exception e) {
                    // A failing delegate yields false instead of propagating, and since the future
                    // is dropped the caller never sees the failure.
                    return false;
                }
            }
        });
    }

    @Override
    public void handleChange(final Optional<CONTEXT> context) {
        PLTExecutors.getDefaultExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    delegate.handleChange(context);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

}
