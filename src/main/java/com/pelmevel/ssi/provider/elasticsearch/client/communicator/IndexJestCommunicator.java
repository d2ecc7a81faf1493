/*
 * Writes or removes one Elasticsearch document over the HTTP Jest client, using Jest Index and
 * Delete actions. build turns an ESDoc into one prepared action, execute sends it and keeps the
 * DocumentResult, and parseResponse reports success from that result. The calls share these
 * fields, so they must run in that order on one instance. The delete path is chosen when the
 * document is flagged for delete or the action is Delete.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.communicator;

import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.elasticsearch.ESDoc;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientException;
import com.pelmevel.yfc.log.YFCLogCategory;

import io.searchbox.client.JestClient;
import io.searchbox.core.Delete;
import io.searchbox.core.DocumentResult;
import io.searchbox.core.Index;

import java.io.IOException;

public class IndexJestCommunicator implements ClientCommunicator {
	private static final YFCLogCategory log = YFCLogCategory.instance(IndexJestCommunicator.class);
	
	private static boolean debugEnabled = log.isDebugEnabled();
	
	ESDoc esdoc;
	JestClient client;
	ClientAction action;
	Index index;
	Delete delete;
	DocumentResult result;

	public IndexJestCommunicator(ClientAction action, JestClient client)  {
		if (debugEnabled) 
			log.debug(IndexJestCommunicator.class.getSimpleName() + " is called.");
		this.client = client;
		this.action = action;
	}
	
	@Override
	public ClientCommunicator build(Doc doc) throws ESClientConfigurationException {
		esdoc = (ESDoc) doc;
		
		// Only one of delete and index is built; execute checks the same condition again so it
		// sends the one that exists.
		if(esdoc.isForDelete() || (ClientAction.Delete.equals(action))) {
			delete = (Delete) new Delete.Builder(esdoc.getId())
							.index(esdoc.getIndex())
							.type(esdoc.getType())
							.build();
		} else {
			index =  (Index) new Index.Builder(esdoc.getSource())
								  .index(esdoc.getIndex())
								  .type(esdoc.getType())
								  .id(esdoc.getId())
								  .build();
		}

		return this;
	}

	@Override
	public void execute() throws ClientException {
		try {
			if (esdoc.isForDelete() || ClientAction.Delete.equals(action)) {
				if (debugEnabled) log.debug("Deleting document : " + esdoc.getId());
				if (debugEnabled) log.debug("Deleting " + esdoc.getIndex() + "/" + esdoc.getType() + "/" + esdoc.getId());
				result = (DocumentResult) client.execute(delete);
				
				// A failed delete only logs the server's error message as a warning rather than
				// throwing, so a document that is already gone does not stop the caller.
				if (! result.isSucceeded())
					log.warn("Document with Id " + esdoc.getId() + " may be deleted already. " + result.getErrorMessage());
			} else {
				if (debugEnabled) log.debug("Adding document : " + esdoc.getId());
				result = (DocumentResult) client.execute(index);
				if (result.isSucceeded() && debugEnabled) 
					log.debug("Document updated. id|pathToResult = " + result.getId()+"|"+result.getPathToResult());
			}
		} catch (IOException e) {
			// Only IOException from the HTTP call is caught here; a reply that did not succeed is
			// handled by the isSucceeded checks above instead.
			ESClientException.throwException(e, "Index Update Failed!");
		}
	}

	@Override
	public Object parseResponse() throws ClientException {
		// True for any succeeded call, whether the index call created or replaced the document;
		// for a delete it reflects only whether the request succeeded.
		return new Boolean(result.isSucceeded());
	}
}
