/*
 * Holds one eagerly built home for the YFS_QUERY table, shared through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Query;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_QUERY.
 */
public class YFS_QueryDBHome extends YFCEntityDBHome<YFS_Query, YFS_Query> {

	/**
	 * Final, so every getInstance call returns this one object.
	 */
	private static final YFS_QueryDBHome _instance = new YFS_QueryDBHome();

	protected YFS_QueryDBHome() {
		super("YFS_QUERY", YFS_Query.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_QueryDBHome getInstance() {
		return _instance;
	}
}
