/*
 * Narrows the collection holder to endpoint elements and adds no behaviour of its own.
 */
package com.pelmevel.ysc.util.endpoints;

import com.pelmevel.ysc.util.VolatileCollectionHolder;

public class MultipleEndpointsHolder<TYPE extends Endpoint<V>,V> extends VolatileCollectionHolder<TYPE> {

}
