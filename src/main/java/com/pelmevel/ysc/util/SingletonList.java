package com.pelmevel.ysc.util;

import java.util.AbstractList;

/**
 * A list of at most one element.
 */
public class SingletonList<T> extends AbstractList<T> {

	private final T element;

	/**
	 * The list holding the element, or empty for null.
	 */
	public SingletonList(T element) {
		// A null element makes the list empty, so it can never hold null.
		this.element = element;
	}

	/**
	 * The element, or null when the list is empty.
	 */
	public T get() {
		return element;
	}

	public T get(int index) {
		// Index 0 of a one-element list is the only valid index; every index of an empty list
		// throws.
		if (index != 0 || element == null) {
			throw new IndexOutOfBoundsException("Index: " + index);
		}
		return element;
	}

	public int size() {
		return element == null ? 0 : 1;
	}
}
