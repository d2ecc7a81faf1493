package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Region_Schema;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_REGION_SCHEMA.
 */
public class YFS_Region_SchemaDBHome extends YFCEntityDBHome<YFS_Region_SchemaBase, YFS_Region_Schema> {

	private static final YFS_Region_SchemaDBHome _instance = new YFS_Region_SchemaDBHome();

	protected YFS_Region_SchemaDBHome() {
		// YFS_Region_Schema.class is the entity class, while these methods take
		// YFS_Region_SchemaBase, the home's first type parameter.
		super("YFS_REGION_SCHEMA", YFS_Region_Schema.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Region_SchemaDBHome getInstance() {
		return _instance;
	}

	/**
	 * Saves the row: inserts a new one, updates one that was read (with bOnlyChanged only when
	 * a column changed).
	 */
	public void updateRecursive(YFCDBContext ctx, YFS_Region_SchemaBase e, boolean bOnlyChanged) {
		// Forwards to saveRecursive unchanged; bOnlyChanged is passed straight through.
		saveRecursive(ctx, e, bOnlyChanged);
	}

	/**
	 * Deletes the row, with bWithChildren the rows of its relationships first.
	 */
	public void deleteRecursive(YFCDBContext ctx, YFS_Region_SchemaBase e, boolean bWithChildren) {
		// Forwards to removeRecursive; bWithChildren passes straight through.
		removeRecursive(ctx, e, bWithChildren);
	}
}
