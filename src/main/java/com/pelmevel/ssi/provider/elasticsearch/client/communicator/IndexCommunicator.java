/*
 * Writes or removes one Elasticsearch document through the native transport Client. A caller
 * builds the request from an ESDoc with build, runs it with execute, then reads a Boolean from
 * parseResponse. The three calls share the esdoc, builder and response fields, so they must come
 * in that order on the same instance. The delete path is taken when the document is flagged for
 * delete or the communicator was created with the Delete action, and each method checks that same
 * test again to pick its branch.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.elasticsearch.ESDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.client.Client;

public class IndexCommunicator implements ClientCommunicator {
	private static final YFCLogCategory log = YFCLogCategory.instance(IndexCommunicator.class);
	
	/**
	 * Read once when the class loads, so a later change to the logger's level does not turn these
	 * debug lines on or off.
	 */
	private static boolean debugEnabled = log.isDebugEnabled();
	
	ESDoc esdoc;
	IndexRequestBuilder irb;
	DeleteRequestBuilder drb;
	IndexResponse ir;
	DeleteResponse dr;
	Client client;
	ClientAction action;
	
	public IndexCommunicator(ClientAction action, Client client)  {
		if (debugEnabled) 
			log.debug(IndexCommunicator.class.getSimpleName() + " is called.");
		this.client = client;
		this.action = action;
	}
	
	@Override
	public ClientCommunicator build(Doc doc) {
		esdoc = (ESDoc) doc;

		// Only one of drb and irb is set here; execute and parseResponse repeat the same condition
		// so they use the builder and response that match it.
		if(esdoc.isForDelete() || (ClientAction.Delete.equals(action))) 
			drb = client.prepareDelete(esdoc.getIndex(), esdoc.getType(), esdoc.getId());
		else 
			irb = client.prepareIndex(esdoc.getIndex(),
										esdoc.getType(), 
										esdoc.getId())
										.setSource(esdoc.getSource());

		return this;
	}

	@Override
	public void execute() throws ClientException {
		try {
			if (esdoc.isForDelete() || ClientAction.Delete.equals(action)) {
				if (debugEnabled) log.debug("Deleting document : " + esdoc.getId());
				if (debugEnabled) log.debug("Deleting " + esdoc.getIndex() + "/" + esdoc.getType() + "/" + esdoc.getId());
				dr = drb.execute().actionGet();
				
				// A delete of a missing document is not an error: it only logs a warning, and
				// parseResponse will then return false.
				if (! dr.isFound())
					log.warn("Document with Id " + esdoc.getId() + " is already deleted.");
			} else {
				if (debugEnabled) log.debug("Adding document : " + esdoc.getId());
				ir = irb.execute().actionGet();
				// isCreated is false when an existing id was overwritten, so this logs the new
				// version after an update.
				if (!ir.isCreated() && debugEnabled) 
					log.debug("document updated. id|version = " + ir.getId()+"|"+ir.getVersion());
			}
		} catch (ElasticsearchException e) {
			ESClientException.throwException(e, "Index Update Failed! : " + e.status().name());
		}
	}

	@Override
	public Object parseResponse() throws ClientException {
		// Returns whether the deleted document existed, or whether the index call created a new
		// document rather than replacing one; both read the response that execute stored, so
		// execute must have run first.
		return (esdoc.isForDelete() || ClientAction.Delete.equals(action))? new Boolean(dr.isFound()) : new Boolean(ir.isCreated());
	}
}
