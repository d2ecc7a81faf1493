package com.pelmevel.shared.ysc.changedata;

import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What the change data import does per table. The tables whose import is switched off are the
 * comma-separated table names of the setting yfs.changeImport.disabledEntities, read when it is
 * asked.
 */
public class YSCChangeDataRegistry {

	private static final YSCChangeDataRegistry INSTANCE = new YSCChangeDataRegistry();

	/**
	 * The single instance.
	 */
	public static YSCChangeDataRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Tells whether the records of the table are skipped by the import.
	 */
	public boolean isImportDisabledForEntity(String sTableName) {
		// The setting is read again on every call, not kept by this class.
		String disabled = YFCConfigurator.getInstance().getProperty("yfs.changeImport.disabledEntities");
		if (disabled == null || sTableName == null) {
			return false;
		}
		// Only spaces around commas are dropped, and matching ignores case. For example, "yfs_item
		// , yfs_org" gives {YFS_ITEM, YFS_ORG}, and a table name of " Yfs_Item" matches.
		Set<String> tables = new HashSet<String>(Arrays.asList(disabled.toUpperCase().split("\\s*,\\s*")));
		return tables.contains(sTableName.trim().toUpperCase());
	}
}
