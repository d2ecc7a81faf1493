package com.pelmevel.ssi.utils;

import java.util.Objects;

/**
 * Two values kept together. Pairs with equal values are equal and hash alike, so a pair can be a
 * map key; either value may be null.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Pair<A, B> {
	private final A first;
	private final B second;

	/**
	 * A pair of the two values.
	 */
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * The first value.
	 */
	public A getFirst() {
		return first;
	}

	/**
	 * The second value.
	 */
	public B getSecond() {
		return second;
	}

	/**
	 * Equal when the other object is a pair whose values are equal to these.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Type arguments are erased at run time, so any Pair is compared by its values whatever
		// its declared types.
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) o;
		// Objects.equals treats two nulls as equal, so (null, x) equals (null, x).
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	/**
	 * Computed from both values.
	 */
	@Override
	public int hashCode() {
		// Consistent with equals: equal values give equal hashes, nulls included.
		return Objects.hash(first, second);
	}

	/**
	 * "(first, second)"; equal pairs give equal text.
	 */
	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
