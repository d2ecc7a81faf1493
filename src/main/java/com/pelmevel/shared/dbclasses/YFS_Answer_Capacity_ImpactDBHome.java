/*
 * Binds the table name YFS_ANSWER_CAPACITY_IMPACT to the entity class YFS_Answer_Capacity_Impact
 * in a single home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Answer_Capacity_Impact;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ANSWER_CAPACITY_IMPACT.
 */
public class YFS_Answer_Capacity_ImpactDBHome extends YFCEntityDBHome<YFS_Answer_Capacity_Impact, YFS_Answer_Capacity_Impact> {

	/**
	 * Created once, when the class is initialized.
	 */
	private static final YFS_Answer_Capacity_ImpactDBHome _instance = new YFS_Answer_Capacity_ImpactDBHome();

	protected YFS_Answer_Capacity_ImpactDBHome() {
		super("YFS_ANSWER_CAPACITY_IMPACT", YFS_Answer_Capacity_Impact.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Answer_Capacity_ImpactDBHome getInstance() {
		// Every call returns this same object, so all callers share one home.
		return _instance;
	}
}
