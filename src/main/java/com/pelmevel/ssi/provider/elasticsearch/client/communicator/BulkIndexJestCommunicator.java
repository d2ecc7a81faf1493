/*
 * Performs the same two-slot bulk batching as the native-client version, but over Jest's HTTP
 * client. prepareBuild(n) creates a fresh Bulk.Builder and zeroes its counter, and build appends
 * an index or delete action to the current slot and increments that counter. prepareExecute(n)
 * selects the slot to send and returns its count, and execute sends it with refresh enabled.
 * parseResponse reads timing and per-item outcomes from the stored BulkResult.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.google.gson.JsonObject;
import com.pelmevel.ssi.provider.BulkResponseStruct;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.elasticsearch.ESDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientBulkCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.yfc.log.YFCLogCategory;

import io.searchbox.client.JestClient;
import io.searchbox.core.Bulk;
import io.searchbox.core.BulkResult;
import io.searchbox.core.Delete;
import io.searchbox.core.Index;

import java.io.IOException;
import java.util.List;

public class BulkIndexJestCommunicator implements ClientBulkCommunicator {

	private static final YFCLogCategory log = YFCLogCategory
			.instance(BulkIndexJestCommunicator.class);
	private static boolean debugEnabled = log.isDebugEnabled();
	final JestClient[] client = new JestClient[2];
	volatile int current = 0;
	volatile int last;
	final Bulk.Builder[] bulkBuilder = new Bulk.Builder[2];
	/**
	 * Counts the actions added to each slot so prepareExecute can report pending work; an entry is
	 * null until prepareBuild runs for that slot, so calling prepareExecute before then fails on
	 * unboxing.
	 */
	final Integer[] buildBuilderActionCount = new Integer[2];
	BulkResult bulkResult = null;

	public BulkIndexJestCommunicator(ClientAction action, JestClient[] client) {
		if (debugEnabled) {
			log.debug(BulkIndexJestCommunicator.class.getSimpleName()
					+ " is called.");
		}
		this.client[0] = client[0];
		this.client[1] = client[1];
	}

	@Override
	public void prepareBuild(int num) {
		this.current = num;
		bulkBuilder[current] = new Bulk.Builder();
		buildBuilderActionCount[current] = 0;
	}

	@Override
	public ClientCommunicator build(Doc doc)
			throws ESClientConfigurationException {
		ESDoc esdoc = (ESDoc) doc;
		if (esdoc.isForDelete()) {
			Delete delete = new Delete.Builder(esdoc.getId())
					.index(esdoc.getIndex())
					.type(esdoc.getType()).build();
			bulkBuilder[current].addAction(delete);
		} else {
			Index index = new Index.Builder(esdoc.getSource())
					.index(esdoc.getIndex()).type(esdoc.getType())
					.id(esdoc.getId()).build();
			bulkBuilder[current].addAction(index);
		}
		// Counted for deletes and index actions alike.
		buildBuilderActionCount[current]++;
		return this;
	}

	@Override
	public int prepareExecute(int num) {
		this.last = num;
		int pendingCommit = buildBuilderActionCount[last];
		return pendingCommit;
	}

	@Override
	public void execute() throws ClientException {
		try {
			// refresh(true) makes the batch visible to searches once the call returns.
			Bulk bulk = bulkBuilder[last].refresh(true).build();
			bulkResult = client[last].execute(bulk);
		} catch (IOException e) {
			// Always throws; the helper maps connection and socket failures to a status.
			ESClientException.throwException(e, "Bulk Index Failed!");
		}
	}

	@Override
	public Object parseResponse() throws ClientException {
		List<BulkResult.BulkResultItem> failedItems = bulkResult.getFailedItems();
		boolean hasFailures = failedItems.size() > 0;

		JsonObject resultJsonObj = bulkResult.getJsonObject();
		// The time comes from the raw response's took field, in milliseconds.
		long responseTime = resultJsonObj.get("took").getAsLong();
		if (debugEnabled) {
			log.debug("BulkIndex took " + responseTime + " ms");
		}
		BulkResponseStruct bulkResponseStruct = new BulkResponseStruct(responseTime,
				hasFailures);
		if (hasFailures) {
			bulkResponseStruct
					.setFailureMessage(buildFailureMessage(failedItems));
		}
		List<BulkResult.BulkResultItem> items = bulkResult.getItems();
		BulkResponseStruct.ItemResponse[] responses = new BulkResponseStruct.ItemResponse[items.size()];
		int i = 0;
		for (BulkResult.BulkResultItem item : items) {
			// An item counts as failed only when its error is non-null, yet a successful item
			// still gets a message; for example, status 201 with no error gives Status=201:null.
			responses[i++] = bulkResponseStruct.new ItemResponse(item.index,
					item.type, item.id, item.error != null, "Status="
							+ item.status + ":" + item.error);
		}
		bulkResponseStruct.setResponses(responses);
		return bulkResponseStruct;
	}

	/**
	 * Produces a header followed by one line per failed item; for example, one failure gives
	 * "failure in bulk execution:" then "[0]: index [a], type [t], id [7], message
	 * [Status=400:...]".
	 */
	private String buildFailureMessage(List<BulkResult.BulkResultItem> failedItems) {
		StringBuilder sb = new StringBuilder();
		sb.append("failure in bulk execution:");
		int i = 0;
		for (BulkResult.BulkResultItem failedItem : failedItems) {
			sb.append("\n[").append(i++).append("]: index [")
					.append(failedItem.index).append("], type [")
					.append(failedItem.type).append("], id [")
					.append(failedItem.id).append("], message [")
					.append("Status=" + failedItem.status + ":"
							+ failedItem.error)
					.append("]");
		}
		return sb.toString();
	}

	@Override
	public void close() {
		// Shuts down the clients of both slots.
		client[0].shutdownClient();
		client[1].shutdownClient();
	}
}
