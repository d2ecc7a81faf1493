/*
 * Base for read endpoints over an entity type; it only forwards the entity class to its parent.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class AbstractEntityReadEndpoint<DBI extends YFCEntity<? super DBI>> extends AbstractEntityEndpoint<DBI> implements EntityReadEndpoint<DBI> {

    public AbstractEntityReadEndpoint(Class<DBI> clazz) {
        super(clazz);
    }

}
