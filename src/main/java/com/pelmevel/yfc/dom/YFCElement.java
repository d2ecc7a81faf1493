package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCDate;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: attributes read and written as strings, numbers and flags, and children.
 */
public class YFCElement extends YFCNode {

	/**
	 * Wraps a W3C element without copying it.
	 */
	public YFCElement(Element element) {
		super(element);
	}

	/**
	 * The wrapped W3C element.
	 */
	public Element getDOMElement() {
		return (Element) node;
	}

	/**
	 * The element's tag.
	 */
	public String getTagName() {
		return getDOMElement().getTagName();
	}

	/**
	 * The value of an attribute, or null when it is absent.
	 */
	public String getAttribute(String name) {
		// getAttributeNode tells an absent attribute (null) from an empty one (""); the W3C
		// getAttribute returns "" for both.
		Attr a = getDOMElement().getAttributeNode(name);
		return a == null ? null : a.getValue();
	}

	/**
	 * The value of an attribute, or the default when it is absent.
	 */
	public String getAttribute(String name, String defaultValue) {
		String v = getAttribute(name);
		return v == null ? defaultValue : v;
	}

	/**
	 * Tells whether the attribute is present.
	 */
	public boolean hasAttribute(String name) {
		return getDOMElement().hasAttribute(name);
	}

	/**
	 * Tells whether the element has any attribute.
	 */
	public boolean hasAttributes() {
		return getDOMElement().hasAttributes();
	}

	/**
	 * Sets an attribute; a null value removes it.
	 */
	public void setAttribute(String name, String value) {
		// Null removes the attribute rather than storing the text "null"; removing an absent
		// attribute changes nothing.
		if (value == null) {
			getDOMElement().removeAttribute(name);
		} else {
			getDOMElement().setAttribute(name, value);
		}
	}

	/**
	 * Sets a whole-number attribute.
	 */
	public void setAttribute(String name, int value) {
		setAttribute(name, String.valueOf(value));
	}

	/**
	 * Sets a whole-number attribute.
	 */
	public void setAttribute(String name, long value) {
		setAttribute(name, String.valueOf(value));
	}

	/**
	 * Sets a decimal attribute.
	 */
	public void setAttribute(String name, double value) {
		// String.valueOf writes 1 as "1.0" and 10000000 as "1.0E7"; getIntAttribute reads both
		// back, getLongAttribute rejects them.
		setAttribute(name, String.valueOf(value));
	}

	/**
	 * Sets a flag attribute as Y or N.
	 */
	public void setAttribute(String name, boolean value) {
		setAttribute(name, value ? "Y" : "N");
	}

	/**
	 * Sets an attribute from any value's string form; null removes it.
	 */
	public void setAttribute(String name, Object value) {
		// Overloads with a closer type (YDate, int, boolean and the like) are chosen at compile
		// time, so only other objects reach this one.
		setAttribute(name, value == null ? null : value.toString());
	}

	/**
	 * Removes an attribute; returns the value it had, or null.
	 */
	public String removeAttribute(String name) {
		String old = getAttribute(name);
		getDOMElement().removeAttribute(name);
		return old;
	}

