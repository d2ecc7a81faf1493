package com.ibm.sterling.afc.cassandra.meta;

import com.ibm.sterling.afc.cassandra.PLTCassandraConfiguration;

/**
 * The Cassandra twin of a relational table: the Cassandra table, its columns and the relational
 * table they are filled from. The keyspace is configuration (PLTCassandraConfiguration), so the
 * schema loader and the stores always agree on it.
 */
public class TableDef {

	private final String tableName;
	private final String relationalTableName;
	private final AttributeCollection attrs;

	TableDef(String tableName, String relationalTableName, AttributeCollection attrs) {
		this.tableName = tableName;
		this.relationalTableName = relationalTableName;
		this.attrs = attrs;
	}

	/** The Cassandra table name, as written in the definition (such as INV_INVENTORY_AUDIT). */
	public String getTableName() {
		return tableName;
	}

	/** The relational table (such as YFS_INVENTORY_AUDIT). */
	public String getRelationalTableName() {
		return relationalTableName;
	}

	/** The keyspace of the table (PLTCassandraConfiguration.getKeyspaceForTable). */
	public String getKeyspace() {
		// Not stored; resolved from the Cassandra table name on every call.
		return PLTCassandraConfiguration.getKeyspaceForTable(tableName);
	}

	/** The columns. */
	public AttributeCollection getAttrs() {
		return attrs;
	}

	/** True when the table holds counters (written by increments, never inserted). */
	public boolean isCounterTable() {
		// Scans every column on each call. One counter column makes it a counter table, and
		// SchemaUtils then allows only counter and key columns.
		for (AttributeDef a : attrs) {
			if (a.isCounter()) {
				return true;
			}
		}
		return false;
	}

	/** keyspace.table (relational table). */
	public String toString() {
		return getKeyspace() + "." + tableName + " (" + relationalTableName + ")";
	}
}
