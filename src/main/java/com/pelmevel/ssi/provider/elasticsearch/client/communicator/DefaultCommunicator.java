/*
 * Runs single administrative requests through Elasticsearch's native admin client: a cluster
 * health check for Validate, an index refresh for Refresh and an index status query for Status.
 * The action fixed at construction selects the branch in build, execute and parseResponse, so
 * these must be called in that order on one instance. build stores a request builder, execute
 * stores the response, and parseResponse turns it into a health status or into document and size
 * totals. Any other action passes through all three with no request and a null result.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ssi.provider.elasticsearch.ESDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.ssi.provider.elasticsearch.client.TransformUtils;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;
import java.util.Properties;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequestBuilder;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthResponse;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthStatus;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequestBuilder;
import org.elasticsearch.action.admin.indices.status.IndexStatus;
import org.elasticsearch.action.admin.indices.status.IndicesStatusRequestBuilder;
import org.elasticsearch.action.admin.indices.status.IndicesStatusResponse;
import org.elasticsearch.client.AdminClient;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.ClusterAdminClient;

public class DefaultCommunicator implements ClientCommunicator {
	private static final YFCLogCategory log = YFCLogCategory
			.instance(DefaultCommunicator.class);
	private static boolean debugEnabled = log.isDebugEnabled();

	Client client;		// For Internal use
	ClientAction action;
	private Properties esproperties; // For Internal use
	private Properties yfsproperties; // For Internal use
	/**
	 * Read from yfsproperties only for a Validate action.
	 */
	int validationTimeoutSecs;
	ESDoc esdoc;
	ClusterHealthRequestBuilder chrb;
	ClusterHealthResponse chr;
	RefreshRequestBuilder rrb;
	IndicesStatusRequestBuilder isrb;
	IndicesStatusResponse isr;

	public DefaultCommunicator(ClientAction action, Properties esproperties,
			Properties yfsproperties, Client client) {
		if (debugEnabled) {
			log.debug(DefaultCommunicator.class.getSimpleName()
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
		// Validate accepts a null doc, but Refresh and Status read the index name from it and need
		// a non-null ESDoc.
		esdoc = doc == null ? null : (ESDoc) doc;
		AdminClient adminClient = client.admin();
		if (ClientAction.Validate.equals(action)) {
			try {
				// Defaults to 5 seconds; a non-numeric value is reported as a configuration error.
				validationTimeoutSecs = Integer.parseInt(yfsproperties
						.getProperty("yfs.validation.timeout.secs", "5"));
			} catch (NumberFormatException ex) {
				throw new ESClientConfigurationException(ex);
			}
			ClusterAdminClient cadmin = adminClient.cluster();
			// The seconds value becomes a time string, so 5 gives 5s, which bounds the wait for
			// the master node.
			chrb = cadmin
					.prepareHealth().setMasterNodeTimeout(
							Integer.toString(validationTimeoutSecs) + "s");
		} else if (ClientAction.Refresh.equals(action)) {
			rrb = adminClient.indices().prepareRefresh(new String[] { esdoc.getIndex() });

		} else if (ClientAction.Status.equals(action)) {
			isrb = adminClient
					.indices().prepareStatus(new String[] { esdoc.getIndex() });
		}
		return this;
	}

	@Override
	public void execute() throws ESClientException {
		try {
			if (ClientAction.Validate.equals(action)) {
				chr = chrb.execute()
						.actionGet();
			} else if (ClientAction.Refresh.equals(action)) {
				// The refresh response is not kept, so parseResponse returns null for this action.
				rrb.execute()
						.actionGet();
			} else if (ClientAction.Status.equals(action)) {
				isr = isrb.execute().actionGet();
			}
		} catch (ElasticsearchException e) {
			// Always throws, wrapping the failure together with its RestStatus.
			ESClientException.throwException(e, "Index " + action
					+ " request failed: " + e.status().name());
		}
	}

	/**
	 * Returns the cluster health status for a validate action, the
	 * {@link StatusResultDoc} for a status action and null otherwise.
	 */
	@Override
	public Object parseResponse() {
		if (ClientAction.Validate.equals(action)) {
			if (debugEnabled) {
				log.debug("Cluster state : "
						+ TransformUtils.getJSONString(chr));
			}
			// Requires execute to have completed for a Validate action, because chr is set only
			// there.
			ClusterHealthStatus chs = chr.getStatus();
			return chs;
		} else if (ClientAction.Status.equals(action)) {
			long numberOfDocs = 0L;
			long sizeInBytes = 0L;
			if (debugEnabled) {
				log.debug("Index status response : "
						+ TransformUtils.getJSONString(isr));
			}
			Map<String, IndexStatus> indexStatusMap = isr.getIndices();
			// Totals documents and store sizes across every index in the response; for example,
			// two indices holding 10 and 5 documents give 15.
			for (String index : indexStatusMap.keySet()) {
				IndexStatus is = indexStatusMap.get(index);
				sizeInBytes += is.getStoreSize().bytes();
				numberOfDocs += is.getDocs().getNumDocs();
			}
			return new StatusResultDoc(numberOfDocs, sizeInBytes);
		}
		return null;
	}
}
