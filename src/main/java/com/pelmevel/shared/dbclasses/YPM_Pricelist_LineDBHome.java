/*
 * Keeps one YFCEntityDBHome for YPM_Pricelist_Line, built with the name "YPM_PRICELIST_LINE", and
 * hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICELIST_LINE.
 */
public class YPM_Pricelist_LineDBHome extends YFCEntityDBHome<YPM_Pricelist_Line, YPM_Pricelist_Line> {

	/**
	 * Created once when the class is initialized, and shared by all callers.
	 */
	private static final YPM_Pricelist_LineDBHome _instance = new YPM_Pricelist_LineDBHome();

	protected YPM_Pricelist_LineDBHome() {
		super("YPM_PRICELIST_LINE", YPM_Pricelist_Line.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricelist_LineDBHome getInstance() {
		return _instance;
	}
}
