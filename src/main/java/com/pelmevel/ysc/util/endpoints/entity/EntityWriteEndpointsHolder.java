/*
 * Collection holder typed for entity write endpoints, so several can be held at once.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.MultipleEndpointsHolder;

public class EntityWriteEndpointsHolder<TYPE extends EntityWriteEndpoint<DBI>,DBI extends YFCEntity<? super DBI>> extends MultipleEndpointsHolder<TYPE,DBI> {

}
