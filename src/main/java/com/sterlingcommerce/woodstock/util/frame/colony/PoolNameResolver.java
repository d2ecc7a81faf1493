package com.sterlingcommerce.woodstock.util.frame.colony;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves which pool a context's statements run on from the facts set in the current
 * partition (TableType, ColonyId, ...). This installation has one colony, DEFAULT, whose pool
 * for every table type is the dbPool setting.
 */
public class PoolNameResolver {

	/** The single colony. */
	public static final String DEFAULT_COLONY = "DEFAULT";

	/**
	 * These are parallel stacks: the tops of both belong to the current partition. The base
	 * partition is never popped.
	 */
	private final Deque<Map<String, String>> partitions = new ArrayDeque<Map<String, String>>();
	private final Deque<String> names = new ArrayDeque<String>();

	/**
	 * A resolver with one empty partition.
	 */
	public PoolNameResolver() {
		partitions.push(new HashMap<String, String>());
		names.push("");
	}

	/**
	 * Opens a partition that starts with the current facts; returns its ID for popPartition.
	 */
	public String pushPartition(String name) {
		// The new partition starts as a copy of the current facts. Facts set inside it are lost
		// when it is popped, and the outer values come back.
		partitions.push(new HashMap<String, String>(partitions.peek()));
		// The depth is appended to the name: pushing "q" onto the base partition gives the ID
		// "q#2".
		String id = name + "#" + partitions.size();
		names.push(id);
		return id;
	}

	/**
	 * Closes the partitions down to and including the one with the given ID.
	 */
	public void popPartition(String partitionId) {
		// An unknown or already-closed ID is ignored rather than unwinding every partition.
		if (partitionId == null || !names.contains(partitionId)) {
			return;
		}
		// Partitions opened after the given one are closed with it. The size check keeps the base
		// partition in place.
		while (partitions.size() > 1) {
			partitions.pop();
			if (partitionId.equals(names.pop())) {
				return;
			}
		}
	}

	/**
	 * Sets a fact in the current partition.
	 */
	public void addFact(String name, String value) {
		partitions.peek().put(name, value);
	}

	/**
	 * Copies the facts of another resolver's current partition into this one's.
	 */
	public void addAllFacts(PoolNameResolver other) {
		// Facts with the same name are overwritten. Only the other resolver's current partition is
		// copied, not its outer ones.
		partitions.peek().putAll(other.partitions.peek());
	}

	/**
	 * The value of a fact, or null.
	 */
	public String getFact(String name) {
		return partitions.peek().get(name);
	}

	/**
	 * The TableType fact.
	 */
	public String getTableType() {
		return getFact("TableType");
	}

	/**
	 * The colony the facts resolve to: the ColonyId fact, else DEFAULT.
	 */
	public String getColonyId() {
		String c = getFact("ColonyId");
		return c == null ? DEFAULT_COLONY : c;
	}

	/**
	 * The pool of the TableType fact in the resolved colony.
	 */
	public String getPoolId() throws SQLException {
		return getPoolIdForTableType(getTableType());
	}

	/**
	 * The pool of a table type in the resolved colony: the dbPool setting.
	 */
	public String getPoolIdForTableType(String tableType) {
		// The table type and the colony do not affect the result; every call returns dbPool.
		return com.sterlingcommerce.woodstock.util.frame.Manager.getProperty("dbPool");
	}
}
