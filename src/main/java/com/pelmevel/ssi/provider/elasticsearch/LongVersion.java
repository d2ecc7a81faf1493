package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.DocVersion;

/**
 * A document version held as a number, such as the modify time of the entity in milliseconds.
 */
public class LongVersion implements DocVersion {
	/**
	 * The version number.
	 */
	public final long version;

	/**
	 * A version with the given number; a null number throws NullPointerException.
	 */
	public LongVersion(Long version) {
		// Unboxing happens here, so a null Long throws before the object exists.
		this.version = version;
	}

	/**
	 * The version number as text.
	 */
	@Override
	public String toString() {
		// String.valueOf(long) always gives digits and never "null".
		return String.valueOf(version);
	}
}
