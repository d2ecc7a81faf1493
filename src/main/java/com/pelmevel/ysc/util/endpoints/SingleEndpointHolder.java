/*
 * Single-value holder for an endpoint that also accepts a one-element list and stores the value
 * that list's get returns.
 */
package com.pelmevel.ysc.util.endpoints;

import com.pelmevel.ysc.util.SingletonList;
import com.pelmevel.ysc.util.VolatileHolder;

public class SingleEndpointHolder<TYPE extends Endpoint<V>,V> extends VolatileHolder<TYPE> {

    public void update(SingletonList<TYPE> value) {
        super.update(value.get());
    }

}
