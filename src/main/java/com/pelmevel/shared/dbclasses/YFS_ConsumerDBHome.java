/*
 * Pairs the YFS_CONSUMER table with its entity class in the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Consumer;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CONSUMER.
 */
public class YFS_ConsumerDBHome extends YFCEntityDBHome<YFS_Consumer, YFS_Consumer> {

	private static final YFS_ConsumerDBHome _instance = new YFS_ConsumerDBHome();

	protected YFS_ConsumerDBHome() {
		// Forwards the table name and class unchanged to the base home.
		super("YFS_CONSUMER", YFS_Consumer.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ConsumerDBHome getInstance() {
		return _instance;
	}
}
