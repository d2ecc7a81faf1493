package com.pelmevel.yfs.japi;

import com.pelmevel.yfc.util.YFCException;

/**
 * The error an API or service hands back to its caller: an error code and description.
 */
public class YFSException extends YFCException {

	/**
	 * An error with no code yet.
	 */
	public YFSException() {
		super();
	}

	/**
	 * An error with a message.
	 */
	public YFSException(String message) {
		super((String) null, message);
	}

	/**
	 * An error with a code and description.
	 */
	public YFSException(String errorCode, String errorDescription) {
		super(errorCode, errorDescription);
	}
}
