package com.pelmevel.yfc.dom;

import org.w3c.dom.NodeList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list of wrapped nodes over a W3C node list.
 */
public class YFCNodeList<T extends YFCNode> implements Iterable<T> {

	private final NodeList list;

	/**
	 * Wraps a W3C node list.
	 */
	public YFCNodeList(NodeList list) {
		this.list = list;
	}

	/**
	 * How many nodes the list holds.
	 */
	public int getLength() {
		return list.getLength();
	}

	/**
	 * The node at the given index.
	 */
	@SuppressWarnings("unchecked")
	public T item(int i) {
		// The cast is unchecked, so the caller's T must match what the list holds. An index out of
		// range gives null.
		return (T) YFCNode.wrap(list.item(i));
	}

	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int i = 0;

			public boolean hasNext() {
				// The length is re-read each time, so a live list that changes during iteration is
				// followed as it changes.
				return i < list.getLength();
			}

			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return item(i++);
			}
		};
	}
}
