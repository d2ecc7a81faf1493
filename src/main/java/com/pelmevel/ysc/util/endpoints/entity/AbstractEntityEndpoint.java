/*
 * Base for endpoints whose value class is a database entity type, passing that class up as the
 * stored value class.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.AbstractEndpoint;

public abstract class AbstractEntityEndpoint<DBI extends YFCEntity<? super DBI>> extends AbstractEndpoint<DBI> implements EntityEndpoint<DBI> {

    public AbstractEntityEndpoint(Class<DBI> clazz) {
        super(clazz);
    }

}
