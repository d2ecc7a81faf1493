/*
 * Supplies the single shared home for YFS_ATP_RULES, handing the table name and the YFS_Atp_Rules
 * class to the superclass.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Atp_Rules;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ATP_RULES.
 */
public class YFS_Atp_RulesDBHome extends YFCEntityDBHome<YFS_Atp_Rules, YFS_Atp_Rules> {

	private static final YFS_Atp_RulesDBHome _instance = new YFS_Atp_RulesDBHome();

	/**
	 * Protected, so code outside this package can build another home only from a subclass.
	 */
	protected YFS_Atp_RulesDBHome() {
		super("YFS_ATP_RULES", YFS_Atp_Rules.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Atp_RulesDBHome getInstance() {
		return _instance;
	}
}
