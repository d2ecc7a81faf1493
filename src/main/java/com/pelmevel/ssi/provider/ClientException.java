package com.pelmevel.ssi.provider;

/**
 * The search client could not carry out a request: the engine is unreachable, refused the request
 * or answered with an error. Unlike a {@link DocException} it says nothing about the document
 * itself, so the fail-fast wrapper counts it as a failure of the index.
 */
public class ClientException extends GenericClientException {
	/**
	 * Checked like its base class, so every provider method that can meet it must declare it or a
	 * supertype.
	 */
	private static final long serialVersionUID = -2271716410870424475L;

	/**
	 * An exception with neither message nor cause.
	 */
	public ClientException() {
		// Each constructor passes straight to the matching GenericClientException constructor.
		super();
	}

	/**
	 * An exception with a message and no cause.
	 */
	public ClientException(String message) {
		super(message);
	}

	/**
	 * An exception with a message and the failure that caused it.
	 */
	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * An exception that wraps the failure that caused it.
	 */
	public ClientException(Throwable cause) {
		super(cause);
	}
}
