package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.QuerierException;

/**
 * An Elasticsearch search document could not be built out of an index document.
 */
public class ESQuerierException extends QuerierException {
	/**
	 * Fixed so that serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 4519640963287104407L;

	/**
	 * An exception that wraps the failure that caused it.
	 */
	public ESQuerierException(Exception cause) {
		super(cause);
	}
}
