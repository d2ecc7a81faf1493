/*
 * Ties the YFS_NEGOTIATION_LINE table to the YFS_Negotiation_Line row class and exposes one shared
 * home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Negotiation_Line;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_NEGOTIATION_LINE.
 */
public class YFS_Negotiation_LineDBHome extends YFCEntityDBHome<YFS_Negotiation_Line, YFS_Negotiation_Line> {

	/**
	 * Initialized with the class, so no caller sees a missing instance.
	 */
	private static final YFS_Negotiation_LineDBHome _instance = new YFS_Negotiation_LineDBHome();

	protected YFS_Negotiation_LineDBHome() {
		super("YFS_NEGOTIATION_LINE", YFS_Negotiation_Line.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Negotiation_LineDBHome getInstance() {
		return _instance;
	}
}
