/*
 * Marker interface narrowing endpoints to those whose values are database entities.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.ysc.util.endpoints.Endpoint;

public interface EntityEndpoint<DBI extends YFCEntity<? super DBI>> extends Endpoint<DBI> {

}
