/*
 * Represents one YFS_MANIFEST row: it names the table's DBHome and reads two String columns,
 * MANIFEST_NO and MANIFEST_LOCATION, through getString by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ManifestDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_MANIFEST.
 */
public class YFS_Manifest extends YFCEntity<YFS_Manifest> {

	public YFCEntityDBHome<YFS_Manifest, ?> getDBHomeInstance() {
		return YFS_ManifestDBHome.getInstance();
	}

	/** MANIFEST_NO. */
	public String getManifest_No() {
		return getString("MANIFEST_NO");
	}

	/** MANIFEST_LOCATION. */
	public String getManifest_Location() {
		return getString("MANIFEST_LOCATION");
	}
}
