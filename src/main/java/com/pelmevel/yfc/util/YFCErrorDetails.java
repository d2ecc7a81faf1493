package com.pelmevel.yfc.util;

/**
 * An error code with its description, handed to {@link YFCException}.
 */
public class YFCErrorDetails {

	/**
	 * Set once; either value may be null.
	 */
	private final String errorCode;
	private final String errorDescription;

	/**
	 * Creates the details of one error.
	 */
	public YFCErrorDetails(String errorCode, String errorDescription) {
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	/**
	 * The error code.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The error description.
	 */
	public String getErrorDescription() {
		return errorDescription;
	}
}
