/*
 * Wraps a YFS_SHIP_NODE row. Plain getters read columns by name, and getOrganization looks up the
 * organization whose code equals the node's SHIP_NODE. The notification periods and carrier
 * service pickup days are queried by SHIPNODE_KEY once per instance and then cached in fields. The
 * shipping calendar sits in a field with a loaded flag that only setShippingCalendar raises. Every
 * method from isTagCaptureRequired down forwards to one static YSCShipNodeCustomDBUtil instance,
 * passing this node first.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Notification_PeriodDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Service_Pickup_DowDBHome;
import com.pelmevel.shared.dbext.YSCShipNodeCustomDBUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ysc.customutil.YSCShipNodeCustomDBUtilImpl;
import com.pelmevel.yfc.date.YDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of YFS_SHIP_NODE.
 */
public class YFS_Ship_Node extends YFCEntity<YFS_Ship_Node> {

	public YFCEntityDBHome<YFS_Ship_Node, ?> getDBHomeInstance() {
		return YFS_Ship_NodeDBHome.getInstance();
	}

	/** The table's code, as entities name their table. */
	public static String getTableCode() {
		// Unlike YFS_Productivity.getTableCode, which asks its home, this returns a fixed literal.
		return "YFS_SHIP_NODE";
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Ship_Node newInstance(YFCDBContext ctx) {
		return YFS_Ship_NodeDBHome.getInstance().newEntityInstance(ctx);
	}

	/** SHIPNODE_KEY. */
	public String getShipnode_Key() {
		return getString("SHIPNODE_KEY");
	}

	/** SHIP_NODE. */
	public String getShip_Node() {
		return getString("SHIP_NODE");
	}

	/** DESCRIPTION. */
	public String getDescription() {
		return getString("DESCRIPTION");
	}

	/** OWNER_KEY. */
	public String getOwner_Key() {
		return getString("OWNER_KEY");
	}

	/** NODE_TYPE. */
	public String getNode_Type() {
		return getString("NODE_TYPE");
	}

	/** NODE_ORG_CODE. */
	public String getNode_Org_Code() {
		return getString("NODE_ORG_CODE");
	}

	/** DEFAULT_PERSON_DAY_HOURS. */
	public long getDefault_Person_Day_Hours() {
		return getLong("DEFAULT_PERSON_DAY_HOURS");
	}

	/** DCM_INTEGRATION_REAL_TIME. */
	public String getDcm_Integration_Real_Time() {
		return getString("DCM_INTEGRATION_REAL_TIME");
	}

	/**
	 * The organization of the node: the one whose code is the node code, or null.
	 */
	public YFS_Organization getOrganization() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Matches ORGANIZATION_CODE against the node's SHIP_NODE value, not NODE_ORG_CODE, and
		// repeats the select on every call.
		qb.appendString("ORGANIZATION_CODE", "=", getShip_Node());
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/** SLOT_GROUP_ID: the service slot group of the node. */
	public String getSlotGroupId() {
		return getString("SLOT_GROUP_ID");
	}

	/** TAG_TRACKED_IN_INVENTORY. */
	public String getTag_Tracked_In_Inventory() {
		return getString("TAG_TRACKED_IN_INVENTORY");
	}

	/** TAG_TRACKED_AT_RECEIPT. */
	public String getTag_Tracked_At_Receipt() {
		return getString("TAG_TRACKED_AT_RECEIPT");
	}

	/** DELAYED_INVENTORY_ALLOCATION_SUPPORT. */
	public String getDelayed_Inventory_Allocation_Support() {
		return getString("DELAYED_INVENTORY_ALLOCATION_SUPPORT");
	}

	/** IGNORE_PENDING_ALLOCATION. */
	public String getIgnore_Pending_Allocation() {
		return getString("IGNORE_PENDING_ALLOCATION");
	}

	/** SHIPPING_CALENDAR_KEY. */
	public String getShipping_Calendar_Key() {
		return getString("SHIPPING_CALENDAR_KEY");
	}

	/** SERIAL_TRACKED_IN_SHIPPING. */
	public String getSerial_Tracked_In_Shipping() {
		return getString("SERIAL_TRACKED_IN_SHIPPING");
	}

	/** SERIAL_TRACKED_RECEIVING. */
	public String getSerial_Tracked_Receiving() {
		return getString("SERIAL_TRACKED_RECEIVING");
	}

	/** SERIAL_TRACKING. */
	public String getSerial_Tracking() {
		return getString("SERIAL_TRACKING");
	}

	/** DOCK_SCHEDULING as stored. */
	public String internalGetDock_Scheduling() {
		return getString("DOCK_SCHEDULING");
	}

	/**
	 * One static delegate is shared by all node instances; each business method below passes this
	 * row to it, so the rules themselves live outside this class.
	 */
	private static final YSCShipNodeCustomDBUtil customUtil = new YSCShipNodeCustomDBUtilImpl();

	/**
	 * Kept beside the loaded flag so that a calendar read as null can be told apart from one never
	 * read, which a null check on this field alone could not do.
	 */
	private YFS_Calendar shippingCalendar;
	private boolean shippingCalendarLoaded;
	private List<YFS_Node_Notification_Period> notificationPeriodList;
	private List<YFS_Node_Service_Pickup_Dow> servicePickupList;

	/** Tells whether the shipping calendar has been read. */
	public boolean isShippingCalendarLoaded() {
		return shippingCalendarLoaded;
	}

	/** The shipping calendar as read, without reading it. */
	public YFS_Calendar internalGetShippingCalendar() {
		// Returns the field directly and never triggers a read, so it stays null until
		// setShippingCalendar has run.
		return shippingCalendar;
	}

	/** Keeps the read shipping calendar. */
	public void setShippingCalendar(YFS_Calendar value) {
		shippingCalendar = value;
		// Raised even when value is null, so after any set isShippingCalendarLoaded reports true
		// whatever calendar was stored.
		shippingCalendarLoaded = true;
	}

	/** The notification periods of the node, read once (empty for a new node). */
	public List getNode_Notification_PeriodList() {
		// The null check is the only load guard: the list is built once per instance, and rows
		// later saved to the table are not seen by this instance.
		if (notificationPeriodList == null) {
			notificationPeriodList = new ArrayList<YFS_Node_Notification_Period>();
			// A record that isNewRecord reports as new is not queried, so its list starts empty
			// and only holds what is added in memory.
			if (!isNewRecord()) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("SHIPNODE_KEY", "=", getShipnode_Key());
				// Rows are copied into the local ArrayList, so additions through
				// addNode_Notification_Period change only this in-memory list; this method writes
				// nothing back.
				notificationPeriodList.addAll(YFS_Node_Notification_PeriodDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE));
			}
		}
		return notificationPeriodList;
	}

	/** Adds a notification period to the node's list. */
	public void addNode_Notification_Period(YFS_Node_Notification_Period value) {
		// Going through the getter loads any stored periods first, so an add on a fresh instance
		// lands after them instead of in an empty list that would then never be filled.
		getNode_Notification_PeriodList().add(value);
	}

	/** The carrier service pickup schedules of the node, read once. */
	public List<YFS_Node_Service_Pickup_Dow> getNode_Service_Pickup_DowList() {
		// Same once-per-instance caching as the notification list, with a typed List return, and
		// likewise skipped for a new record.
		if (servicePickupList == null) {
			servicePickupList = new ArrayList<YFS_Node_Service_Pickup_Dow>();
			if (!isNewRecord()) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("SHIPNODE_KEY", "=", getShipnode_Key());
				servicePickupList.addAll(YFS_Node_Service_Pickup_DowDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE));
			}
		}
		return servicePickupList;
	}

	/**
	 * Holds no logic of its own: the node and the operation code go to customUtil unchanged, and
	 * its answer is returned.
	 */
	public boolean isTagCaptureRequired(int operation) {
		return customUtil.isTagCaptureRequired(this, operation);
	}

	public Map getMinNotificationTimeMap(YFSContext oEnv, String sOrganizationCode, String sOrderReference, YDate date) {
		return customUtil.getMinNotificationTimeMap(this, oEnv, sOrganizationCode, sOrderReference, date);
	}

	/**
	 * The two overloads differ only by the trailing date, which the longer one passes on as given.
	 */
	public long getMinNotificationTime(YFSContext oEnv, String organizationName, String orderReference, String sRushCode) {
		return customUtil.getMinNotificationTime(this, oEnv, organizationName, orderReference, sRushCode);
	}

	public long getMinNotificationTime(YFSContext oEnv, String organizationName, String orderReference, String sRushCode, YDate date) {
		return customUtil.getMinNotificationTime(this, oEnv, organizationName, orderReference, sRushCode, date);
	}

	public int getTagTrackingBitMask() {
		return customUtil.getTagTrackingBitMask(this);
	}

	public boolean isDraftStatusSupported() {
		return customUtil.isDraftStatusSupported(this);
	}

	public boolean isPendInIgnoredForAllocation() {
		return customUtil.isPendInIgnoredForAllocation(this);
	}

	/**
	 * Unlike internalGetShippingCalendar, this defers to customUtil. customUtil receives the node
	 * and can reach the public loaded flag and calendar setter through it.
	 */
	public YFS_Calendar getShippingCalendar() {
		return customUtil.getShippingCalendar(this);
	}

	public boolean isSerialCaptureRequired(String operation) {
		return customUtil.isSerialCaptureRequired(this, operation);
	}

	public boolean isSerialTrackingEnabledNode() {
		return customUtil.isSerialTrackingEnabledNode(this);
	}

	public YFS_Node_Notification_Period getNodeNotificationPeriod(YFSContext oEnv, YDate date) {
		return customUtil.getNodeNotificationPeriod(this, oEnv, date);
	}

	/**
	 * The timestamp, level of service and both doubles pass through untouched, so any arithmetic
	 * on dCalcAdv and dCalcMax happens in customUtil.
	 */
	public com.pelmevel.yfc.date.YTimestamp getAdvancedNotificationDate(YFSContext oEnv, com.pelmevel.yfc.date.YTimestamp ts, String sReqLevelOfService, double dCalcAdv, double dCalcMax) {
		return customUtil.getAdvancedNotificationDate(this, oEnv, ts, sReqLevelOfService, dCalcAdv, dCalcMax);
	}

	public double getAdvance_Notification_Time() {
		return customUtil.getAdvance_Notification_Time(this);
	}

	public long getMin_Notification_Time() {
		return customUtil.getMin_Notification_Time(this);
	}

	/**
	 * Writes go through customUtil rather than setColumnValue, so how the value is stored is
	 * decided there; setMin_Notification_Time below works the same way.
	 */
	public void setAdvance_Notification_Time(double value) {
		customUtil.setAdvance_Notification_Time(this, value);
	}

	public void setMin_Notification_Time(long value) {
		customUtil.setMin_Notification_Time(this, value);
	}

	public YFS_Node_Service_Pickup_Dow getPickupScheduleForCarrierService(String sCarrierServiceCode, YDate date) {
		return customUtil.getPickupScheduleForCarrierService(this, sCarrierServiceCode, date);
	}

	/**
	 * The stored column is read raw by internalGetDock_Scheduling, while this public getter goes
	 * through customUtil, so the two calls need not return the same value.
	 */
	public String getDock_Scheduling() {
		return customUtil.getDock_Scheduling(this);
	}
}
