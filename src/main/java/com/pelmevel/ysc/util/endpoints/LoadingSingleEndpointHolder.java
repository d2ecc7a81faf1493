/*
 * Couples a single-endpoint holder with its loader; update reloads from configuration and replaces
 * the held endpoint, and get returns whatever the holder holds.
 */
package com.pelmevel.ysc.util.endpoints;

import com.pelmevel.shared.ycp.YFSContext;

public class LoadingSingleEndpointHolder<TYPE extends Endpoint<V>,V> {

    private SingleEndpointHolder<TYPE,V> holder;
    private SingleEndpointLoader<TYPE,V> loader;

    public LoadingSingleEndpointHolder(SingleEndpointHolder<TYPE, V> holder, SingleEndpointLoader<TYPE, V> loader) {
        this.holder = holder;
        this.loader = loader;
    }

    public void update(YFSContext ctx) {
        holder.update(loader.load(ctx));
    }

    public TYPE get() {
        return holder.get();
    }

}
