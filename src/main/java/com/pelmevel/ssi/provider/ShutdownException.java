package com.pelmevel.ssi.provider;

/**
 * Thrown by a provider, or by the index manager, for a call that arrives after shutdown has
 * begun. It is unchecked, since any call may meet it.
 */
public class ShutdownException extends RuntimeException {
	private static final long serialVersionUID = -1870946405785713427L;

	/**
	 * The exception for a call made after shutdown.
	 */
	public ShutdownException() {
		// Fixed message. Being unchecked, it passes through methods that declare only
		// GenericClientException.
		super("The search index client has been shut down");
	}
}
