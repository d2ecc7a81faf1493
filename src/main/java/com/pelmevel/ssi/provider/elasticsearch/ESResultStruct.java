package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.ResultStruct;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;

/**
 * The outcome of one document of an Elasticsearch bulk request. Elasticsearch reports a failed
 * item only as a client exception, so the document exception is always null.
 */
public class ESResultStruct extends ResultStruct {

	/**
	 * ref is the reference the document was queued with; ex is null when the item succeeded.
	 */
	public ESResultStruct(DocRef ref, boolean success, ESClientException ex) {
		// The last argument is always null. A failed item carries only the client exception.
		super(ref, success, ex, null);
	}
}
