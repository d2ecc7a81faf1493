/*
 * Runs an index search for one API call: the input XML becomes an SSIInputContext, which also
 * builds the output context from the searchIndex template; DocumentSearcher runs the query; and
 * the output context, loaded with the result, writes the response into a new document whose root
 * element has the same name as the input root.
 */
package com.pelmevel.ssi.business.search;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.business.search.context.SSIInputContext;
import com.pelmevel.ssi.core.searcher.DocumentSearcher;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.search.InputContext;
import com.pelmevel.ssi.provider.search.OutputContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public class SSIIndexService {

	private static YFCLogCategory logger = YFCLogCategory.instance(SSIIndexService.class);
	
	/**
	 * Returns the environment as a YFSContext when it is one, otherwise null, and that value is
	 * handed on to the input context and the searcher.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		return env instanceof YFSContext ? (YFSContext)env : null;
	}

	public Document searchIndex(YFSEnvironment env, Document indexDoc) throws YFSException, RemoteException {

		YFSContext ctx = getContext(env);
		YFCDocument inDoc = YFCDocument.getDocumentFor(indexDoc);
		YFCDocument outDoc = YFCDocument.createDocument(inDoc.getDocumentElement().getNodeName());
                
                if (logger.isDebugEnabled()) {
                    logger.debug("searchIndex input : " + inDoc);
                }

                // Giving the API name makes the context load the output template too, so all input
                // validation errors are thrown here, before any search runs.
                InputContext ic = new SSIInputContext(ctx, "searchIndex", inDoc);

                SearchResultStruct searchResult = DocumentSearcher.search(ctx, ic);

                OutputContext oc = ic.getOutputContext().loadSearchResult(searchResult);

                oc.getOutput(outDoc);

                if (logger.isDebugEnabled()) {
                    logger.debug("searchIndex output : " + outDoc);
                }
                return outDoc.getDocument();
    }

}
