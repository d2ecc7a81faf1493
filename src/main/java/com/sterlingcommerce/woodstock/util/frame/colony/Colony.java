package com.sterlingcommerce.woodstock.util.frame.colony;

/**
 * A colony: a set of schemas that together hold the data of some enterprises.
 */
public class Colony {

	private final String colonyId;

	/**
	 * The colony with the given ID.
	 */
	public Colony(String colonyId) {
		this.colonyId = colonyId;
	}

	/** The colony's ID. */
	public String getColonyId() {
		return colonyId;
	}

	/**
	 * The pool of a table type in this colony: the dbPool setting, as the pool resolver has it.
	 */
	public ColonyPool getColonyPool(String tableType) {
		// Every table type gets the same pool, the dbPool system setting. tableType only labels
		// the result.
		return new ColonyPool(this, tableType, com.sterlingcommerce.woodstock.util.frame.Manager.getProperty("dbPool"));
	}
}
