package com.pelmevel.ysc.business.locale;

/**
 * Tells whether something is kept for a locale code, so that YSCLocaleCodeUtil.getLocaleCode can
 * pick the most specific code that has it.
 */
public interface YSCLocaleCodeChecker {

	/**
	 * Tells whether the locale code (language[_country[_variant]]) is available.
	 */
	boolean doesLocaleExist(String sLocaleCode);
}
