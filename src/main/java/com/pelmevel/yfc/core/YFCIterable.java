package com.pelmevel.yfc.core;

import java.util.Iterator;

/**
 * An iterator that can also stand in a for-each loop.
 */
public class YFCIterable<T> implements Iterator<T>, Iterable<T> {

	private final Iterator<T> it;

	/**
	 * Wraps the given iterator.
	 */
	public YFCIterable(Iterator<T> it) {
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public T next() {
		return it.next();
	}

	public void remove() {
		it.remove();
	}

	public Iterator<T> iterator() {
		// Returns itself, so it can be iterated only once; a second for-each sees no more
		// elements.
		return this;
	}
}