	/**
	 * The attributes, name to value, in document order.
	 */
	public Map<String, String> getAttributes() {
		// A snapshot: later changes to the element do not alter the returned map, and changing the
		// map does not touch the element.
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = getDOMElement().getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			map.put(a.getNodeName(), a.getNodeValue());
		}
		return map;
	}

	/**
	 * Sets every entry of the map as an attribute.
	 */
	public void setAttributes(Map<String, ?> attrs) {
		// A null value removes the attribute; attributes not in the map are left as they are.
		for (Map.Entry<String, ?> e : attrs.entrySet()) {
			setAttribute(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		}
	}

	/**
	 * Copies every attribute of the other element onto this one.
	 */
	public void setAttributes(YFCElement other) {
		setAttributes(other.getAttributes());
	}

	/**
	 * The attribute names.
	 */
	public List<String> getAttributeNames() {
		return new ArrayList<String>(getAttributes().keySet());
	}

	/**
	 * An attribute as a flag: Y, y, true or 1 is true; absent is false.
	 */
	public boolean getBooleanAttribute(String name) {
		return getBooleanAttribute(name, false);
	}

	/**
	 * An attribute as a flag, or the default when it is absent or empty.
	 */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		String v = getAttribute(name);
		if (v == null || v.trim().length() == 0) {
			return defaultValue;
		}
		v = v.trim();
		// Only Y and true (any case) or exactly 1 are true; N, no, false, 0 or any other text is
		// false. " y " trims to y and is true.
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	/**
	 * An attribute as an int; 0 when absent or empty.
	 */
	public int getIntAttribute(String name) {
		return getIntAttribute(name, 0);
	}

	/**
	 * An attribute as an int, or the default when it is absent or empty.
	 */
	public int getIntAttribute(String name, int defaultValue) {
		String v = getAttribute(name);
		if (v == null || v.trim().length() == 0) {
			return defaultValue;
		}
		// Parsed as a double and cast: "12.9" gives 12, "-3.9" gives -3, "1.0E7" gives 10000000,
		// and values past the int range clamp to Integer.MAX_VALUE or MIN_VALUE. Non-numeric text
		// throws NumberFormatException.
		return (int) Double.parseDouble(v.trim());
	}

	/**
	 * An attribute as a long; 0 when absent or empty.
	 */
	public long getLongAttribute(String name) {
		return getLongAttribute(name, 0L);
	}

	/**
	 * An attribute as a long, or the default when it is absent or empty.
	 */
	public long getLongAttribute(String name, long defaultValue) {
		String v = getAttribute(name);
		// Long.parseLong takes only an optional sign and digits: "12.0" or "1.0E7" throw
		// NumberFormatException.
		return v == null || v.trim().length() == 0 ? defaultValue : Long.parseLong(v.trim());
	}

	/**
	 * An attribute written as a date and time (yyyy-MM-dd'T'HH:mm:ss or yyyy-MM-dd), or null.
	 */
	public YTimestamp getYTimestampAttribute(String name) {
		YFCDate d = YFCDate.getYFCDate(getAttribute(name));
		return d == null ? null : YTimestamp.newTimestamp(d);
	}

	/**
	 * An attribute written as a time of day (HH:mm:ss, or the time part of
	 * yyyy-MM-dd'T'HH:mm:ss), or null when absent or empty.
	 */
	public YTime getTimeAttribute(String name) {
		String v = getAttribute(name);
		if (v == null || v.trim().length() == 0) {
			return null;
		}
		v = v.trim();
		// When there is a T, only the text after the first one is parsed.
		return YTime.getYTime(v.indexOf('T') >= 0 ? v.substring(v.indexOf('T') + 1) : v);
	}

	/**
	 * The same as getDateAttribute.
	 */
	public YDate getYDateAttribute(String name) {
		return getDateAttribute(name);
	}

	/**
	 * An attribute written as a date (yyyy-MM-dd, or the date part of a timestamp), as the day
	 * at midnight, or null when absent or empty.
	 */
	public YDate getDateAttribute(String name) {
		YFCDate d = YFCDate.getYFCDate(getAttribute(name));
		return d == null ? null : YDate.newDate(d);
	}

	/**
	 * Sets a whole-number attribute.
	 */
	public void setIntAttribute(String name, int value) {
		setAttribute(name, value);
	}

	/**
	 * Sets a date attribute in its XML form.
	 */
	public void setDateAttribute(String name, YDate value) {
		setAttribute(name, value);
	}

	/**
	 * Sets a date attribute in its XML form.
	 */
	public void setAttribute(String name, YDate value) {
		setAttribute(name, value == null ? null : value.getString());
	}

	/**
	 * An attribute as a double; 0 when absent or empty.
	 */
	public double getDoubleAttribute(String name) {
		return getDoubleAttribute(name, 0);
	}

	/**
	 * An attribute as a double, or the default when it is absent or empty.
	 */
	public double getDoubleAttribute(String name, double defaultValue) {
		String v = getAttribute(name);
		// Text that is not a number throws NumberFormatException.
		return v == null || v.trim().length() == 0 ? defaultValue : Double.parseDouble(v.trim());
	}

	/**
	 * The first child element with the given tag, or null.
	 */
	public YFCElement getChildElement(String name) {
		return getChildElement(name, false);
	}

	/**
	 * The first child element with the given tag; when absent and create is true, a new one is
	 * appended and returned.
	 */
	public YFCElement getChildElement(String name, boolean create) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only direct children, matched on the full prefixed tag name; text and other nodes
			// are passed over.
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return new YFCElement((Element) n);
			}
		}
		// The created child goes after all existing children.
		return create ? createChild(name) : null;
	}

	/**
	 * The first child element, or null.
	 */
	public YFCElement getFirstChildElement() {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return new YFCElement((Element) n);
			}
		}
		return null;
	}

	/**
	 * The parent element, or null at the root.
	 */
	public YFCElement getParentElement() {
		Node p = node.getParentNode();
		// At the root the parent is the Document, which is not an Element, so the result is null.
		return p instanceof Element ? new YFCElement((Element) p) : null;
	}

	/**
	 * The child elements.
	 */
	public YFCIterable<YFCElement> getChildren() {
		return getChildren(null);
	}

	/**
	 * The child elements with the given tag (all when the tag is null).
	 */
	public YFCIterable<YFCElement> getChildren(String name) {
		// The list is filled before iteration, so adding or removing children while iterating does
		// not change what is visited.
		List<YFCElement> list = new ArrayList<YFCElement>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				list.add(new YFCElement((Element) n));
			}
		}
		return new YFCIterable<YFCElement>(list.iterator());
	}

	/**
	 * The descendant elements with the given tag, in document order.
	 */
	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return new YFCNodeList<YFCElement>(getDOMElement().getElementsByTagName(name));
	}

	/**
	 * Appends a new child element with the given tag and returns it.
	 */
	public YFCElement createChild(String name) {
		Element child = node.getOwnerDocument().createElement(name);
		node.appendChild(child);
		return new YFCElement(child);
	}

	/**
	 * Gives a child element a new tag name, keeping its attributes, children and place; returns
	 * the renamed child.
	 */
	public YFCElement renameChildElement(YFCElement child, String newName) {
		// The W3C renameNode may rename the node in place or put a new node in its place; only the
		// returned wrapper is sure to point at the renamed element. The namespace is null.
		return new YFCElement((Element) node.getOwnerDocument().renameNode(child.node, null, newName));
	}

	/**
	 * Appends a deep copy of the element (from any document) and returns the copy.
	 */
	public YFCElement importNode(YFCElement other) {
		// The cast holds because wrap turns an Element into a YFCElement.
		return (YFCElement) importNode((YFCNode) other);
	}

	/**
	 * Appends a deep copy of the node (from any document) and returns the copy.
	 */
	public YFCNode importNode(YFCNode other) {
		Node copy = node.getOwnerDocument().importNode(other.node, true);
		node.appendChild(copy);
		return wrap(copy);
	}

	/**
	 * Appends a text node.
	 */
	public void createTextNode(String text) {
		node.appendChild(node.getOwnerDocument().createTextNode(text));
	}

	/**
	 * The element serialised as XML text.
	 */
	public String getString() {
		return YFCDocument.serialize(node);
	}

	/**
	 * The attributes, name to value, in document order, as a copy that stays valid while the
	 * element's attributes are changed.
	 */
	public Map<String, String> getAttributes(boolean copy) {
		// The flag is ignored; getAttributes always returns a copy.
		return getAttributes();
	}

	/**
	 * Parses the XML text and appends its root element as a child.
	 */
	public void addXMLToNode(String xml) {
		// A parse failure surfaces as YFCException.
		importNode(YFCDocument.getDocumentFor(xml).getDocumentElement());
	}

	/**
	 * Reorders the child elements by the values of the given attributes, compared as text.
	 */
	public void sortChildren(String[] attrNames, boolean ascending) {
		sortChildren(attrNames, ascending, false);
	}

	/**
	 * Reorders the child elements by the values of the given attributes, compared as numbers
	 * (an empty value counts as 0).
	 */
	public void sortNumericChildren(String[] attrNames, boolean ascending) {
		sortChildren(attrNames, ascending, true);
	}

	private void sortChildren(final String[] attrNames, final boolean ascending, final boolean numeric) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add((Element) n);
			}
		}
		// Collections.sort is stable, so children with equal keys keep their relative order.
		java.util.Collections.sort(children, new java.util.Comparator<Element>() {
			public int compare(Element a, Element b) {
				// Attributes are compared in the given order; a later one only breaks ties left by
				// the earlier ones.
				for (String name : attrNames) {
					int c;
					if (numeric) {
						c = Double.compare(toDouble(a.getAttribute(name)), toDouble(b.getAttribute(name)));
					} else {
						// An absent attribute reads as "" through the W3C getAttribute and sorts
						// first; text compares by character code, so "10" sorts before "9".
						c = a.getAttribute(name).compareTo(b.getAttribute(name));
					}
					if (c != 0) {
						return ascending ? c : -c;
					}
				}
				return 0;
			}
		});
		// appendChild moves an existing child to the end, so re-appending in sorted order reorders
		// the elements. Text, comments and other non-element children are not moved, so they end
		// up ahead of all elements.
		for (Element e : children) {
			node.appendChild(e);
		}
	}

	private static double toDouble(String value) {
		// Blank or absent counts as 0; other non-numeric text throws NumberFormatException.
		return value == null || value.trim().length() == 0 ? 0 : Double.parseDouble(value.trim());
	}
}
