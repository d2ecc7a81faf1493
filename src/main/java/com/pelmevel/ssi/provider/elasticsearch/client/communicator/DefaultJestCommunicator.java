/*
 * Performs the same Validate, Refresh and Status administrative requests as the native-client
 * communicator, but over Jest's HTTP client and by reading the JSON reply. build creates the Jest
 * action for the fixed action type, and execute sends it and stores the single JestResult.
 * parseResponse maps that JSON to a ClusterHealthStatus or a StatusResultDoc, and returns null for
 * Refresh.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.google.gson.JsonObject;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ssi.provider.elasticsearch.ESDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.yfc.log.YFCLogCategory;

import io.searchbox.client.JestClient;
import io.searchbox.client.JestResult;
import io.searchbox.cluster.Health;
import io.searchbox.indices.Refresh;
import io.searchbox.indices.Status;

import java.io.IOException;
import java.util.Properties;

import org.elasticsearch.action.admin.cluster.health.ClusterHealthStatus;

public class DefaultJestCommunicator implements ClientCommunicator {
	private static final YFCLogCategory log = YFCLogCategory
			.instance(DefaultJestCommunicator.class);
	private static boolean debugEnabled = log.isDebugEnabled();

	JestClient client;
	ClientAction action;
	private Properties esproperties; // For Internal use
	private Properties yfsproperties; // For Internal use
	int validationTimeoutSecs;
	ESDoc esdoc;
	/**
	 * Holds the reply of whichever action execute sent; parseResponse reads it, so execute must
	 * run first.
	 */
	JestResult result;
	Health health;
	Refresh refresh;
	Status status;

	public DefaultJestCommunicator(ClientAction action,
			Properties esproperties, Properties yfsproperties,
			JestClient client) {
		if (debugEnabled) {
			log.debug(DefaultJestCommunicator.class.getSimpleName()
					+ " is called for " + action);
		}
		this.action = action;
		this.client = client;
		this.esproperties = esproperties;
		this.yfsproperties = yfsproperties;
	}

	@Override
	public ClientCommunicator build(Doc doc)
			throws ESClientConfigurationException {
		// Refresh and Status take their index name from the doc, so only Validate can be given
		// null.
		esdoc = doc == null ? null : (ESDoc) doc;
		if (ClientAction.Validate.equals(action)) {
			health = new Health.Builder().build();
		} else if (ClientAction.Refresh.equals(action)) {
			refresh = new Refresh.Builder().addIndex(esdoc.getIndex()).build();
		} else if (ClientAction.Status.equals(action)) {
			status = new Status.Builder().addIndex(esdoc.getIndex()).build();
		}
		return this;
	}

	@Override
	public void execute() throws ESClientException {
		try {
			if (ClientAction.Validate.equals(action)) {
				result = client.execute(health);
			} else if (ClientAction.Refresh.equals(action)) {
				result = client.execute(refresh);
			} else if (ClientAction.Status.equals(action)) {
				result = client.execute(status);
			}
		} catch (IOException e) {
			// Always throws: connection failures map to SERVICE_UNAVAILABLE, other socket errors
			// to INTERNAL_SERVER_ERROR and everything else to BAD_REQUEST.
			ESClientException.throwException(e, "Index " + action
					+ " request failed");
		}
	}

	/**
	 * Returns the cluster health status for a validate action, the
	 * {@link StatusResultDoc} for a status action and null otherwise.
	 */
	@Override
	public Object parseResponse() throws ClientException {
		JsonObject resultJsonObj = result.getJsonObject();
		if (ClientAction.Validate.equals(action)) {
			if (debugEnabled) {
				log.debug("Cluster state : " + resultJsonObj);
			}
			// Reads the health colour string from the reply, such as yellow.
			String status = resultJsonObj.get("status").getAsString();

			ClusterHealthStatus chs = null;
			// Each known colour is converted with ClusterHealthStatus.fromValue; any other string
			// leaves chs null, and that null is returned.
			switch (status) {
			case "green":
				chs = ClusterHealthStatus.fromValue((byte) 0);
				break;
			case "yellow":
				chs = ClusterHealthStatus.fromValue((byte) 1);
				break;
			case "red":
				chs = ClusterHealthStatus.fromValue((byte) 2);
				break;
			}
			return chs;
		} else if (ClientAction.Status.equals(action)) {
			long numberOfDocs = 0L;
			long sizeInBytes = 0L;
			if (debugEnabled) {
				log.debug("Indices status response : " + resultJsonObj);
			}
			// A reply without an indices object is treated as empty, which gives zero documents
			// and zero bytes.
			JsonObject indicesJsonObj = resultJsonObj.has("indices")
					? resultJsonObj.get("indices").getAsJsonObject() : new JsonObject();
			// Only the doc's own index is read, unlike the native version, which totals every
			// index returned; if that index is absent, both counts stay zero.
			if (indicesJsonObj.has(esdoc.getIndex())) {
				JsonObject indexJsonObj = indicesJsonObj.get(esdoc.getIndex()).getAsJsonObject();
				// The size comes from index.size_in_bytes, and the document count from
				// docs.num_docs, within that index's entry.
				sizeInBytes = indexJsonObj.get("index").getAsJsonObject().get("size_in_bytes").getAsLong();
				numberOfDocs = indexJsonObj.get("docs").getAsJsonObject().get("num_docs").getAsLong();
			}
			return new StatusResultDoc(numberOfDocs, sizeInBytes);
		}
		return null;
	}
}
