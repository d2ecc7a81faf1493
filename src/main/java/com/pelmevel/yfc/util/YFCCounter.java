package com.pelmevel.yfc.util;

/**
 * A mutable number that is counted up, for tallies kept in maps.
 */
public class YFCCounter extends Number {

	/**
	 * A double, so fractional amounts can be added.
	 */
	private double value;

	/**
	 * A counter starting at the given value.
	 */
	public YFCCounter(double value) {
		this.value = value;
	}

	/**
	 * Adds one.
	 */
	public void increment() {
		value++;
	}

	/**
	 * Adds the given amount.
	 */
	public void increment(double amount) {
		value += amount;
	}

	public int intValue() {
		// The cast truncates toward zero: 2.9 gives 2, and -2.9 gives -2.
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public float floatValue() {
		return (float) value;
	}

	public double doubleValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
