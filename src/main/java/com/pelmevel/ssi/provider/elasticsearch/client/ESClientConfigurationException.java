/*
 * Signals configuration problems, such as a property that cannot be parsed, as an
 * ESClientException subtype whose status stays null.
 */
package com.pelmevel.ssi.provider.elasticsearch.client;

public class ESClientConfigurationException extends ESClientException {
	private static final long serialVersionUID = 8809326824672406725L;

	public ESClientConfigurationException(String string) {
		super(string);
	}

	public ESClientConfigurationException(Throwable ex) {
		super(ex);
	}
	
	public ESClientConfigurationException(String string, Throwable ex) {
		super(string, ex);
	}

}
