package com.sterlingcommerce.woodstock.util.frame.colony;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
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
		// The table name is tried first.
		Entity entity = repository.getEntityFromTableName(table);
		if (entity == null) {
			// On a miss, every entity name is compared case-insensitively and the first match is
			// taken. An unknown table always costs this full scan.
			for (Entity e : repository.getEntities()) {
				if (e.getName().equalsIgnoreCase(table)) {
					entity = e;
					break;
				}
			}
		}
		return entity == null ? null : entity.getTableType();
	}

	/**
	 * The colony a value of a mapping key belongs to: for OrganizationCode, the colony the
	 * organization is assigned to; null for an unknown organization or another key.
	 */
	public String getColonyIdMapping(YFSContext ctx, String mappingKey, String value) {
		// Only OrganizationCode is mapped. Any other key returns null without a lookup.
		if (!"OrganizationCode".equals(mappingKey)) {
			return null;
		}
		YFS_Organization org = YCPFactory.getInstance().findOrganization(ctx, value);
		// An organization that is not found gives null, the same as a key that is not mapped.
		return org == null ? null : org.getAssigned_Colony_Id();
	}
}
