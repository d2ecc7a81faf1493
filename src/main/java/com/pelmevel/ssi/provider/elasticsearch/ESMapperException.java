package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.MapperException;

/**
 * An Elasticsearch document could not be built out of an entity, a key or a bean.
 */
public class ESMapperException extends MapperException {
	/**
	 * Fixed so that serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = -1525287431574858185L;

	/**
	 * An exception that wraps the failure that caused it.
	 */
	public ESMapperException(Exception cause) {
		super(cause);
	}
}
