/*
 * Keeps one YFCEntityDBHome for YPM_Pricing_Rule_Action, built with the name
 * "YPM_PRICING_RULE_ACTION", and hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_ACTION.
 */
public class YPM_Pricing_Rule_ActionDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Action, YPM_Pricing_Rule_Action> {

	/**
	 * Built once during class initialization, so each getInstance call returns this same object.
	 */
	private static final YPM_Pricing_Rule_ActionDBHome _instance = new YPM_Pricing_Rule_ActionDBHome();

	protected YPM_Pricing_Rule_ActionDBHome() {
		super("YPM_PRICING_RULE_ACTION", YPM_Pricing_Rule_Action.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_ActionDBHome getInstance() {
		return _instance;
	}
}
