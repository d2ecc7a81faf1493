/*
 * Turns a REST call into an XML flow input and runs it through a named service with `executeFlow`.
 * The root `InventoryVisibilityAPI` element carries the content type, the full URL, the HTTP
 * method and any extra arguments as attributes. The JSON body goes as text in an `Input` child.
 * The shorter `callRestApi` overloads pass null for the body and the extra arguments.
 */
package com.pelmevel.yfs.util;

import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Map;

import org.w3c.dom.Document;

public class IVRestApiCallUtil {

	private static final String ELEM_INPUT = "Input";

	private static final YFCLogCategory cat = YFCLogCategory
			.instance(IVRestApiCallUtil.class);

	private String baseUrl = "";
	private String tenantId = "";

	public IVRestApiCallUtil(String baseUrl, String tenantId) {
		this.baseUrl = baseUrl;
		this.tenantId = tenantId;
	}

	public Document callRestApi(YFSEnvironment oEnv, String serviceName,
			String httpMethod, String url) {
		return callRestApi(oEnv, serviceName, httpMethod, url, (String) null);
	}

	public Document callRestApi(YFSEnvironment oEnv, String serviceName,
			String httpMethod, String relativeUrl, String sJson) {
		return callRestApi(oEnv, serviceName, httpMethod, relativeUrl, sJson,
				null);
	}

	public Document callRestApi(YFSEnvironment oEnv, String serviceName,
			String httpMethod, String relativeUrl, String sJson,
			Map<String, String> extraArgs) {

		cat.beginTimer("callRestApi");
		YFCDocument flowinput = YFCDocument.createDocument("InventoryVisibilityAPI");
		YFCElement flowElement = flowinput.getDocumentElement();

		flowElement.setAttribute("Content-Type", "application/json");

		// With baseUrl "base", tenantId "t1" and relativeUrl "/items", the URL attribute becomes
		// "base/t1/items".
		flowElement.setAttribute("URL",
				constructURL(relativeUrl));

		flowElement.setAttribute("HTTPMethod", httpMethod);

		if (extraArgs != null) {
			for (String extraArgKey : extraArgs.keySet()) {
				String extraArgVal = extraArgs.get(extraArgKey);

				// Entries with an empty key or a null value are skipped. These are set after URL,
				// HTTPMethod and Content-Type, so a matching key overwrites them.
				if (!YFCCommon.isVoid(extraArgKey) && extraArgVal != null) {
					flowElement.setAttribute(extraArgKey, extraArgVal);
				}
			}
		}

		// `Input` is always added, and stays empty when no JSON is given.
		YFCElement input = flowinput.getDocumentElement().createChild(
				ELEM_INPUT);

		if (!YFCCommon.isVoid(sJson)) {
			YFCNode node = flowinput.createTextNode(sJson);
			input.appendChild(node);
		}

		Document out = null;
		try {
			out = YIFClientFactory.getInstance().getApi()
					.executeFlow(oEnv, serviceName, flowinput.getDocument());
		} catch (YFSException | RemoteException
				| YIFClientCreationException e) {
			// The three checked failures are wrapped in the unchecked YFCException, so callers do
			// not declare them.
			throw new YFCException(e);
		}
		cat.endTimer("callRestApi");
		return out;
	}

	/**
	 * Only a slash goes between baseUrl and tenantId, so relativeURL must begin with its own
	 * separator.
	 */
	private String constructURL(String relativeURL) {
		return baseUrl
				+ "/" + tenantId + relativeURL;
	}
}
