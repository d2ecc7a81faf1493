package com.pelmevel.interop.services.ff.schema;

/**
 * A flat-file schema was loaded but does not have the shape the parser needs.
 */
public class InvalidSchemaException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	/**
	 * A schema error with its code and a description.
	 */
	public InvalidSchemaException(String errorCode, String description) {
		// The message starts with the code, as in InvalidConfigurationException.
		super(errorCode + ": " + description);
		// Lets callers rethrow under the same code.
		this.errorCode = errorCode;
	}

	/**
	 * The error code.
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
