package com.pelmevel.ssi.provider.elasticsearch;

import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.BatchResult;
import com.pelmevel.ssi.provider.BulkResponseStruct;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.DocVersion;
import com.pelmevel.ssi.provider.Mapper;
import com.pelmevel.ssi.provider.Querier;
import com.pelmevel.ssi.provider.ResultStruct;
import com.pelmevel.ssi.provider.SearchEngineClient;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.ShutdownException;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientBulkCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientInstantiater;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientType;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.ssi.provider.elasticsearch.client.instantiater.JestClientInstantiater;
import com.pelmevel.ssi.provider.elasticsearch.client.instantiater.NodeClientInstantiater;
import com.pelmevel.ssi.provider.elasticsearch.client.instantiater.TransportClientInstantiater;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.elasticsearch.action.admin.cluster.health.ClusterHealthStatus;
import org.elasticsearch.rest.RestStatus;

/**
 * Search-engine client that reads its settings once per class load, builds a client instantiater
 * for the configured client type, and keeps per-(id, index) index batches that are filled by add
 * threads and drained by submit threads.
 */
public class ElasticSearchClient implements SearchEngineClient {
	
	private static final YFCLogCategory log = YFCLogCategory.instance(ElasticSearchClient.class);
	private static boolean debugEnabled = log.isDebugEnabled();
	private static boolean verboseEnabled = log.isVerboseEnabled();

	private static final Properties esproperties = new Properties();
	private static final Properties yfsproperties = new Properties();

	boolean validateNodeConnection;
	
	ValidationFailAction validationFailAction;

	enum ValidationFailAction{
		/**
		 * log error message and continue initialization
		 */
		WARN,
		
		/**
		 * throw exception & fail initialization
		 */
		FAIL;
		
	}
	
	ClientType clientType;
	
	ClientInstantiater clientInstantiater;
	
	/**
	 * Reads only the non-"yfs." settings. Returns null for a key that is not set.
	 */
	public static String getProperty(String name) {
		if (esproperties == null) return null;
		return esproperties.getProperty(name);
	}

	public ElasticSearchClient() throws ESClientConfigurationException  {
		
		// Must run first, because it sets clientType and the validation flags used by the switch
		// and by validateClusterState().
		validateProps();
		
		switch (clientType) {
		case NodeClient:
			clientInstantiater = new NodeClientInstantiater(esproperties, yfsproperties );
			break;
		case TransportClient:
			clientInstantiater = new TransportClientInstantiater(esproperties, yfsproperties);
			break;
		case JestClient:
			clientInstantiater = new JestClientInstantiater(esproperties, yfsproperties );
			break;
		}
		
		validateClusterState();
		
	}
	
	private void validateProps() throws ESClientConfigurationException{
		
		// A missing or empty cluster.name in the non-"yfs." properties fails construction before
		// anything else is read.
		if (YFCCommon.isVoid(getProperty("cluster.name"))) {
			throw new ESClientConfigurationException(
					"The following properties need to be set: cluster.name");
		}
		
		String propValue = null;
		
		// The value is case-sensitive and has no default. A missing or unknown value fails
		// construction.
		propValue = yfsproperties.getProperty("yfs.elasticsearch.client.type");

		if ("JestClient".equals(propValue)) {
			clientType = ClientType.JestClient;
		} else if ("TransportClient".equals(propValue)) {
			clientType = ClientType.TransportClient;
		} else if ("NodeClient".equals(propValue)) {
			clientType = ClientType.NodeClient;
		} else throw new ESClientConfigurationException(
				"Valid values for yfs.elasticsearch.client.type are 'JestClient','TransportClient' and 'NodeClient'");
		
		
		// Defaults to "true". The value is accepted in any letter case, but anything other than
		// true or false is rejected.
		propValue = yfsproperties.getProperty("yfs.validate.service.availability.at.startup", "true");
		
		if (propValue.equalsIgnoreCase("true") || propValue.equalsIgnoreCase("false")) {
			validateNodeConnection = Boolean.parseBoolean(propValue);
		} else {
			throw new ESClientConfigurationException(
					"Valid values for yfs.validate.service.availability.at.startup are 'true' or 'false'");
		}
		
		// Defaults to "warn". Only lowercase "warn" or "fail" is accepted.
		propValue = yfsproperties.getProperty("yfs.validation.fail.behavior", "warn");
		if (propValue.equals("warn") || propValue.equals("fail")) {
			validationFailAction = propValue.equals("warn") ? ValidationFailAction.WARN : ValidationFailAction.FAIL;
		} else {
			throw new ESClientConfigurationException("Valid values for yfs.validation.fail.behavior are 'warn' or 'fail'");
		}
		
		
	}
	
