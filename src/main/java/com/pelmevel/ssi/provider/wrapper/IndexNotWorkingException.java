package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.ssi.provider.ClientException;

/**
 * Indexing of the index is marked as not working, so the fail-fast wrapper refused the call
 * without sending it to the engine.
 */
public class IndexNotWorkingException extends ClientException {
	private static final long serialVersionUID = -8061396624330706337L;

	/**
	 * The message says why the index is not working.
	 */
	public IndexNotWorkingException(String message) {
		super(message);
	}
}
