package com.sterlingcommerce.woodstock.util.frame.colony;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;

/**
 * The colony configuration of this installation: which table type a table belongs to, read
 * from the entity definitions.
 */
public class ColonyConfig {

	private static final ColonyConfig _instance = new ColonyConfig();

	/**
	 * The single instance.
	 */
	public static ColonyConfig getInstance() {
		return _instance;
	}

	/**
	 * The table type (CONFIGURATION, MASTER, TRANSACTION ...) of a table, given by its table name
	 * or its table code (entity name); null for an unknown table.
	 */
	public String getDefaultTableTypeForTable(String table) {
		YFCEntityRepositoryImpl repository = YFCEntityRepositoryImpl.getInstance();
		Entity entity = repository.getEntityFromTableName(table);
		if (entity == null) {
			for (Entity e : repository.getEntities()) {
				if (e.getName().equalsIgnoreCase(table)) {
					entity = e;
					break;
				}
			}
		}
		return entity == null ? null : entity.getTableType();
	}
}