	private void validateClusterState() throws ESClientConfigurationException {
		
		// When yfs.validate.service.availability.at.startup is false, the cluster is never
		// contacted at startup.
		if (!validateNodeConnection) {
			if (verboseEnabled) log.verbose("client node connection validation is disabled");
			return;
		}

		ClientCommunicator communicator = clientInstantiater.getCommunicator(ClientAction.Validate);
		
		try {
			communicator.build(null).execute();
			ClusterHealthStatus clusterStatus = (ClusterHealthStatus) communicator.parseResponse();
			log.info("Current elasticsearch cluster status: " + clusterStatus);
		} catch (ESClientException ex) {
			
			// Only SERVICE_UNAVAILABLE is governed by yfs.validation.fail.behavior. Any other
			// failure always aborts construction.
			if (!RestStatus.SERVICE_UNAVAILABLE.equals(ex.getStatus())) {
				throw new ESClientConfigurationException(ex.getInnermostCause());
			}
			
			String errorMsg = ElasticSearchClient.SERVIC_UNAVAILABLE;
			switch(validationFailAction) {
			case FAIL:
				throw new ESClientConfigurationException(errorMsg + ": " + ex.getMessage(), ex.getInnermostCause());
			case WARN:
				// WARN lets construction finish even when the cluster cannot be reached.
				log.error(errorMsg + ": " + ex.getMessage() + ": " + ex.getInnermostCause());
			}
			
		} catch (ClientException ex) {
			throw new ESClientConfigurationException(ex.getInnermostCause());
		}
	}


	@Override
	public void addToIndexBatch(YFSContext ctx, String index, String tenant, DocRef ref, Doc doc, DocVersion version)
			throws ClientException {
		addToIndexBatch(ctx, null, index, tenant, ref, doc, version);
	}

	@Override
	public void addToIndexBatch(YFSContext ctx, Object id, String index, String tenant, DocRef ref, Doc doc,
			DocVersion version) throws ClientException {

		if (shutdown) throw new ShutdownException();
		
		ESDoc esdoc = (ESDoc)doc;
		LongVersion longVersion = (LongVersion) version;
		
		// Stamps the doc with the supplied version before it is queued. The doc and version must
		// be an ESDoc and a LongVersion, or a ClassCastException is thrown.
		esdoc.setVersion(longVersion.version);
		getBatch(id, index).add(esdoc, ref);
	}

	/**
	 * Submit the pending batch of index operations
	 * to the Elasticsearch cluster. As part of submit, a mutex based barrier is imposed between the
	 * submit thread and the concurrent thread(s) adding requests to the batch.
	 * 
	 * The mutex controlling add & reset activity to the batch is separate from the submitBatch() 
	 * mutex constructed per batch ,that allows inter-batch isolation to of the submitBatch activity 
	 * 
	 * The implementation of this method is designed so that add operations to the
	 * pending batch is blocked for the shortest possible time interval 
	 * to facilitate the bulk insert request construction for Elasticsearch
	 * 
	 * @return {@link BatchResult} object detailing the outcome, including
	 *         per-document errors
	 * @throws BatchClientException
	 */
	@Override
	public BatchResult batchIndex(final YFSContext ctx, String index) throws BatchClientException {
		return batchIndex(ctx, null, index);
	}

