/*
 * Runs the normal callback on its context, then throws the exception it was built with.
 */
package com.pelmevel.ysc.util;

public abstract class ExceptionEndpointCallback<CONTEXT> extends EndpointCallback<CONTEXT> {
    RuntimeException ex;

    public ExceptionEndpointCallback(CONTEXT context, RuntimeException ex) {
        super(context);
        this.ex = ex;
    }
    
    public void execute() {
        super.execute();
        // Inside EndpointCallbacks.execute, this exception is caught like any other callback
        // failure and, if it is the first one, thrown again wrapped in a YFCException.
        throw ex;
    }
}
