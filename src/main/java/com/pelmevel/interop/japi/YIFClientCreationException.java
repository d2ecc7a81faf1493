package com.pelmevel.interop.japi;

/**
 * The API client could not be made.
 */
public class YIFClientCreationException extends Exception {

	/**
	 * A failure with its cause.
	 */
	public YIFClientCreationException(String message, Throwable cause) {
		// Keeps the cause so the reason the client could not be made is not lost.
		super(message, cause);
	}
}
