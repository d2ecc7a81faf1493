/*
 * Keeps the value class given to the constructor and returns it from valueClass for every
 * subclass.
 */
package com.pelmevel.ysc.util.endpoints;

public abstract class AbstractEndpoint<V> implements Endpoint<V> {

    protected final Class<V> clazz;

    public AbstractEndpoint(Class<V> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Class<V> valueClass() {
        return clazz;
    }

}
