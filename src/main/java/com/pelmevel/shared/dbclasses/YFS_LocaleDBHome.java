/*
 * Gives shared access to the YFS_LOCALE table and adds one lookup that finds a locale row by its
 * LOCALE_CODE column, building the condition and delegating the query to the inherited
 * selectWithWhere.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_LOCALE.
 */
public class YFS_LocaleDBHome extends YFCEntityDBHome<YFS_Locale, YFS_Locale> {

	/**
	 * Built at class initialization, so selectWithLocaleCode can always be reached through
	 * getInstance.
	 */
	private static final YFS_LocaleDBHome _instance = new YFS_LocaleDBHome();

	protected YFS_LocaleDBHome() {
		super("YFS_LOCALE", YFS_Locale.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_LocaleDBHome getInstance() {
		return _instance;
	}

	/**
	 * The locale of the code, or null.
	 */
	public YFS_Locale selectWithLocaleCode(YFCDBContext ctx, String sLocaleCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Adds a single equality condition on LOCALE_CODE using sLocaleCode exactly as given; no
		// trimming or case change happens here.
		qb.appendString("LOCALE_CODE", "=", sLocaleCode);
		// Runs the condition through the inherited selectWithWhere with the caller's context and
		// returns its result unchanged.
		return selectWithWhere(ctx, qb);
	}
}
