package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.util.YFCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * An XML document: parsed, created or wrapped around a W3C document without copying it.
 */
public class YFCDocument extends YFCNode {

	/**
	 * Wraps a W3C document without copying it.
	 */
	public YFCDocument(Document doc) {
		super(doc);
	}

	/**
	 * A fresh factory and builder on every call, since a DocumentBuilder is not thread-safe.
	 */
	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Not namespace-aware, so names keep their prefix (p:Item), and tag lookups here match
			// on the prefixed name.
			f.setNamespaceAware(false);
			// Secure processing and the three disabled features stop parsing from reading external
			// entities, external DTDs or XIncludes; without them a document could pull in outside
			// files or URLs.
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setXIncludeAware(false);
			return f.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A configuration failure surfaces unchecked as YFCException.
			throw new YFCException(e);
		}
	}

	/**
	 * A new empty document.
	 */
	public static YFCDocument createDocument() {
		return new YFCDocument(newBuilder().newDocument());
	}

	/**
	 * A new document whose root element has the given tag.
	 */
	public static YFCDocument createDocument(String rootName) {
		Document d = newBuilder().newDocument();
		// The root exists from the start, so getDocumentElement of the result is not null.
		d.appendChild(d.createElement(rootName));
		return new YFCDocument(d);
	}

	/**
	 * Parses XML read from the reader.
	 */
	public static YFCDocument parse(Reader reader) throws SAXException, IOException {
		return new YFCDocument(newBuilder().parse(new InputSource(reader)));
	}

	/**
	 * Parses XML read from the stream.
	 */
	public static YFCDocument parse(InputStream in) throws SAXException, IOException {
		return new YFCDocument(newBuilder().parse(in));
	}

	/**
	 * Parses XML text.
	 */
	public static YFCDocument parse(String xml) throws SAXException, IOException {
		return parse(new StringReader(xml));
	}

	/**
	 * Parses XML text; a parse failure is thrown as a YFCException.
	 */
	public static YFCDocument getDocumentFor(String xml) {
		try {
			return parse(xml);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Parses an XML file; a failure is thrown as a YFCException.
	 */
	public static YFCDocument getDocumentFor(File file) {
		try {
			return new YFCDocument(newBuilder().parse(file));
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Parses XML from a stream; a failure is thrown as a YFCException.
	 */
	public static YFCDocument getDocumentFor(InputStream in) {
		try {
			return parse(in);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Wraps a W3C document without copying it.
	 */
	public static YFCDocument getDocumentFor(Document doc) {
		return doc == null ? null : new YFCDocument(doc);
	}

	/**
	 * Wraps a W3C document without copying it; the documents here all use the default locale.
	 */
	public static YFCDocument getDocumentFor(Document doc, com.pelmevel.yfc.util.YFCLocale locale) {
		// The locale is ignored; getLocale always answers the default locale.
		return getDocumentFor(doc);
	}

	/**
	 * The wrapped W3C document.
	 */
	public Document getDocument() {
		return (Document) node;
	}

	/**
	 * The root element, or null when the document is empty.
	 */
	public YFCElement getDocumentElement() {
		Element e = getDocument().getDocumentElement();
		return e == null ? null : new YFCElement(e);
	}

	/**
	 * The elements of the document with the given tag name, the root included, in document order.
	 */
	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		// The W3C list is live: elements added or removed later show up in it, and YFCNodeList
		// re-reads its length while iterating.
		return new YFCNodeList<YFCElement>(getDocument().getElementsByTagName(name));
	}

	/**
	 * A new element of this document, not yet placed.
	 */
	public YFCElement createElement(String name) {
		return new YFCElement(getDocument().createElement(name));
	}

	/**
	 * A new text node of this document, not yet placed.
	 */
	public YFCNode createTextNode(String text) {
		return YFCNode.wrap(getDocument().createTextNode(text));
	}

	/**
	 * A copy of an element of any document, owned by this one and not yet placed.
	 */
	public YFCElement importNode(YFCElement e, boolean deep) {
		// Unlike YFCElement.importNode, this does not append the copy; the caller places it.
		return new YFCElement((Element) getDocument().importNode(e.getDOMNode(), deep));
	}

	/**
	 * The locale the document's texts are in: the default locale, as documents carry none of
	 * their own.
	 */
	public com.pelmevel.yfc.util.YFCLocale getLocale() {
		return com.pelmevel.yfc.util.YFCLocale.getDefaultLocale();
	}

	/**
	 * A deep copy of the document.
	 */
	public YFCDocument getCopy() {
		// The copy's nodes belong to the new document, so changes to either document do not reach
		// the other.
		return new YFCDocument((Document) getDocument().cloneNode(true));
	}

	/**
	 * The document serialised as XML text.
	 */
	public String getString() {
		return serialize(node);
	}

	/**
	 * Writes the document as UTF-8 XML text to the stream.
	 */
	public void serialize(java.io.OutputStream out) throws IOException {
		// The writer must be flushed, or characters buffered in it never reach the stream; the
		// stream itself is left open.
		Writer w = new java.io.OutputStreamWriter(out, "UTF-8");
		serialize(w, false);
		w.flush();
	}

	/**
	 * Writes the document as XML text to the writer, indented when asked.
	 */
	public void serialize(Writer w, boolean indent) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			t.transform(new DOMSource(node), new StreamResult(w));
		} catch (javax.xml.transform.TransformerException e) {
			// Transformer failures come out as IOException, with the cause kept.
			throw new IOException(e);
		}
	}

	static String serialize(Node n) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Shared by getString and toString here and in YFCElement and YFCNode: no XML
			// declaration, indented two spaces per level; failures surface unchecked as
			// YFCException.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(n), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
