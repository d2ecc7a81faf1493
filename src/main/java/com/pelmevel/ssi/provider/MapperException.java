package com.pelmevel.ssi.provider;

/**
 * A {@link Mapper} could not build a document out of its input.
 */
public class MapperException extends Exception {
	private static final long serialVersionUID = -6155526400574637185L;

	/**
	 * An exception that wraps the failure that caused it.
	 */
	public MapperException(Throwable cause) {
		// The message becomes the cause's toString, as with Exception(Throwable).
		super(cause);
	}
}
