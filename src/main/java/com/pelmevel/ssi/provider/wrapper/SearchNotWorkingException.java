package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.ssi.provider.ClientException;

/**
 * Search on the index is refused by the fail-fast wrapper, because search or indexing is marked
 * as not working.
 */
public class SearchNotWorkingException extends ClientException {
	private static final long serialVersionUID = 4630591860947213245L;

	/**
	 * The message says why search is refused.
	 */
	public SearchNotWorkingException(String message) {
		super(message);
	}
}
