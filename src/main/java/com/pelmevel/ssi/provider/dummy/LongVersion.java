package com.pelmevel.ssi.provider.dummy;

import com.pelmevel.ssi.provider.DocVersion;

/**
 * A document version of the dummy engine, held as a number.
 */
public class LongVersion implements DocVersion {
	private final Long version;

	/**
	 * A version with the given number.
	 */
	public LongVersion(Long version) {
		// A null number is kept, and toString then prints "null".
		this.version = version;
	}

	/**
	 * The version number as text.
	 */
	@Override
	public String toString() {
		return String.valueOf(version);
	}
}