	/**
	 * Submit the pending batch of index operations
	 * to the Elasticsearch cluster. As part of submit, a mutex based barrier is imposed between the
	 * submit thread and the concurrent thread(s) adding requests to the batch.
	 * 
	 * The mutex controlling add & reset activity to the batch is separate from the submitBatch() 
	 * mutex constructed per batch ,that allows inter-batch isolation to of the submitBatch activity 
	 * 
	 * The implementation of this method is designed so that add operations to the
	 * pending batch is blocked for the shortest possible time interval 
	 * to facilitate the bulk insert request construction for Elasticsearch
	 * 
	 * @return {@link BatchResult} object detailing the outcome, including
	 *         per-document errors
	 * @throws BatchClientException
	 */
	@Override
	public BatchResult batchIndex(YFSContext ctx, Object id, String index) throws BatchClientException {
		if (shutdown) throw new ShutdownException();
		return getBatch(id, index).submitBatch();
	}

	@Override
	public List<DocRef> clearBatch(YFSContext ctx, String index) {
		return clearBatch(ctx, null, index);
	}
	
	@Override
	public List<DocRef> clearBatch(YFSContext ctx, Object id, String index) {
		if (shutdown) throw new ShutdownException();
		return getBatch(id, index).clearBatch();
	}

	/**
	 * default batch id, used when no id is supplied
	 */
	private final Object defid = new Object();
	
	/**
	 * concurrent, non-blocking map of batches, with keys--batch id, index
	 */
	ConcurrentHashMap<Pair<Object, String>, Batch> batchMap = new ConcurrentHashMap<Pair<Object, String>, Batch>();

	/**
	 * get or create a batch identified by the id and index.
	 * This method is implemented such that a contended put to the cache
	 * does not block read access to the cache - from synchronized blocks.
	 * The individual cache entry put() and remove() is synchronized
	 * with synchronized(idstr.intern()) to prevent inconsistent writes
	 * 
	 * @param id batch identifier
	 * @param index index name
	 * @return batch instance
	 */
	private Batch getBatch(Object id, String index) {
		// A null id maps to one shared default batch per index.
		if (id == null) id = defid;
		Pair<Object, String> batchid = new Pair<Object, String>(id, index);
		Batch retval = null;
		// Double-checked creation. The lock is the interned string form of the key, so keys whose
		// Pair.toString() is equal share one lock. The second get inside the lock makes sure two
		// racing callers end up with the same Batch.
		if ((retval = batchMap.get(batchid))==null)
			synchronized(batchid.toString().intern()) {
				if ((retval = batchMap.get(batchid)) == null) {
					retval = new Batch();
					batchMap.put(batchid, retval);
				}
			}
		return retval;
	}
	
	private void removeBatch(Object id, String index) {
		Pair<Object, String> batchid = new Pair<Object, String>(id, index);
		synchronized (batchid.toString().intern()) {
			batchMap.remove(batchid);
		}
	}
	
	@Override
	public void closeBatch(Object id, String index) {
		// A null id is rejected so that the shared default batch can never be closed here.
		if (id == null) throw new NullPointerException("Batch identifier cannot be null for this operation");
		Batch batch = getBatch(id, index);
		// Drops any pending refs and unregisters the batch; the clients its communicator uses are
		// shared, so they stay open. A later getBatch with the same key creates a fresh batch.
		batch.clearBatch();
		removeBatch(id, index);
	}
	
	/**
	 * Each batch instance handles a batch designated by an id & index 
	 */
	class Batch {
	
		/**
		 * Two alternating buffers of pending refs, indexed by curr. Entry i of a buffer
		 * corresponds to the i-th doc built into the communicator's slot of the same number.
		 */
		final ArrayList<DocRef> refs[] = new ArrayList[2];
	
		volatile int curr = 0;
		
		ClientBulkCommunicator bulkIndexCommunicator;
		
		Batch() {
			bulkIndexCommunicator = (ClientBulkCommunicator) clientInstantiater.getCommunicator(ClientAction.PrimaryBulkIndex);
			curr = 0;
			
			bulkIndexCommunicator.prepareBuild(curr);
			refs[curr] = new ArrayList<DocRef>();
		}
		
		public void add(final ESDoc doc, final DocRef ref) throws ClientException {
			
			// Holds the same lock as swap(), so a doc and its ref always land in the same buffer.
			synchronized (_lock) {
				bulkIndexCommunicator.build(doc);
				if (verboseEnabled) log.verbose("adding document-reference: " + ref);
				refs[curr].add(ref);
			}
		}
		
