package com.pelmevel.ssi.provider;

/**
 * A {@link Querier} could not build a search document out of its input.
 */
public class QuerierException extends Exception {
	private static final long serialVersionUID = 2980187474001262633L;

	/**
	 * An exception that wraps the failure that caused it.
	 */
	public QuerierException(Throwable cause) {
		// The message becomes the cause's toString, as with Exception(Throwable).
		super(cause);
	}
}
