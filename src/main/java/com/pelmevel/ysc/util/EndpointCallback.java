/*
 * Fixes a context at construction and passes it to the subclass's execute each time the
 * no-argument execute is called.
 */
package com.pelmevel.ysc.util;

public abstract class EndpointCallback<CONTEXT> {
    private final CONTEXT context;

    public EndpointCallback(CONTEXT context) {
        this.context = context;
    }

    public void execute() {
        execute(context);
    }

    protected abstract void execute(CONTEXT context);

}
