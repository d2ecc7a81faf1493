package com.pelmevel.interop.services;

/**
 * A service's configuration (for example a schema it names) cannot be used; carries the error code
 * of the last problem found.
 */
public class InvalidConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String lastErrorCode;

	/**
	 * A configuration error with its code and a description.
	 */
	public InvalidConfigurationException(String errorCode, String description) {
		// The message starts with the code, so "YSC91B_011" with "No flat file schema named" reads
		// "YSC91B_011: No flat file schema named".
		super(errorCode + ": " + description);
		// Kept apart from the message so callers can rethrow under the same code.
		this.lastErrorCode = errorCode;
	}

	/**
	 * The error code of the last problem found.
	 */
	public String getLastErrorCode() {
		return lastErrorCode;
	}
}
