package com.pelmevel.ysc.api;

/**
 * The base of user exit implementations: the platform sets on it the error code to report when
 * the exit fails without a code of its own. A class configured for a user exit key extends this
 * class and implements the exit's interface.
 */
public abstract class YSCUserExitProxy {

	/**
	 * This stays null until the platform sets it. The class has no default of its own.
	 */
	private String defaultErrorCode;

	/**
	 * Sets the error code used when the exit fails without a code of its own.
	 */
	public void setDefaultErrorCode(String errorCode) {
		this.defaultErrorCode = errorCode;
	}

	/**
	 * The error code used when the exit fails without a code of its own.
	 */
	public String getDefaultErrorCode() {
		return defaultErrorCode;
	}
}
