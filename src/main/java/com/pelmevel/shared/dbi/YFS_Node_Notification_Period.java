package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Node_NotificationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Notification_PeriodDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.ysc.util.YSCEffectivePeriod;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import java.util.List;

/**
 * A row of YFS_NODE_NOTIFICATION_PERIOD.
 */
public class YFS_Node_Notification_Period extends YFCEntity<YFS_Node_Notification_Period> implements YSCEffectivePeriod {

	/**
	 * Home of YFS_NODE_NOTIFICATION_PERIOD, also used by newInstance.
	 */
	public YFCEntityDBHome<YFS_Node_Notification_Period, ?> getDBHomeInstance() {
		return YFS_Node_Notification_PeriodDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Node_Notification_Period newInstance(YFCDBContext ctx) {
		return YFS_Node_Notification_PeriodDBHome.getInstance().newEntityInstance(ctx);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** Sets the ship node of the period. */
	public void setShip_Node(YFS_Ship_Node node) {
		// A null node throws NullPointerException. Only its SHIPNODE_KEY is kept.
		setColumnValue("SHIPNODE_KEY", node.getShipnode_Key());
	}

	/** EFFECTIVE_FROM_DATE. */
	public YDate getEffective_From_Date() {
		YTimestamp ts = getTimestamp("EFFECTIVE_FROM_DATE");
		// An unset column gives null; otherwise the time of day is dropped.
		return ts == null ? null : ts.getYDate();
	}

	/** EFFECTIVE_TO_DATE. */
	public YDate getEffective_To_Date() {
		YTimestamp ts = getTimestamp("EFFECTIVE_TO_DATE");
		return ts == null ? null : ts.getYDate();
	}

	/** The period has no calendar of its own. */
	public YFS_Calendar getDynamicCalendar(String sType) {
		// sType is ignored.
		return null;
	}

	/**
	 * Filled on first access and never reloaded, so rows stored later stay unseen.
	 */
	private List<YFS_Node_Notification> notificationList;

	/** The notifications of the period, read once (empty for a new period). */
	public List<YFS_Node_Notification> getNode_NotificationList() {
		if (notificationList == null) {
			notificationList = new java.util.ArrayList<YFS_Node_Notification>();
			// A new period has no stored rows yet, so the query is skipped and the list starts
			// empty.
			if (!isNewRecord()) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("NODE_NOTIFICATION_PERIOD_KEY", "=", getPrimaryKey());
				// Integer.MAX_VALUE means no row cap: every notification of the period is read.
				notificationList.addAll(YFS_Node_NotificationDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE));
			}
		}
		return notificationList;
	}

	/** Adds a notification to the period's list. */
	public void addNode_Notification(YFS_Node_Notification value) {
		// Goes through the getter, so a stored period's rows are loaded first and not lost behind
		// the added one. The notification's own period key is not set here.
		getNode_NotificationList().add(value);
	}

	/**
	 * The notification for the level of service; else the default one (void level of service); else a
	 * pseudo notification with zero times.
	 */
	public YFS_Node_Notification getNodeNotification(String sLevelOfService) {
		YFS_Node_Notification oDefault = null;
		for (YFS_Node_Notification n : getNode_NotificationList()) {
			// Null and empty levels of service count as the same value on both sides.
			String los = n.getLevel_Of_Service() == null ? "" : n.getLevel_Of_Service();
			// An exact match returns at once, even when a default was already seen.
			if (los.equals(sLevelOfService == null ? "" : sLevelOfService))
				return n;
			// With several blank rows, the last one seen becomes the default. For rows (""→A,
			// "NEXT"→B): "NEXT" gives B, "SAME" gives A, null gives A.
			if (los.length() == 0)
				oDefault = n;
		}
		if (oDefault != null)
			return oDefault;
		YFS_Node_Notification oPseudo = YFS_Node_Notification.newInstance(getDBContext());
		// Marks the made-up row so isRegularLevelOfService returns false. It is not added to the
		// list.
		oPseudo.setAttribute("PseudoRecord", "Y");
		return oPseudo;
	}
}
