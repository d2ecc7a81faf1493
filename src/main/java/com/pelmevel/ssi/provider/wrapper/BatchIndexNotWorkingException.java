package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.DocRef;

import java.util.List;

/**
 * Indexing of the index is marked as not working, so the fail-fast wrapper dropped the pending
 * batch instead of sending it; the batch holds the references of the dropped documents.
 */
public class BatchIndexNotWorkingException extends BatchClientException {
	private static final long serialVersionUID = -2553702212920567553L;

	/**
	 * The references of the dropped documents and why the index is not working.
	 */
	public BatchIndexNotWorkingException(List<DocRef> batch, String message) {
		super(batch, message);
	}
}
