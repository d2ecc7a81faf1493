package com.pelmevel.ssi.provider;

/**
 * The engine rejected a document (or a query document) because of its content, while the client
 * itself kept working. The fail-fast wrapper therefore counts it as a success of the index.
 */
public class DocException extends GenericClientException {
	/**
	 * Only the implicit no-argument constructor exists, so it carries no message or cause.
	 */
	private static final long serialVersionUID = 6467219474862470181L;
}
