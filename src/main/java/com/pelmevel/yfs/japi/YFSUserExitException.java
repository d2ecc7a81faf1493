package com.pelmevel.yfs.japi;

/**
 * The error a user exit raises.
 */
public class YFSUserExitException extends YFSException {

	/**
	 * An error with no code yet.
	 */
	public YFSUserExitException() {
		super();
	}

	/**
	 * An error with a message.
	 */
	public YFSUserExitException(String message) {
		// The message becomes the description with no error code, the same as in YFSException.
		super(message);
	}
}
