/*
 * Keeps one YFCEntityDBHome for YFS_Work_Order_Activity_Dtl, built with the name
 * "YFS_WORK_ORDER_ACTIVITY_DTL", and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Work_Order_Activity_Dtl;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_WORK_ORDER_ACTIVITY_DTL.
 */
public class YFS_Work_Order_Activity_DtlDBHome extends YFCEntityDBHome<YFS_Work_Order_Activity_Dtl, YFS_Work_Order_Activity_Dtl> {

	/**
	 * Created once when the class is initialized, so getInstance needs no lock and returns the
	 * same object each time.
	 */
	private static final YFS_Work_Order_Activity_DtlDBHome _instance = new YFS_Work_Order_Activity_DtlDBHome();

	protected YFS_Work_Order_Activity_DtlDBHome() {
		super("YFS_WORK_ORDER_ACTIVITY_DTL", YFS_Work_Order_Activity_Dtl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Work_Order_Activity_DtlDBHome getInstance() {
		return _instance;
	}
}
