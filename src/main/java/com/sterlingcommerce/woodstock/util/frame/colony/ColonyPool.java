package com.sterlingcommerce.woodstock.util.frame.colony;

/**
 * The pool that holds one table type of a colony.
 */
public class ColonyPool {

	private final Colony colony;
	private final String tableType;
	private final String poolId;

	/**
	 * The pool of a colony's table type.
	 */
	public ColonyPool(Colony colony, String tableType, String poolId) {
		// All three values are stored as given, nulls included. equals is not overridden, so two
		// pools are equal only when they are the same object.
		this.colony = colony;
		this.tableType = tableType;
		this.poolId = poolId;
	}

	/** The colony. */
	public Colony getColony() {
		return colony;
	}

	/** The table type. */
	public String getTableType() {
		return tableType;
	}

	/** The pool's ID. */
	public String getPoolId() {
		return poolId;
	}
}
