/*
 * Batches index and delete requests for Elasticsearch's native client into one of two bulk slots,
 * and sends a slot as a single refreshing bulk request. Each slot pairs a client with its own
 * builder. prepareBuild(n) starts a fresh builder and directs later build calls to it, and
 * prepareExecute(n) picks the slot that execute will send and returns its pending action count.
 * parseResponse then converts the last response into a BulkResponseStruct. With two slots, one
 * batch can fill while the other is sent.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.pelmevel.ssi.provider.BulkResponseStruct;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.elasticsearch.ESDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientBulkCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.Client;

public class BulkIndexCommunicator implements ClientBulkCommunicator {

	private static final YFCLogCategory log = YFCLogCategory
			.instance(BulkIndexCommunicator.class);
	private static boolean debugEnabled = log.isDebugEnabled();
	final Client[] client = new Client[2];
	final BulkRequestBuilder[] brb = new BulkRequestBuilder[2];
	/**
	 * Slot targeted by build; it is volatile so a write on one thread is seen by others, and slot
	 * numbers must be 0 or 1.
	 */
	volatile int current = 0;
	volatile int last;
	BulkResponse bulkResponse = null;

	/**
	 * Requires at least two clients: the first backs slot 0 and the second backs slot 1.
	 */
	public BulkIndexCommunicator(ClientAction action, Client... clients) {
		if (debugEnabled) {
			log.debug(BulkIndexCommunicator.class.getSimpleName()
					+ " is called.");
		}
		this.client[0] = clients[0];
		this.client[1] = clients[1];
	}

	@Override
	public void prepareBuild(int num) {
		this.current = num;
		brb[current] = client[current].prepareBulk();
	}

	@Override
	public ClientBulkCommunicator build(Doc doc) {
		ESDoc esdoc = (ESDoc) doc;
		if (esdoc.isForDelete()) {
			brb[current].add(client[current].prepareDelete(esdoc.getIndex(),
					esdoc.getType(), esdoc.getId()));
		} else {
			brb[current].add(client[current].prepareIndex(esdoc.getIndex(),
					esdoc.getType(), esdoc.getId()).setSource(
					esdoc.getSource()));
		}
		return this;
	}

	@Override
	public int prepareExecute(int num) {
		this.last = num;
		// Zero means the slot has nothing to send.
		int pendingCommit = brb[last].numberOfActions();
		return pendingCommit;
	}

	@Override
	public void execute() throws ClientException {
		try {
			// Refresh makes the written documents searchable as soon as the bulk call returns.
			brb[last].setRefresh(true);
			bulkResponse = brb[last].execute().actionGet();
		} catch (ElasticsearchException e) {
			// Always throws, so execute ends with an ESClientException carrying the response
			// status.
			ESClientException.throwException(e,
					"Bulk Index Failed! : " + e.status().name());
		}
	}

	@Override
	public Object parseResponse() throws ClientException {
		// Requires a prior successful execute, since bulkResponse is set only there; item
		// responses follow the order of the batched requests.
		boolean hasFailures = bulkResponse.hasFailures();
		BulkResponseStruct bulkResponseStruct = new BulkResponseStruct(
				bulkResponse.getTookInMillis(), hasFailures);
		if (hasFailures) {
			bulkResponseStruct.setFailureMessage(
					bulkResponse.buildFailureMessage());
		}
		BulkItemResponse[] items = bulkResponse.getItems();
		BulkResponseStruct.ItemResponse[] responses = new BulkResponseStruct.ItemResponse[items.length];
		for (int i = 0; i < items.length; i++) {
			BulkItemResponse item = items[i];
			responses[i] = bulkResponseStruct.new ItemResponse(item.getIndex(),
					item.getType(), item.getId(), item.isFailed(),
					item.getFailureMessage());
		}
		bulkResponseStruct.setResponses(responses);
		return bulkResponseStruct;
	}

	@Override
	public void close() {
		client[0].close();
		client[1].close();
	}
}