		public synchronized List<DocRef> clearBatch() {
			// clear the pending buffer in current
			int last = swap();
		
			ArrayList<DocRef> retval = new ArrayList<DocRef>(refs[last]);
			refs[last].clear();
			return retval;
			
		}
		
		public void close() {
			bulkIndexCommunicator.close();
		}
		
		private synchronized int swap() {
			synchronized(_lock) {
				// switch to the other pending buffer and start it afresh
				int last = curr;
				// Alternates between the two buffers: 0 becomes 1, and 1 becomes 0.
				curr = (last+1)%2;
				
				// The communicator's build slot must be reset to the same index as the new refs
				// list. Otherwise the docs added next would not line up with their refs.
				bulkIndexCommunicator.prepareBuild(curr);
				refs[curr] = new ArrayList<DocRef>();
				return last;
			}
		}
		
		Object _lock = new Object();
		
		/**
		 * Only the buffer swapped out here is sent and parsed. Adds go to the other buffer while
		 * the bulk call runs, so add() is blocked only for the duration of swap(). The method is
		 * synchronized so that two submits on one batch cannot swap twice and send the buffer that
		 * is still being filled.
		 */
		public synchronized BatchResult submitBatch() throws ESBatchIndexException {
			// allow writes to pending buffer #2, while responses parsed from pending buffer #1 are processed
			int last = swap();
			
			ArrayList<DocRef> bulkRefs = refs[last];
			int successCount = 0;
			int failureCount = 0;
			int docExceptionCount = 0;
			int clientExceptionCount = 0;

			ArrayList<ResultStruct> res = null;
			
			
			try {
				
				int pendingCommit = bulkIndexCommunicator.prepareExecute(last);
				res = new ArrayList<ResultStruct>(pendingCommit);
				
				// If nothing is pending, no request is sent and an all-zero result with an empty
				// list is returned.
				if (pendingCommit == 0) return new BatchResult(successCount, failureCount, docExceptionCount, clientExceptionCount, res);
				
				BulkResponseStruct bulkResponseStruct = null;
				
				try {
					if (debugEnabled) log.debug("Submitting batch commit for " + pendingCommit + " operations");
					bulkIndexCommunicator.execute();
					if (debugEnabled) log.debug("Finished batch commit");
					bulkResponseStruct = (BulkResponseStruct) bulkIndexCommunicator.parseResponse();
				} catch (ClientException e) {
					throw new ESBatchIndexException(new ArrayList<DocRef>(bulkRefs),
							"Batch failed!", (ESClientException) e);
				}
				
				if (bulkResponseStruct.hasFailures())
					log.error("Batch commit has failures : " + bulkResponseStruct.getFailureMessage());

				BulkResponseStruct.ItemResponse[] responses = bulkResponseStruct.getResponses();
				// A count mismatch is only logged. Results are still produced for each response.
				if (responses.length != bulkRefs.size()) {
					log.error("no. of responses for bulk action (" + responses.length
							+ ") != no. of objects submitted in batch(" + bulkRefs.size() + ")");
				}

				for (int i = 0; i < responses.length; i++) {

					BulkResponseStruct.ItemResponse response = responses[i];
				
					ESClientException ex = null;
					boolean success = true;

					if (response.isFailed()) {
						success = false;
						StringBuilder sb = new StringBuilder();

						sb.append("type [").append(response.getType()).append("], id [").append(response.getId())
								.append("], message [").append(response.getFailureMessage()).append("]");
						ex = new ESClientException(sb.toString());
					} 

					// Responses are matched to refs by position, so this assumes the bulk response
					// keeps submission order. If there are more responses than refs, get(i) throws
					// IndexOutOfBoundsException.
					DocRef ref = bulkRefs.get(i);
					if (success) successCount++;
					else if (ex != null) clientExceptionCount++;
					else failureCount++;

					res.add(new ESResultStruct(ref, success, ex));
					
				}

				return new BatchResult(successCount, failureCount, docExceptionCount, clientExceptionCount, res);

			} finally {
				// Empties the submitted buffer on every exit path, including the empty-batch
				// return and the failed-commit exception. The exception copies the refs before
				// this clear runs.
				bulkRefs.clear();
			}
		}

	}

