package com.pelmevel.ysc.util;

import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs callbacks in the order they were added.
 */
public class EndpointCallbacks {
    List<EndpointCallback<?>> callbacks = new ArrayList<EndpointCallback<?>>();
    
    /**
     * Run each add'd {@link EndpointCallback} and, after running the remainder,
     * throws the first exception thrown by one of our callbacks wrapped in a
     * YFCException.
     */
    public void execute() {
        // One failing callback does not stop the rest. Only the first exception is reported and
        // later ones are dropped.
        Exception firstEx = null;
        for (EndpointCallback<?> callback : callbacks) {
            try {
                callback.execute();
            } catch(Exception ex) {
                if(null == firstEx) firstEx = ex;
            }
        }
        if(null != firstEx) throw new YFCException(firstEx);
    }

    public void add(EndpointCallback<?> callback) {
        callbacks.add(callback);
    }

    public void addAll(Collection<EndpointCallback<?>> callbacks) {
       this.callbacks.addAll(callbacks);
    }

    /**
     * Adds the other set's callbacks but not the set itself, so later additions to it are not seen
     * here.
     */
    public void addAll(EndpointCallbacks other) {
        this.callbacks.addAll(other.callbacks);
    }

}
