package com.pelmevel.ssi.provider.elasticsearch.client;

/**
 * This enum identifies which underlying library is used for communication.
 */
public enum ClientType {
	/**
	 * Selects the library behind the communicators, either the native client or Jest over HTTP.
	 */
	NodeClient, TransportClient, JestClient;
}
