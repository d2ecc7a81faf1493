package com.pelmevel.ssi.provider.elasticsearch.client;

/**
 * Callers get a communicator per action and release the client through closeConnection when done.
 */
public interface ClientInstantiater {

	/**
	 * Supplies a communicator depending on what is requested
	 */
	public ClientCommunicator getCommunicator(final ClientAction requestFor);

	/**
	 * Closes the connection of the underlying client
	 */
	public void closeConnection();
}
