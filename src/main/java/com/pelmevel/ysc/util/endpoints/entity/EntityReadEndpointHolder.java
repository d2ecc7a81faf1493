/*
 * Single-endpoint holder typed for entity read endpoints, with no behaviour beyond its base.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.SingleEndpointHolder;

public class EntityReadEndpointHolder<TYPE extends EntityReadEndpoint<DBI>,DBI extends YFCEntity<? super DBI>> extends SingleEndpointHolder<TYPE,DBI> {

}
