/*
 * Extends the communicator contract with slot-numbered build and execute preparation, and with
 * closing.
 */
package com.pelmevel.ssi.provider.elasticsearch.client;

public interface ClientBulkCommunicator extends ClientCommunicator {

	public abstract void prepareBuild(int index);

	public abstract int prepareExecute(int index);

	public abstract void close();
}
