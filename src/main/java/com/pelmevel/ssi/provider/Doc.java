package com.pelmevel.ssi.provider;

/**
 * A {@link Doc} object is any class implementing the {@link Doc}
 * interface. The semantics of the object are defined by the module which
 * provides it. Consumers of objects must ensure that they properly process the {@link Doc} to 
 * get the result that they need.
 */
public interface Doc {}
