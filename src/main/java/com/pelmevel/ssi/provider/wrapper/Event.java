package com.pelmevel.ssi.provider.wrapper;

/**
 * The outcome of one call to the search engine, as counted by the fail-fast statistics.
 */
public enum Event {
	/**
	 * The call reached the engine and the engine answered.
	 */
	SUCCESS,
	/**
	 * The client failed.
	 */
	FAILURE
}
