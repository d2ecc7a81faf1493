/*
 * Supplies the single YFCEntityDBHome for YPM_Coupon, built with the name "YPM_COUPON" and
 * returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_COUPON.
 */
public class YPM_CouponDBHome extends YFCEntityDBHome<YPM_Coupon, YPM_Coupon> {

	/**
	 * Created once at class initialization and shared by every caller.
	 */
	private static final YPM_CouponDBHome _instance = new YPM_CouponDBHome();

	protected YPM_CouponDBHome() {
		super("YPM_COUPON", YPM_Coupon.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_CouponDBHome getInstance() {
		return _instance;
	}
}
