package com.pelmevel.yfc.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the XML wrappers: holds the W3C node it stands for, without copying it.
 */
public class YFCNode {

	/**
	 * Final: a wrapper never changes the node it stands for, and many wrappers may share one node.
	 */
	protected final Node node;

	protected YFCNode(Node node) {
		this.node = node;
	}

	/**
	 * Wraps a W3C node in the matching wrapper.
	 */
	public static YFCNode wrap(Node n) {
		if (n == null) {
			return null;
		}
		// Element and Document get their own wrappers; text, comments and every other kind of node
		// get a plain YFCNode.
		if (n instanceof Element) {
			return new YFCElement((Element) n);
		}
		if (n instanceof Document) {
			return new YFCDocument((Document) n);
		}
		return new YFCNode(n);
	}

	/**
	 * The wrapped W3C node.
	 */
	public Node getDOMNode() {
		return node;
	}

	/**
	 * The node's name (the tag of an element).
	 */
	public String getNodeName() {
		return node.getNodeName();
	}

	/**
	 * The node's W3C type.
	 */
	public short getNodeType() {
		return node.getNodeType();
	}

	/**
	 * The node's value (text of a text node).
	 */
	public String getNodeValue() {
		return node.getNodeValue();
	}

	/**
	 * Sets the node's value; on an element this sets its text.
	 */
	public void setNodeValue(String value) {
		// On an element the W3C setNodeValue does nothing, so setTextContent is used, replacing
		// all children with one text node (none for null or "").
		if (node instanceof Element) {
			node.setTextContent(value);
		} else {
			node.setNodeValue(value);
		}
	}

	/**
	 * The document the node belongs to.
	 */
	public YFCDocument getOwnerDocument() {
		// A Document's own getOwnerDocument is null, so a document answers itself.
		Document d = node instanceof Document ? (Document) node : node.getOwnerDocument();
		return d == null ? null : new YFCDocument(d);
	}

	/**
	 * The parent node.
	 */
	public YFCNode getParentNode() {
		return wrap(node.getParentNode());
	}

	/**
	 * The first child node.
	 */
	public YFCNode getFirstChild() {
		return wrap(node.getFirstChild());
	}

	/**
	 * The next sibling node.
	 */
	public YFCNode getNextSibling() {
		return wrap(node.getNextSibling());
	}

	/**
	 * Tells whether the node has children.
	 */
	public boolean hasChildNodes() {
		return node.hasChildNodes();
	}

	/**
	 * The child nodes.
	 */
	public YFCNodeList<YFCNode> getChildNodes() {
		return new YFCNodeList<YFCNode>(node.getChildNodes());
	}

	/**
	 * Appends a node (imported into this document when it comes from another) and returns it.
	 */
	public YFCNode appendChild(YFCNode child) {
		Node c = child.node;
		Document d = node instanceof Document ? (Document) node : node.getOwnerDocument();
		// A node of another document is deep-copied into this one first; for a whole document, its
		// root element is copied. The returned wrapper is of the node actually appended, which is
		// the copy when one was made.
		if (c.getOwnerDocument() != d) {
			c = d.importNode(c instanceof Document ? ((Document) c).getDocumentElement() : c, true);
		}
		return wrap(node.appendChild(c));
	}

	/**
	 * Removes a child node.
	 */
	public void removeChild(YFCNode child) {
		node.removeChild(child.node);
	}

	/**
	 * Copies the node.
	 */
	public YFCNode cloneNode(boolean deep) {
		return wrap(node.cloneNode(deep));
	}

	public boolean equals(Object o) {
		// Equal only when both wrap the very same W3C node, with hashCode to match; equal content
		// is not enough.
		return o instanceof YFCNode && ((YFCNode) o).node == node;
	}

	public int hashCode() {
		return System.identityHashCode(node);
	}

	public String toString() {
		return YFCDocument.serialize(node);
	}
}
