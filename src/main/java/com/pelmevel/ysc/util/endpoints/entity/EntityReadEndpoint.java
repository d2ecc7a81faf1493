/*
 * Marker interface for entity endpoints used for reading.
 */
package com.pelmevel.ysc.util.endpoints.entity;

import com.pelmevel.yfc.dblayer.YFCEntity;

public interface EntityReadEndpoint<DBI extends YFCEntity<? super DBI>> extends EntityEndpoint<DBI> {

}
