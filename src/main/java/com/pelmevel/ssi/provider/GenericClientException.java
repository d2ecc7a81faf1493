package com.pelmevel.ssi.provider;

import com.pelmevel.ssi.utils.Utils;

/**
 * Base of the checked exceptions a search provider raises while it talks to its engine: a
 * failure of the client itself ({@link ClientException}), of one document ({@link DocException})
 * or of a whole batch ({@link BatchClientException}).
 */
public class GenericClientException extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1753093327640123925L;

	/**
	 * An exception with neither message nor cause.
	 */
	public GenericClientException() {
		super();
	}

	/**
	 * An exception with a message and no cause.
	 */
	public GenericClientException(String message) {
		super(message);
	}

	/**
	 * An exception with a message and the failure that caused it.
	 */
	public GenericClientException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * An exception that wraps the failure that caused it.
	 */
	public GenericClientException(Throwable cause) {
		super(cause);
	}

	/**
	 * The deepest cause in the chain of causes; this exception itself when it has no cause.
	 */
	public Throwable getInnermostCause() {
		// The chain is walked by Utils. Subclasses inherit this, so batch, client and document
		// failures report their root cause alike.
		return Utils.getInnermostCause(this);
	}
}
