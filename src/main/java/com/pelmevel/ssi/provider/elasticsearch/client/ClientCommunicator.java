package com.pelmevel.ssi.provider.elasticsearch.client;

import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;

/**
 * Call order is build, then execute, then parseResponse; parseResponse reads state left by
 * execute.
 */
public interface ClientCommunicator {

	/**
	 * Builds the request based on the action
	 * 
	 * @throws ESClientConfigurationException
	 */
	public abstract ClientCommunicator build(Doc doc)
			throws ESClientConfigurationException;

	/**
	 * Performs the action using the client
	 * 
	 * @throws ClientException
	 */
	public abstract void execute() throws ClientException;

	/**
	 * Returns the parsed response of the executed action
	 * 
	 * @throws ClientException
	 */
	public abstract Object parseResponse() throws ClientException;
}
