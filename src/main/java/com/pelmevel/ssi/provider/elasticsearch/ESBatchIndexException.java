package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;

import java.util.List;

/**
 * An Elasticsearch bulk request failed as a whole; it carries the references of every document
 * that was in it and the client failure.
 */
public class ESBatchIndexException extends BatchClientException {
	/**
	 * Fixed so that serialized instances stay readable while the fields of the class are
	 * unchanged.
	 */
	private static final long serialVersionUID = 5315520779180385003L;

	/**
	 * The references of the documents in the failed bulk request, a message and the client
	 * failure.
	 */
	public ESBatchIndexException(List<DocRef> batch, String message, ESClientException cause) {
		// The batch lists every document of the request, since the request failed as a whole.
		super(batch, message, cause);
	}
}
