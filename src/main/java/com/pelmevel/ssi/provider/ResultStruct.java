package com.pelmevel.ssi.provider;

/**
 * The outcome of one document of a batch: the reference it was queued with, whether it was
 * indexed, and the exception that stopped it, if any. Each provider extends it with its own
 * constructor.
 */
public abstract class ResultStruct {
	private final DocRef ref;
	private final boolean success;
	private final ClientException clientException;
	private final DocException docException;

	/**
	 * ref is the reference the document was queued with; either exception may be null.
	 */
	protected ResultStruct(DocRef ref, boolean success, ClientException clientException,
			DocException docException) {
		this.ref = ref;
		// Success is stored apart from the exceptions. Nothing here ties it to them.
		this.success = success;
		this.clientException = clientException;
		this.docException = docException;
	}

	/**
	 * The reference the document was queued with.
	 */
	public DocRef getRef() {
		return ref;
	}

	/**
	 * The client failure for this document, or null.
	 */
	public ClientException getClientException() {
		return clientException;
	}

	/**
	 * The document failure for this document, or null.
	 */
	public DocException getDocException() {
		return docException;
	}

	/**
	 * The reference, the outcome and any exception, for the logs.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: a document with key "K1" that failed with a client exception gives "(K1 :
		// failure : <exception>)".
		sb.append("(").append(ref).append(" : ").append(success ? "success" : "failure");
		// When both exceptions are set, both are printed, the client one first.
		if (clientException != null) {
			sb.append(" : ").append(clientException);
		}
		if (docException != null) {
			sb.append(" : ").append(docException);
		}
		return sb.append(")").toString();
	}
}
