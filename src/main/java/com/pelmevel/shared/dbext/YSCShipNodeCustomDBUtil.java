package com.pelmevel.shared.dbext;

import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Node_Notification_Period;
import com.pelmevel.shared.dbi.YFS_Node_Service_Pickup_Dow;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.Map;

/**
 * The custom methods of YFS_Ship_Node (capture rules, calendars, notification times, pickup
 * schedules), answered by a replaceable implementation.
 */
public interface YSCShipNodeCustomDBUtil {

	/** Tells whether tags are captured for every bit of the operation. */
	boolean isTagCaptureRequired(YFS_Ship_Node shipNode, int operation);

	/** Minimum notification times by level of service ("" for the default). */
	Map getMinNotificationTimeMap(YFS_Ship_Node shipNode, YFSContext oEnv, String sOrganizationCode, String sOrderReference, YDate date);

	/** Minimum notification time for the rush code today. */
	long getMinNotificationTime(YFS_Ship_Node shipNode, YFSContext oEnv, String organizationName, String orderReference, String sRushCode);

	/** Minimum notification time for the rush code on the date. */
	long getMinNotificationTime(YFS_Ship_Node shipNode, YFSContext oEnv, String organizationName, String orderReference, String sRushCode, YDate date);

	/** The tag operation bits tracked at the node. */
	int getTagTrackingBitMask(YFS_Ship_Node shipNode);

	/** Tells whether draft status (delayed allocation) is supported. */
	boolean isDraftStatusSupported(YFS_Ship_Node shipNode);

	/** Tells whether pending-in is ignored for allocation. */
	boolean isPendInIgnoredForAllocation(YFS_Ship_Node shipNode);

	/** The shipping calendar of the node, or null. */
	YFS_Calendar getShippingCalendar(YFS_Ship_Node obj);

	/** Tells whether serials are captured for the operation. */
	boolean isSerialCaptureRequired(YFS_Ship_Node shipNode, String operation);

	/** Tells whether serial tracking is on. */
	boolean isSerialTrackingEnabledNode(YFS_Ship_Node shipNode);

	/** The notification period in force on the date. */
	YFS_Node_Notification_Period getNodeNotificationPeriod(YFS_Ship_Node oThis, YFSContext oEnv, YDate date);

	/** The time the node must be notified for a shipment at ts. */
	YTimestamp getAdvancedNotificationDate(YFS_Ship_Node oThis, YFSContext oEnv, YTimestamp ts, String sReqLevelOfService, double dCalcAdv, double dCalcMax);

	/** Advance notification time of the node's first notification. */
	double getAdvance_Notification_Time(YFS_Ship_Node node);

	/** Minimum notification time of the node's first notification. */
	long getMin_Notification_Time(YFS_Ship_Node node);

	/** Sets the advance notification time of the node's first notification. */
	void setAdvance_Notification_Time(YFS_Ship_Node node, double value);

	/** Sets the minimum notification time of the node's first notification. */
	void setMin_Notification_Time(YFS_Ship_Node node, long value);

	/** The pickup schedule of the carrier service on the date. */
	YFS_Node_Service_Pickup_Dow getPickupScheduleForCarrierService(YFS_Ship_Node oNode, String sCarrierServiceCode, YDate date);

	/** The dock scheduling flag. */
	String getDock_Scheduling(YFS_Ship_Node obj);
}
