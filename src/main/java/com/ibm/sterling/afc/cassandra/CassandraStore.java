package com.ibm.sterling.afc.cassandra;

import com.ibm.sterling.afc.cassandra.meta.SchemaUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The entry point to the Cassandra twins of entity tables: one TableAccessor per entity class.
 */
public class CassandraStore {

	private static final Map<Class<?>, TableAccessor<?>> ACCESSORS = new ConcurrentHashMap<Class<?>, TableAccessor<?>>();

	/**
	 * The accessor of the entity class's Cassandra table (SchemaUtils.getTableDef); no connection
	 * is made until it runs a statement.
	 */
	@SuppressWarnings("unchecked")
	public static <DBI extends YFCEntity<? super DBI>> TableAccessor<DBI> access(Class<DBI> clazz) {
		// computeIfAbsent on a ConcurrentHashMap builds one accessor per class even when first
		// calls race, so each class keeps one prepared-statement cache.
		return (TableAccessor<DBI>) ACCESSORS.computeIfAbsent(clazz, c -> new TableAccessor<DBI>(clazz, SchemaUtils.getTableDef(clazz)));
	}
}
