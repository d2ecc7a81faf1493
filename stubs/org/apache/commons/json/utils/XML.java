/*
 * Stand-in for org.apache.commons.json.utils.XML, which no registry serves. Written from its
 * caller com.pelmevel.ssi.utils.JSONUtils, with only XML.toJson(InputStream, boolean); the JSON
 * is built and printed with Gson.
 */
package org.apache.commons.json.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Converts an XML document to JSON text.
 * <p>
 * The result is one object whose only member is named after the root element, so
 * {@code <Order OrderNo="1"/>} gives {@code {"Order":{"OrderNo":"1"}}}. Inside an element:
 * <ul>
 * <li>each attribute becomes a string member of the same name (namespace declarations are left
 * out);</li>
 * <li>each child element becomes a member named after it; children repeating the same name
 * become one array, in document order, so
 * {@code <OrderLines><OrderLine A="1"/><OrderLine A="2"/></OrderLines>} gives
 * {@code {"OrderLines":{"OrderLine":[{"A":"1"},{"A":"2"}]}}};</li>
 * <li>an element with neither attributes nor child elements becomes its text as a string, or an
 * empty object when it has no text; text next to attributes or child elements goes into a
 * member named {@code #text}.</li>
 * </ul>
 * Text is trimmed, and whitespace-only text between elements is ignored.
 */
public class XML {

	private static final String TEXT_MEMBER = "#text";

	private XML() {
	}

	/**
	 * Reads an XML document and returns it as JSON text.
	 * 
	 * @param xmlStream the XML document; it is read to the end but not closed
	 * @param verbose true for indented, line-broken JSON; false for compact JSON
	 * @return the JSON text
	 * @throws SAXException if the stream is not well-formed XML
	 * @throws IOException if the stream cannot be read
	 */
	public static String toJson(InputStream xmlStream, boolean verbose) throws SAXException, IOException {
		Element root = parse(xmlStream).getDocumentElement();
		JsonObject json = new JsonObject();
		json.add(root.getNodeName(), elementValue(root));
		GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
		if (verbose)
			builder.setPrettyPrinting();
		Gson gson = builder.create();
		return gson.toJson(json);
	}

	private static Document parse(InputStream xmlStream) throws SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setCoalescing(true);
		factory.setExpandEntityReferences(true);
		try {
			// A DOCTYPE is accepted, but no external DTD is fetched.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException unsupported) {
			// a parser without this feature loads DTDs as it always does
		}
		DocumentBuilder documentBuilder;
		try {
			documentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		documentBuilder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return documentBuilder.parse(xmlStream);
	}

	private static JsonElement elementValue(Element element) {
		JsonObject object = new JsonObject();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			String name = attribute.getName();
			if (name.equals("xmlns") || name.startsWith("xmlns:"))
				continue;
			object.addProperty(name, attribute.getValue());
		}
		StringBuilder text = new StringBuilder();
		boolean hasChildElements = false;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				hasChildElements = true;
				addMember(object, child.getNodeName(), elementValue((Element) child));
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				text.append(child.getNodeValue());
				break;
			default:
				// comments and processing instructions carry no data
			}
		}
		String trimmed = text.toString().trim();
		if (object.size() == 0 && !hasChildElements)
			return trimmed.isEmpty() ? object : new JsonPrimitive(trimmed);
		if (!trimmed.isEmpty())
			addMember(object, TEXT_MEMBER, new JsonPrimitive(trimmed));
		return object;
	}

	/**
	 * Adds a member, turning it into an array when the name is already taken.
	 */
	private static void addMember(JsonObject object, String name, JsonElement value) {
		JsonElement existing = object.get(name);
		if (existing == null) {
			object.add(name, value);
		} else if (existing.isJsonArray()) {
			existing.getAsJsonArray().add(value);
		} else {
			JsonArray array = new JsonArray();
			array.add(existing);
			array.add(value);
			object.add(name, array);
		}
	}
}
