package com.pelmevel.yfc.util;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * A locale of the platform: its code and the units of measure that dimensions and weights are
 * shown in. The settings are read from the system properties: yfs.locale.default names the
 * default locale code, and yfs.locale.&lt;code&gt;.dimensionuom and yfs.locale.&lt;code&gt;.weightuom
 * give a locale's units (IN and LBS when not set).
 */
public class YFCLocale {

	private final String localeCode;
	private final String dimensionUOM;
	private final String weightUOM;

	private YFCLocale(String localeCode, String dimensionUOM, String weightUOM) {
		this.localeCode = localeCode;
		this.dimensionUOM = dimensionUOM;
		this.weightUOM = weightUOM;
	}

	/**
	 * The locale of the given code, with the units its settings name.
	 */
	public static YFCLocale getYFCLocale(String localeCode) {
		// A void code falls back to the default locale, whose code comes from yfs.locale.default.
		if (YFCCommon.isVoid(localeCode)) {
			return getDefaultLocale();
		}
		// Each call builds a new locale and reads both unit settings again, so nothing is cached
		// here. A code without unit settings gets IN and LBS.
		return new YFCLocale(localeCode, YFSSystem.getProperty("yfs.locale." + localeCode + ".dimensionuom", "IN"),
				YFSSystem.getProperty("yfs.locale." + localeCode + ".weightuom", "LBS"));
	}

	/**
	 * The locale named by yfs.locale.default (en_US when not set).
	 */
	public static YFCLocale getDefaultLocale() {
		// Passes the configured code back into getYFCLocale, which supplies that locale's units.
		return getYFCLocale(YFSSystem.getProperty("yfs.locale.default", "en_US"));
	}

	/**
	 * The locale code, such as en_US.
	 */
	public String getLocaleCode() {
		return localeCode;
	}

	/**
	 * The unit of measure lengths, widths and heights are given in.
	 */
	public String getDimensionUOM() {
		return dimensionUOM;
	}

	/**
	 * The unit of measure weights are given in.
	 */
	public String getWeightUOM() {
		return weightUOM;
	}

	public String toString() {
		return localeCode;
	}
}
