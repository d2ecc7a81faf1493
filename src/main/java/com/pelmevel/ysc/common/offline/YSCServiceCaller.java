/*
 * Sends an API or service call either straight to the local API client or, when the name has been
 * registered as delayed, into an asynchronous request row for later execution. callService makes
 * that choice by checking asyncServiceMap. A delayed call is stored with the transaction request
 * number, a Y/N flow flag, the serialized input and its predecessor name. createAsyncRequest walks
 * a batch document, registers each child as delayed with a predecessor chain, and then hands it to
 * callService so it is stored rather than run. getInstance keeps one instance in the transaction
 * cache, so registrations and the request number are shared by every caller in that transaction.
 */
package com.pelmevel.ysc.common.offline;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbi.YFS_Asyncronous_Request;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.YSCTransactionCache;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-transaction helper that either invokes an API or service directly, or,
 * when the service was registered as delayed, stores it as an asynchronous
 * request together with its predecessor service.
 */
public class YSCServiceCaller {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCServiceCaller.class);

	private String requestNo;

	private YSCServiceCaller() {
	}

	/**
	 * Returns the instance held in the transaction cache, creating one if absent; the registration
	 * is repeated even when the instance was found, which simply stores the same object again.
	 */
	public synchronized static YSCServiceCaller getInstance(YFSContext oEnv) {
		YSCTransactionCache cache = YSCFactory.getCache(oEnv);
		YSCServiceCaller lm = (YSCServiceCaller) cache
				.getTransactionSingleton(YSCServiceCaller.class);
		if (lm == null)
			lm = new YSCServiceCaller();
		cache.registerTransactionSingleton(lm.getClass(), lm);
		return lm;
	}

	/**
	 * Service name to predecessor name; the presence of a key alone marks the service as delayed,
	 * and an empty string means it has no predecessor.
	 */
	private Map asyncServiceMap = new HashMap();

	public void registerDelayedServiceCall(String serviceName,
			String predecessorServiceName) {
		// A void predecessor is stored as an empty string; registering the same name again
		// replaces its predecessor.
		asyncServiceMap.put(serviceName,
				YFCObject.isVoid(predecessorServiceName) ? ""
						: predecessorServiceName);
	}

	public void callApi(YFSContext oEnv, String apiName, YFCDocument inDoc) {
		callService(oEnv, apiName, false, inDoc);
	}

	public void callService(YFSContext oEnv, String serviceName,
			boolean isFlow, YFCDocument inDoc) {
		try {
			// This loop only logs the registered names and changes nothing.
			Iterator itr = asyncServiceMap.keySet().iterator();
			while (itr.hasNext()) {
				String sServiceName = (String) itr.next();
				if (cat.isDebugEnabled())
					cat.debug("Async map has service name: " + sServiceName);
			}
			if (cat.isDebugEnabled())
				cat.debug("Is this service :" + serviceName
						+ " present in map : "
						+ asyncServiceMap.containsKey(serviceName));
			if (asyncServiceMap.containsKey(serviceName)) {
				YFS_Asyncronous_Request async_req = YFS_Asyncronous_Request
						.newInstance(oEnv);
				async_req.setService_Name(serviceName);
				// Every delayed request from this instance gets the same number, because
				// getRequestNumber keeps the first value it draws.
				async_req.setTransaction_Request_No(getRequestNumber(oEnv));
				async_req.setIs_Flow(isFlow ? "Y" : "N");
				async_req.setMessage(inDoc.toString());
				async_req.setPredessor_Service_Name((String) asyncServiceMap
						.get(serviceName));
				async_req.insert();
			} else {
				if (isFlow) {
					YIFClientFactory.getInstance().getLocalApi()
							.executeFlow(oEnv, serviceName, inDoc.getDocument());
				} else {
					YIFClientFactory.getInstance().getLocalApi()
							.invoke(oEnv, serviceName, inDoc.getDocument());
				}
			}
		} catch (YFSException e) {
			// Keeps the original code and description, then tries to copy further name/value pairs
			// from the exception message, read as XML shaped root > Error > Attribute elements
			// with Name and Value attributes.
			YFCException yfcEx = new YFCException(e, e.getErrorCode(),
					e.getErrorDescription());
			try {
				YFCDocument oMessageDoc = YFCDocument.getDocumentFor(e
						.getMessage());
				if (!YFCObject.isVoid(oMessageDoc)) {
					YFCElement oElemt = oMessageDoc.getDocumentElement();
					if (!YFCObject.isVoid(oElemt)) {
						YFCElement oChildElement = oElemt.getChildElement(
								"Error");
						if (!YFCObject.isVoid(oChildElement)) {
							YFCNodeList oAttrList = oChildElement
									.getElementsByTagName("Attribute");
							if (!YFCObject.isVoid(oAttrList)
									&& oAttrList.getLength() > 0) {
								for (int i = 0; i < oAttrList.getLength(); i++) {
									YFCElement eAttr = (YFCElement) oAttrList
											.item(i);
									String attrName = eAttr
											.getAttribute("Name");
									// The three listed names are skipped; the code and description
									// already came through the constructor.
									if (!YFCObject.isVoid(attrName)
											&& !attrName
													.equals("ErrorCode")
											&& !attrName
													.equals("ErrorDescription")
											&& !attrName
													.equals("ErrorRelatedMoreInfo"))
										yfcEx.setAttribute(attrName,
												eAttr.getAttribute(
												"Value"));
								}
							}
						}
					}
				}
			} catch (Exception e1) {
			}
			// A message that does not parse, or any other failure while copying, is swallowed, so
			// the wrapped exception is still thrown with whatever attributes were copied before
			// that point.
			throw yfcEx;
		} catch (Exception e) {

			// Any other exception is wrapped in a YFCException, so callers see a single exception
			// type.
			throw new YFCException(e);
		}
	}

	/**
	 * Draws from SEQ_TRAN_REQ_NO only while requestNo is void; afterwards the stored value is
	 * returned, so the sequence is read at most once per instance.
	 */
	public String getRequestNumber(YFSContext oEnv) {
		if (YFCObject.isVoid(requestNo)) {
			requestNo = Long
					.toString(oEnv.getNextDBSeqNo("SEQ_TRAN_REQ_NO"));

		}
		return requestNo;
	}

	/**
	 * Expects a root whose children each carry Name, an optional PredecessorName, IsService and an
	 * Input child whose first child element is the payload; children are handled in document
	 * order.
	 */
	public void createAsyncRequest(
			YFSContext oEnv,
			YFCDocument inDoc) {
		YFCElement inElement = inDoc.getDocumentElement();
		if (cat.isDebugEnabled())
			cat.debug("input to createAsyncRequest API: " + inElement);

		String sPredecessorApiName = "";
		Iterator apiIter = inElement.getChildren();
		while (apiIter.hasNext()) {
			YFCElement apiElement = (YFCElement) apiIter.next();
			if (cat.isDebugEnabled())
				cat.debug("apiElement is: " + apiElement);
			String sApiName = apiElement.getAttribute("Name");
			// An explicit PredecessorName overrides the chained value left by the previous pass.
			// Example: children A and B with no predecessor and C naming X are stored with
			// predecessors "", A and X.
			if (!YFCObject.isVoid(apiElement.getAttribute("PredecessorName")))
				sPredecessorApiName = apiElement.getAttribute(
						"PredecessorName");
			if (YFCObject.isVoid(sApiName)) {
				YFCException ex = new YFCException("YCP0353");
				ex.setAttribute("Name", "Name");
				throw ex;
			}
			boolean bIsService = apiElement.getBooleanAttribute("IsService");
			// InDoc for API
			YFCElement inputElement = apiElement.getChildElement("Input");
			if (YFCObject.isVoid(inputElement)) {
				YFCException ex = new YFCException("YCP0042");
				throw ex;
			}
			// Registering before callService makes callService take the delayed branch, so the
			// child is inserted rather than invoked.
			registerDelayedServiceCall(sApiName, sPredecessorApiName);
			if (cat.isDebugEnabled()) {
				cat.debug("inputElement is: " + inputElement);
				cat.debug("inputElement.getFirstChild is: "
						+ inputElement.getFirstChildElement());
			}
			// The payload element is serialized and parsed again so it becomes the root of its own
			// stored message.
			String sTaskElement = inputElement.getFirstChildElement()
					.toString();
			if (cat.isDebugEnabled()) {
				cat.debug("sTaskElement is: " + sTaskElement);
			}
			YFCDocument apiDoc = YFCDocument
					.getDocumentFor(sTaskElement);
			if (cat.isDebugEnabled())
				cat.debug("inserting async request with: "
						+ apiDoc.getDocumentElement());
			// IsService is passed as the flow flag, so it sets Is_Flow to Y or N on the stored
			// row. When a later child fails, the earlier children have already been passed to
			// callService.
			callService(oEnv, sApiName, bIsService, apiDoc);

			// The next child takes this one as its predecessor unless it names its own.
			sPredecessorApiName = sApiName;
		}
	}
}
