package com.ibm.sterling.afc.services.provider.success360.struct;

/**
 * One named metric value.
 */
public class Metric {

	private final String name;
	/**
	 * An int, so values above Integer.MAX_VALUE cannot be held.
	 */
	private final int value;

	/**
	 * A metric of a name and value.
	 */
	public Metric(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/** The metric's name. */
	public String getName() {
		return name;
	}

	/** The metric's value. */
	public int getValue() {
		return value;
	}
}
