/*
 * Supplies the YFS_CUSTOMER_GRADE table and entity class to the base home and offers one shared
 * home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Grade;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_GRADE.
 */
public class YFS_Customer_GradeDBHome extends YFCEntityDBHome<YFS_Customer_Grade, YFS_Customer_Grade> {

	private static final YFS_Customer_GradeDBHome _instance = new YFS_Customer_GradeDBHome();

	protected YFS_Customer_GradeDBHome() {
		super("YFS_CUSTOMER_GRADE", YFS_Customer_Grade.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_GradeDBHome getInstance() {
		// Every call yields the object made at class load.
		return _instance;
	}
}
