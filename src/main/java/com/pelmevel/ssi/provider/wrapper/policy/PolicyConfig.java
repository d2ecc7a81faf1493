package com.pelmevel.ssi.provider.wrapper.policy;

import com.pelmevel.ssi.provider.wrapper.Action;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the fail-fast policy settings through YFCConfigurator. Each setting is one property per
 * action, named yfs.ssi.fail.fast.&lt;action&gt;.&lt;setting&gt;, for example
 * yfs.ssi.fail.fast.index.threshold.percent or yfs.ssi.fail.fast.search.min.sample.count. Its
 * value is a comma-separated list in the style of yfs.ssi.entities.indexname.classname.mapping:
 * an entry index:value sets one index, and an entry without a colon sets every other index. So
 * "50,order:30" gives 30 for order and 50 for the rest. Where nothing is set, the defaults are 50
 * percent, 5 minutes and 10 samples.
 */
public class PolicyConfig {
	private static YFCLogCategory cat = YFCLogCategory.instance(PolicyConfig.class);

	private static final String PREFIX = "yfs.ssi.fail.fast.";

	private static String getDefault(ConfigProperty property) {
		switch (property) {
			case ThresholdPercent: return "50";
			case MonitorTimeMins: return "5";
			// MinSampleCount falls here.
			default: return "10";
		}
	}

	/**
	 * The value of the setting for the action, keyed by index name. Every index has a value: an
	 * index the property does not name gets the property's plain entry, or the built-in default.
	 * The property is read again on each call.
	 */
	public static Map<String, String> getConfig(Action action, ConfigProperty property) {
		// ThresholdPercent gives threshold.percent, so the key reads like the other SSI properties.
		String key = PREFIX + action.name().toLowerCase() + "."
				+ property.name().replaceAll("([a-z])([A-Z])", "$1.$2").toLowerCase();
		String value = YFCConfigurator.getInstance().getProperty(key);
		IndexValues config = new IndexValues(getDefault(property));
		if (!YFCCommon.isVoid(value)) {
			// For example, "50,order:30" gives order 30 and every other index 50.
			for (String entry : value.split(",")) {
				int colon = entry.indexOf(':');
				if (colon < 0) {
					if (!YFCCommon.isVoid(entry.trim())) {
						// The last plain entry wins. Blank entries, such as one left by a trailing
						// comma, are skipped.
						config.defaultValue = entry.trim();
					}
				} else {
					// A later entry for the same index replaces an earlier one. "order:" maps
					// order to an empty value, not to the default.
					config.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
				}
			}
		}
		if (cat.isDebugEnabled()) {
			// The default is printed apart, since the map's own toString lists only the named
			// indexes.
			cat.debug(key + " = " + config + ", other indexes: " + config.defaultValue);
		}
		return config;
	}

	/**
	 * The values of the indexes named in the property; get answers the default for any other
	 * index.
	 */
	private static class IndexValues extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;
		String defaultValue;

		IndexValues(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		@Override
		public String get(Object index) {
			// Only get is overridden. containsKey, entrySet and getOrDefault see only the named
			// indexes.
			return containsKey(index) ? super.get(index) : defaultValue;
		}
	}
}
