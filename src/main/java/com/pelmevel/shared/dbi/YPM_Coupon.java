/*
 * Binds YPM_COUPON rows to the coupon DB home, adding no column getters to the inherited entity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_COUPON.
 */
public class YPM_Coupon extends YFCEntity<YPM_Coupon> {

	public YFCEntityDBHome<YPM_Coupon, ?> getDBHomeInstance() {
		return YPM_CouponDBHome.getInstance();
	}
}
