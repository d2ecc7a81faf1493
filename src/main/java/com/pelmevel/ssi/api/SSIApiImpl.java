package com.pelmevel.ssi.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.business.manage.IndexApiManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * API entry points that unwrap the W3C input into a YFCDocument, delegate to IndexApiManager and
 * time each call under the API's own name.
 */
public class SSIApiImpl {

	private static final YFCLogCategory logger = YFCLogCategory.instance(SSIApiImpl.class);
	
	/**
	 * Returns null when env is not a YFSContext, so the manager then receives a null context.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		return env instanceof YFSContext ? (YFSContext)env : null;
	}

	/**
	 * This API returns the status of the given index, including the document count and size in bytes
	 * when the output template asks for them.
	 * 
	 * @param env is the Environment object representing user context and transactional information.
	 * @param inDoc is input XML document of getIndexStatus API. The input format is as follows:
	 *              <pre>
	 *              &lt;Index IndexName=""/>
	 *              </pre> 
	 * @return document as specified in the output template. NumberOfDocs and SizeInBytes are
	 *         filled in only when the template has these attributes.
	 */
	public Document getIndexStatus(YFSEnvironment env, Document inDoc) {
		logger.beginTimer("getIndexStatus");
		if (logger.isVerboseEnabled()) {
			logger.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}

		// The timer started above is ended in finally, so it is closed whether the call returns or
		// throws.
		try {
			YFCDocument doc = YFCDocument.getDocumentFor(inDoc);
			// A document that cannot be wrapped is rejected with a bare YFCException before the
			// manager is called.
			if (doc == null) {
				throw new YFCException();
			}
			
			YFCDocument outDoc = (new IndexApiManager()).getIndexStatus(getContext(env), doc);
			
			// A null result from the manager is passed through as a null Document rather than an
			// empty one.
			if(outDoc == null) return null;
			return outDoc.getDocument();

		} finally {
			logger.endTimer("getIndexStatus");
		}
	}
	
	/**
	 * API to mark an index as in sync or not in sync, for one enterprise or for all enterprises,
	 * optionally refreshing the index afterwards.
	 * 
	 * @param env is the Environment object representing user context and transactional information.
	 * @param inDoc is input XML document of markIndexAvailability API. The input format is as follows:
	 *              <pre>
	 *              &lt;Index IndexName=""
	 *                        [RefreshIndex=""]
	 *                        [MarkInSyncForEnterprise=""]
	 *                        [MarkInSyncForAllEnterprises=""]
	 *                        [MarkNotInSyncForEnterprise=""]
	 *                        [MarkNotInSyncForAllEnterprises=""] /> 
	 *              </pre>
	 *              IndexName is required. The same enterprise cannot be marked both in sync and not in sync,
	 *              and MarkInSyncForAllEnterprises and MarkNotInSyncForAllEnterprises cannot both be Y.
	 *              When other attributes besides IndexName remain, the index status record is updated.
	 * 
	 * @return the updated index status with root element Index, or null when no status record was updated.
	 */
	public Document markIndexAvailability(YFSEnvironment env, Document inDoc) {
		logger.beginTimer("markIndexAvailability");
		if (logger.isVerboseEnabled()) {
			logger.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}

		try {
			YFCDocument doc = YFCDocument.getDocumentFor(inDoc);
			if (doc == null) {
				throw new YFCException();
			}
			
			YFCDocument outDoc = (new IndexApiManager()).markIndexAvailability(getContext(env), doc);
			
			if(outDoc == null) return null;
			return outDoc.getDocument();

		} finally {
			logger.endTimer("markIndexAvailability");
		}
	}
}