	/**
	 * Once set, index, delete, refresh, status and the batch operations all throw
	 * ShutdownException. search and closeBatch do not check this flag.
	 */
	boolean shutdown = false;
	@Override
	public void shutdown(YFSContext ctx) {
		if (debugEnabled) log.debug("shutting down " + ElasticSearchClient.class.getSimpleName());
		shutdown = true;
		clientInstantiater.closeConnection();
		if (debugEnabled) log.debug("..done");
	}

	@Override
	public Mapper getMapper() {
		return new ESMapper();
	}

	@Override
	public Querier getQuerier() {
		return new ESQuerier();
	}
	
	@Override
	public SearchResultStruct search(YFSContext ctx, String index, String tenant, Doc criteria) throws ClientException {
		if (log.isVerboseEnabled()) log.verbose("Inside search");
		SearchResultStruct result;
		ClientCommunicator searchCommunicator = clientInstantiater.getCommunicator(ClientAction.Search);
		searchCommunicator.build(criteria).execute();
		result = (SearchResultStruct) searchCommunicator.parseResponse();
		return result;
	}

	@Override
	public boolean index(YFSContext ctx, String index, String tenant, Doc doc, DocVersion version) throws ClientException {
		if (shutdown) throw new ShutdownException();
		Object _operationlock = new Object();
		ClientCommunicator indexCommunicator;
		synchronized (_operationlock) {
			indexCommunicator = clientInstantiater.getCommunicator(ClientAction.Index);
			indexCommunicator.build(doc).execute();
		}
		Boolean foundToDeleteOrIsCreated = (Boolean) indexCommunicator.parseResponse();
		
		return foundToDeleteOrIsCreated;
	}

	@Override
	public boolean delete(YFSContext ctx, String index, Doc doc) throws ClientException {
		if (shutdown) throw new ShutdownException();
		
		ClientCommunicator deleteCommunicator = clientInstantiater.getCommunicator(ClientAction.Delete);
		deleteCommunicator.build(doc).execute();
		boolean foundToDelete= (Boolean) deleteCommunicator.parseResponse();
		
		return foundToDelete;
	}

	@Override
	public void refreshIndex(String index) throws ClientException {

		if (shutdown) throw new ShutdownException();

		Object _operationlock = new Object();
		
		ESDoc esdoc = new ESDoc(index);

		synchronized (_operationlock) {
			ClientCommunicator refreshCommunicator = clientInstantiater.getCommunicator(ClientAction.Refresh);
			refreshCommunicator.build(esdoc).execute();
		}
		
	}

	@Override
	public StatusResultDoc indexStatus(String index) throws ClientException {
		if (shutdown) throw new ShutdownException();
		
		Object _operationlock = new Object();
		StatusResultDoc statusResultDoc = null;
		
		ESDoc esdoc = new ESDoc(index);

		synchronized (_operationlock) {
			ClientCommunicator statusCommunicator = clientInstantiater.getCommunicator(ClientAction.Status);
			statusCommunicator.build(esdoc).execute();
			statusResultDoc = (StatusResultDoc) statusCommunicator.parseResponse();
		}

		return statusResultDoc;
		
	}
	
	private static final String SERVIC_UNAVAILABLE = "ERROR -- Elasticsearch Service Unavailable !!! ";

	static {

		// Settings are split by key prefix: keys starting with "yfs." in any case configure this
		// client, and all other keys go to the Elasticsearch settings. For example,
		// "yfs.elasticsearch.client.type" goes to yfsproperties, while "cluster.name" goes to
		// esproperties.
		for (Map.Entry<Object, Object> prop: Manager.getProperties("elasticsearch").entrySet()) {
			String key = (String) prop.getKey();
			String value = (String) prop.getValue();
			(key.toLowerCase().startsWith("yfs.") ? yfsproperties : esproperties).setProperty(key, value);
		}
		
		if (debugEnabled) log.debug("Initializing properties for " + ElasticSearchClient.class.getSimpleName() + " : " + esproperties);
		if (debugEnabled) log.debug("Initializing client setup properties : " + yfsproperties);
		
		
	}

}
