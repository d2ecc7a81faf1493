/*
 * Base for write endpoints over an entity type; subclasses still provide the insert, update and
 * delete operations.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class AbstractEntityWriteEndpoint<DBI extends YFCEntity<? super DBI>> extends AbstractEntityEndpoint<DBI> implements EntityWriteEndpoint<DBI> {

    public AbstractEntityWriteEndpoint(Class<DBI> clazz) {
        super(clazz);
    }

}
