package com.pelmevel.ssi.provider;

/** An opaque reference to an entity or record persisted in a datastore. To be
 * used with {@link ResultStruct} (which will contain a reference to the entity processed).
 */
public interface DocRef {}
