/*
 * Pairs a holder with a loader: update reloads the endpoints through the loader and stores them in
 * the holder, while get returns what the holder currently has.
 */
package com.pelmevel.ysc.util.endpoints;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.Collection;

public class LoadingMultipleEndpointsHolder<TYPE extends Endpoint<V>,V> {

    private MultipleEndpointsHolder<TYPE,V> holder;
    private MultipleEndpointsLoader<TYPE,V> loader;

    public LoadingMultipleEndpointsHolder(MultipleEndpointsHolder<TYPE, V> holder, MultipleEndpointsLoader<TYPE, V> loader) {
        this.holder = holder;
        this.loader = loader;
    }

    public void update(YFSContext ctx) {
        holder.update(loader.load(ctx));
    }

    public Collection<TYPE> get() {
        return holder.get();
    }

}
