package com.pelmevel.ssi.provider;

import java.util.List;

/**
 * The outcome of sending one batch: how many documents succeeded, failed without an exception,
 * failed with a document exception or failed with a client exception, and the result of each
 * document in the order they were sent.
 */
public class BatchResult {
	private final int successCount;
	private final int failureCount;
	private final int docExceptionCount;
	private final int clientExceptionCount;
	private final List<ResultStruct> resultList;

	/**
	 * The four counts and the per-document results they were counted from.
	 */
	public BatchResult(int successCount, int failureCount, int docExceptionCount,
			int clientExceptionCount, List<ResultStruct> resultList) {
		// The counts are not checked against resultList; the builder must keep them consistent
		// with it.
		this.successCount = successCount;
		this.failureCount = failureCount;
		this.docExceptionCount = docExceptionCount;
		this.clientExceptionCount = clientExceptionCount;
		// The list is held as passed, not copied.
		this.resultList = resultList;
	}

	/**
	 * The result of each document, in the order they were sent.
	 */
	public List<ResultStruct> getResultList() {
		return resultList;
	}

	/**
	 * True when at least one document failed with a document or client exception.
	 */
	public boolean hasExceptions() {
		// Failures without an exception do not count here, so a batch may have failures and still
		// answer false.
		return docExceptionCount > 0 || clientExceptionCount > 0;
	}

	/**
	 * Documents indexed.
	 */
	public int getSuccessCount() {
		return successCount;
	}

	/**
	 * Documents not indexed, with no exception to say why.
	 */
	public int getFailureCount() {
		return failureCount;
	}

	/**
	 * Documents rejected with a document exception.
	 */
	public int getDocExceptionCount() {
		return docExceptionCount;
	}

	/**
	 * Documents that failed with a client exception.
	 */
	public int getClientExceptionCount() {
		return clientExceptionCount;
	}
}
