package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Node_NotificationDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_NODE_NOTIFICATION.
 */
public class YFS_Node_Notification extends YFCEntity<YFS_Node_Notification> {

	/**
	 * Home of YFS_NODE_NOTIFICATION, also used by both newInstance methods.
	 */
	public YFCEntityDBHome<YFS_Node_Notification, ?> getDBHomeInstance() {
		return YFS_Node_NotificationDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Node_Notification newInstance(YFCDBContext ctx) {
		return YFS_Node_NotificationDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * A new notification outside any context.
	 */
	public static YFS_Node_Notification newInstance() {
		// Passes a null context, so the row is made outside any database context.
		return newInstance(null);
	}

	/** LEVEL_OF_SERVICE. */
	public String getLevel_Of_Service() {
		return getString("LEVEL_OF_SERVICE");
	}

	/** Sets LEVEL_OF_SERVICE. */
	public void setLevel_Of_Service(String value) {
		setColumnValue("LEVEL_OF_SERVICE", value);
	}

	/** MIN_NOTIFICATION_TIME. */
	public long getMin_Notification_Time() {
		return getLong("MIN_NOTIFICATION_TIME");
	}

	/** Sets MIN_NOTIFICATION_TIME. */
	public void setMin_Notification_Time(long value) {
		// BigDecimal.valueOf(long) is exact: 90 stays 90, with no fractional digits.
		setColumnValue("MIN_NOTIFICATION_TIME", java.math.BigDecimal.valueOf(value));
	}

	/** MAX_NOTIFICATION_TIME. */
	public double getMax_Notification_Time() {
		return getDouble("MAX_NOTIFICATION_TIME");
	}

	/** ADVANCE_NOTIFICATION_TIME. */
	public double getAdvance_Notification_Time() {
		return getDouble("ADVANCE_NOTIFICATION_TIME");
	}

	/** Sets ADVANCE_NOTIFICATION_TIME. */
	public void setAdvance_Notification_Time(double value) {
		setColumnValue("ADVANCE_NOTIFICATION_TIME", java.math.BigDecimal.valueOf(value));
	}

	/** Sets the period the notification belongs to. */
	public void setNode_Notification_Period(YFS_Node_Notification_Period value) {
		// A null period throws NullPointerException before anything is set. Only the period's
		// primary key is stored.
		setColumnValue("NODE_NOTIFICATION_PERIOD_KEY", value.getPrimaryKey());
	}

	/** Tells whether this is a real notification rather than a pseudo one made up for a missing level of service. */
	public boolean isRegularLevelOfService() {
		// The constant goes first, so a missing PseudoRecord reads as regular. Only exactly "Y"
		// marks a pseudo row.
		return !"Y".equals(getAttribute("PseudoRecord"));
	}
}
