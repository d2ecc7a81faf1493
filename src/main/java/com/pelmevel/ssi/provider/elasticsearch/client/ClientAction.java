/*
 * Names each operation a communicator can be asked to perform.
 */
package com.pelmevel.ssi.provider.elasticsearch.client;

public enum ClientAction {
	Index, Delete, PrimaryBulkIndex, SecondaryBulkIndex, Search, Validate, Refresh, Status;
}
