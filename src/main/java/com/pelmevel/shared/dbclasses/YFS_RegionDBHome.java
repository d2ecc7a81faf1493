package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION.
 */
public class YFS_RegionDBHome extends YFCEntityDBHome<YFS_RegionBase, YFS_Region> {

	private static final YFS_RegionDBHome _instance = new YFS_RegionDBHome();

	protected YFS_RegionDBHome() {
		// The entity class is YFS_Region, while the home's first type parameter, the type these
		// methods accept, is YFS_RegionBase.
		super("YFS_REGION", YFS_Region.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_RegionDBHome getInstance() {
		return _instance;
	}

	/**
	 * Saves the row: inserts a new one, updates one that was read (with bOnlyChanged only when
	 * a column changed).
	 */
	public void updateRecursive(YFCDBContext ctx, YFS_RegionBase e, boolean bOnlyChanged) {
		// Only forwards to saveRecursive, passing the flag through unchanged.
		saveRecursive(ctx, e, bOnlyChanged);
	}

	/**
	 * Deletes the row, with bWithChildren the rows of its relationships first.
	 */
	public void deleteRecursive(YFCDBContext ctx, YFS_RegionBase e, boolean bWithChildren) {
		removeRecursive(ctx, e, bWithChildren);
	}
}
