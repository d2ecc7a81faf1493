package com.pelmevel.interop.services.http;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * A service component that makes one HTTP call. The input root gives the URL and HTTPMethod;
 * each of its other attributes is sent as a request header (Content-Type and the like), and the
 * text of its Input child, when there is any, is the request body. The output is an element of
 * the input root's name with the response's Status and an Output child holding the response
 * body as text. A call that cannot be made raises a YFCException carrying its cause.
 */
public class YIFHttpService {

	private static YFCLogCategory cat = YFCLogCategory.instance(YIFHttpService.class);
	/**
	 * One client is shared by every invocation.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();

	/**
	 * Makes the HTTP call the input describes and returns its status and body.
	 */
	public Document invoke(YFSEnvironment env, Document input) {
		YFCElement in = YFCDocument.getDocumentFor(input).getDocumentElement();
		YFCElement body = in.getChildElement("Input");
		// With no Input child, or Input with no text, the request is sent with no body.
		String text = body == null ? "" : body.getDOMElement().getTextContent();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(in.getAttribute("URL"))).method(
				in.getAttribute("HTTPMethod"), text.isEmpty() ? HttpRequest.BodyPublishers.noBody()
						: HttpRequest.BodyPublishers.ofString(text));
		// URL and HTTPMethod are the only root attributes not sent as headers.
		for (Map.Entry<String, String> attr : in.getAttributes().entrySet()) {
			if (!"URL".equals(attr.getKey()) && !"HTTPMethod".equals(attr.getKey())) {
				request.header(attr.getKey(), attr.getValue());
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug(in.getAttribute("HTTPMethod") + " " + in.getAttribute("URL"));
		}
		try {
			HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
			YFCDocument out = YFCDocument.createDocument(in.getTagName());
			// Every status, including 4xx and 5xx, is returned in the output; only I/O failures
			// and interruption raise.
			out.getDocumentElement().setAttribute("Status", response.statusCode());
			out.getDocumentElement().createChild("Output").setNodeValue(response.body());
			return out.getDocument();
		} catch (java.io.IOException e) {
			throw new YFCException(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up still see the interruption.
			Thread.currentThread().interrupt();
			throw new YFCException(e);
		}
	}
}
