package com.pelmevel.ycp.common;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;

/**
 * Reads values out of an XML element by a binding path such as xml:/Order/OrderLines/OrderLine/@ItemID.
 * The first step names the element itself; each further step names a child element, taking the
 * first child of that name or the n-th when written Step[n].
 */
public class YCPDomUtils {

	/**
	 * The value of the attribute the path ends in (xml:/Root/.../@Attr), or "" when the path does
	 * not lead to an element or the element has no such attribute.
	 */
	public static String getAttributeFromPath(YFCElement elem, String path) {
		if (elem == null || path == null) {
			return "";
		}
		String p = stripPrefix(path);
		// The attribute is what follows the last /@. Example: xml:/Order/@OrderNo reads OrderNo
		// from an element whose tag is Order.
		int at = p.lastIndexOf("/@");
		if (at < 0) {
			return "";
		}
		YFCElement target = getElementForPath(p.substring(0, at), elem);
		if (target == null) {
			return "";
		}
		// A missing attribute gives "" through the default.
		return target.getAttribute(p.substring(at + 2), "");
	}

	/**
	 * The element the path (xml:/Root/Child/...) leads to from the given element, or null.
	 */
	public static YFCElement getElementForPath(String path, YFCElement elem) {
		if (elem == null || path == null) {
			return null;
		}
		String p = stripPrefix(path);
		// Leading slashes are dropped, so /Order and Order match alike; an empty path returns the
		// element itself.
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		if (p.length() == 0) {
			return elem;
		}
		String[] steps = p.split("/");
		// The first step must name the element's own tag; any index written on it is ignored.
		if (!elem.getTagName().equals(stepName(steps[0]))) {
			return null;
		}
		YFCElement current = elem;
		for (int i = 1; i < steps.length && current != null; i++) {
			String name = stepName(steps[i]);
			int index = stepIndex(steps[i]);
			YFCElement found = null;
			int n = 0;
			for (Iterator<YFCElement> it = current.getChildren(name); it.hasNext();) {
				YFCElement child = it.next();
				// Indexes are 1-based: OrderLine[2] takes the second OrderLine child. Zero, a
				// negative index or one past the count finds nothing, and the result is null.
				if (++n == index) {
					found = child;
					break;
				}
			}
			current = found;
		}
		return current;
	}

	private static String stripPrefix(String path) {
		return path.startsWith("xml:") ? path.substring(4) : path;
	}

	private static String stepName(String step) {
		int b = step.indexOf('[');
		return b < 0 ? step : step.substring(0, b);
	}

	private static int stepIndex(String step) {
		int b = step.indexOf('[');
		// Without a well-formed [n] the step takes the first child, so Line[x] acts as Line[1].
		if (b < 0 || !step.endsWith("]")) {
			return 1;
		}
		try {
			return Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
