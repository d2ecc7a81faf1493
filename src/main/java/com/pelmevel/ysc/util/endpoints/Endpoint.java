/*
 * Contract for an endpoint that reports the class of the values it handles.
 */
package com.pelmevel.ysc.util.endpoints;

public interface Endpoint<V> {

    Class<V> valueClass();

}
