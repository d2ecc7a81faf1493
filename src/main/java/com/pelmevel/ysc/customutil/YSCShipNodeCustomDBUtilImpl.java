/*
 * Answers ship-node questions for the rest of the program: tag and serial capture rules, minimum
 * and advance notification times, shipping calendar, pickup schedule and a few flag reads. Minimum
 * notification times come either from the getNodeMinimumNotificationTime user exit or from the
 * node's notification period that best matches the date. The resulting map is cached as an
 * attribute on the ship node object. getMinNotificationTime reads one entry from that map.
 * getAdvancedNotificationDate combines the matching notification period with the lazily loaded
 * shipping calendar to step a timestamp backwards.
 */
package com.pelmevel.ysc.customutil;

import com.pelmevel.shared.dbext.YSCShipNodeCustomDBUtil;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Node_Notification;
import com.pelmevel.shared.dbi.YFS_Node_Notification_Period;
import com.pelmevel.shared.dbi.YFS_Node_Service_Pickup_Dow;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeImpl;
import com.pelmevel.ycp.japi.ue.YCPGetNodeMinimumNotificationTimeUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.yfs.util.YFSAPILiterals;
import com.pelmevel.yfs.util.YFSConsts;
import com.pelmevel.yfs.util.YFSErrors;
import com.pelmevel.ysc.business.YSCEffectivePeriodHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YSCShipNodeCustomDBUtilImpl implements YFSAPILiterals, YFSErrors,
		YFSConsts, YSCShipNodeCustomDBUtil {

	/**
	 * The category is created for YFS_Ship_NodeImpl, not for this class, so log and timer output
	 * appears under the ship node implementation's category.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFS_Ship_NodeImpl.class);

	/**
	 * Returns true only when every bit asked for is also set in the node's mask. For example, a
	 * node tracked only at receipt has mask 1: operation 1 gives 1&1=1 (true), while operation 0
	 * becomes 7 and 7&1=1, which is not 7 (false).
	 */
	public boolean isTagCaptureRequired(YFS_Ship_Node shipNode, int operation) {
		// no specific operation means every tag operation bit
		if (operation == 0)
			operation = 7;
		int iTagTracked = getTagTrackingBitMask(shipNode);
		return ((operation & iTagTracked) == operation);
	}

	/**
	 * Builds the input for the older user-exit path, carrying only the single default minimum time
	 * that getMinNotificationTimeOld read from the period.
	 */
	@Deprecated
	private YFCDocument getInputDocForNodeMinNotificationTime( long minNotificationTime, String shipNode, String orderReference ) {
		YFCDocument inDoc = YFCDocument.createDocument("ShipNode");
		YFCElement elem = inDoc.getDocumentElement();
        elem.setAttribute("OrderReference", orderReference );
        elem.setAttribute("ShipNode", shipNode );
        elem.setAttribute("MinimumNotificationTime", minNotificationTime );
		return inDoc;
	}

    /**
     * Builds the user-exit input with the root MinimumNotificationTime defaulted to 0.
     * Notifications with no level of service set the root value instead of adding a child. The
     * NodeNotificationList element is created whenever the period has notifications, so it can be
     * empty when all of them lack a level.
     */
    private YFCDocument getInputDocForNodeMinNotificationTime( String shipNode, String orderReference, YFS_Node_Notification_Period period ) {
        YFCDocument inDoc = YFCDocument.createDocument("ShipNode");
        YFCElement elem = inDoc.getDocumentElement();
        elem.setAttribute("OrderReference", orderReference );
        elem.setAttribute("ShipNode", shipNode );
        elem.setAttribute("MinimumNotificationTime", 0L);
        if( period != null && period.getNode_NotificationList().size() > 0 ) {
            YFCElement elemNotificationList = elem.createChild("NodeNotificationList");
            Iterator iter = period.getNode_NotificationList().iterator();
            while( iter.hasNext() ) {
                YFS_Node_Notification oNotification = (YFS_Node_Notification) iter.next();
                // If several notifications have no level of service, each one overwrites the root
                // attribute, so the last one iterated wins.
                if( YFCCommon.isVoid(oNotification.getLevel_Of_Service()) )
                    elem.setAttribute("MinimumNotificationTime",oNotification.getMin_Notification_Time());
                else {
                    YFCElement elemNotification = elemNotificationList.createChild("NodeNotification");
                    elemNotification.setAttribute("LevelOfService", oNotification.getLevel_Of_Service() );
                    elemNotification.setAttribute("MinimumNotificationTime", oNotification.getMin_Notification_Time() );
                }
            }
        }
        return inDoc;
    }

    /**
     * Reads only the root MinimumNotificationTime of the exit's output; the rush code passed in
     * does not take part in the lookup.
     */
    @Deprecated
    private long processOutputDocForNodeMinNotificationTime( YFCDocument extDoc, String sRushCode ) {
        YFCElement root = extDoc.getDocumentElement();
        long minNotificationTime = root.getLongAttribute("MinimumNotificationTime");
        return minNotificationTime;
    }

    /**
     * Turns the exit output into notification objects: first an entry with no level of service
     * carrying the root value, then one entry per child element. getMinNotificationTimeMap later
     * keys that first entry as "".
     */
    private List processOutputDocForNodeMinNotificationTime( YFCDocument extDoc ) {
		YFCElement root = extDoc.getDocumentElement();
		long minNotificationTime = root.getLongAttribute("MinimumNotificationTime");
        List listNotifications = new ArrayList();
        YFS_Node_Notification oNotify = YFS_Node_Notification.newInstance( );
        oNotify.setMin_Notification_Time(minNotificationTime);
        listNotifications.add(oNotify);
        YFCElement elemList = root.getChildElement("NodeNotificationList");
        if( elemList != null ) {
            Iterator iter = elemList.getChildren();
            while( iter.hasNext() ) {
                YFCElement elem = (YFCElement) iter.next();
                oNotify = YFS_Node_Notification.newInstance();
                oNotify.setLevel_Of_Service(elem.getAttribute("LevelOfService") );
                // A child without MinimumNotificationTime counts as 0 rather than failing.
                oNotify.setMin_Notification_Time(elem.getLongAttribute("MinimumNotificationTime",0L));
                listNotifications.add(oNotify);
            }
        }
        return listNotifications;
    }

    /**
     * Caches the map for the Node Minimum notification.
     * 
     * @return a map where keys are Levels Of Service and value is Minimum Notification Time in Seconds.
     */
    public Map getMinNotificationTimeMap(YFS_Ship_Node shipNode, YFSContext oEnv, String sOrganizationCode, String sOrderReference, YDate date) {
        YFS_Node_Notification_Period oPeriod = null;
        
        // The enterprise code is put on the context as a user-exit parameter before the exit is
        // looked up and called.
        oEnv.setUEParam("EnterpriseCode", sOrganizationCode);
        YCPGetNodeMinimumNotificationTimeUE ue = 
                (YCPGetNodeMinimumNotificationTimeUE) oEnv.getUserExit("yfs.ue.getNodeMinimumNotificationTime.class");

        List<YFS_Node_Notification> listNotification = null;

        if (ue != null) {
            Map mapExistingUEResult = (Map) shipNode.getAttribute("yfs.ue.getNodeMinimumNotificationTime.classResults");
            if (null != mapExistingUEResult)
                return mapExistingUEResult;

            oPeriod = getNodeNotificationPeriod(shipNode, oEnv, date);
            YFCDocument inDoc = getInputDocForNodeMinNotificationTime(shipNode.getShip_Node(), sOrderReference, oPeriod);
            YFCDocument extDoc = null;

            try {
                // A failing exit is rethrown as YFCException tagged with the exit name under the
                // UserExit attribute, so callers see one exception type.
                extDoc =
                        YFCDocument.getDocumentFor(ue.getNodeMinimumNotificationTime(oEnv.getEnvironment(), inDoc.getDocument()), inDoc.getLocale());
            } catch (YFSUserExitException e) {
                YFCException ex = new YFCException(e, e.getMessage());
                ex.setAttribute("UserExit", "yfs.ue.getNodeMinimumNotificationTime.class");
                throw ex;
            }

            listNotification = processOutputDocForNodeMinNotificationTime(extDoc);
        } 
        else {
            // The key is the date's string form plus a suffix, so each distinct date builds and
            // keeps its own map.
            Map mapExistingResult = (Map) shipNode.getAttribute(date.toString() + "MinNotification");
            if (null != mapExistingResult)
                return mapExistingResult;

            oPeriod = getNodeNotificationPeriod(shipNode, oEnv, date);
            if (oPeriod != null)
                listNotification = oPeriod.getNode_NotificationList();
        }

        // An absent list is replaced by an empty one so the loop below needs no null check and
        // only the "" default is added.
        if (listNotification == null)
            listNotification = Collections.EMPTY_LIST;

        Map mapMinNotifications = new HashMap();
        Iterator iter = listNotification.iterator();
        while (iter.hasNext()) {
            YFS_Node_Notification oNotification = (YFS_Node_Notification) iter.next();
            // A void level of service maps to "". Duplicate levels overwrite each other, so the
            // later entry in the list wins.
            String sRushCode = YFCCommon.isVoid(oNotification.getLevel_Of_Service()) ? "" : oNotification.getLevel_Of_Service();
            mapMinNotifications.put(sRushCode, new Long(oNotification.getMin_Notification_Time()));
        }
        // Guarantees a default entry: with no notifications at all, the map is {""=0}.
        if (!mapMinNotifications.containsKey(""))
            mapMinNotifications.put("", new Long(0L));
        
        // Stores the map under the same key that was checked at the start of the matching branch,
        // so the next call returns early.
        if( null == ue )
            shipNode.setAttribute(date.toString() + "MinNotification", mapMinNotifications);
        else
            shipNode.setAttribute("yfs.ue.getNodeMinimumNotificationTime.classResults", mapMinNotifications);

        return mapMinNotifications;
    }

    /**
     * Superseded by getMinNotificationTimeMap; this variant calls the user exit every time.
     */
    @Deprecated
    private long getMinNotificationTimeOld(YFS_Ship_Node shipNode, YFSContext oEnv, String organizationName, String orderReference, String sRushCode) {
        try 
        {
            oEnv.setUEParam("EnterpriseCode", organizationName);
            cat.debug("NodeMinimumNotificationTimeForScheduling <----- begin ---->");
            YCPGetNodeMinimumNotificationTimeUE ue =
                    (YCPGetNodeMinimumNotificationTimeUE) oEnv.getUserExit("yfs.ue.getNodeMinimumNotificationTime.class");
            // Uses the default (empty-level) entry of the period for the context's DB date as the
            // start value. Without an exit that value is returned directly; otherwise it is sent
            // to the exit, and the exit's root value is returned.
            YFS_Node_Notification_Period oPeriod = getNodeNotificationPeriod(shipNode, oEnv, oEnv.getDBDate().getYDate());
            long lMinNotificationTime = 0;
            if (oPeriod.getNodeNotification("") != null)
                lMinNotificationTime = oPeriod.getNodeNotification("").getMin_Notification_Time();
            if (ue == null) 
            {
                return lMinNotificationTime;
            }
            YFCDocument inDoc = getInputDocForNodeMinNotificationTime(lMinNotificationTime, shipNode.getShip_Node(), orderReference);
            YFCDocument extDoc =
                    YFCDocument.getDocumentFor(ue.getNodeMinimumNotificationTime(oEnv.getEnvironment(), inDoc.getDocument()), inDoc
                            .getLocale());
            cat.debug("NodeMinimumNotificationTimeForScheduling <----- end ---->");
            return processOutputDocForNodeMinNotificationTime(extDoc, sRushCode);
        } catch (YFSUserExitException e) {
            YFCException ex = new YFCException(e, e.getMessage());
            ex.setAttribute("UserExit", "yfs.ue.getNodeMinimumNotificationTime.class");
            throw ex;
        }
    }

    public long getMinNotificationTime(YFS_Ship_Node shipNode, YFSContext oEnv, String organizationName, String orderReference, String sRushCode) 
    {
        // Uses the context's database date, so the per-date cache entry is the one for that date.
        return getMinNotificationTime(shipNode, oEnv, organizationName, orderReference, sRushCode, oEnv.getDBDate().getYDate());
    }
    
    /**
     * A void rush code is normalised to "" so it hits the default entry, while an unknown level
     * returns 0, not the default. With the map {""=120, "NEXTDAY"=60}: null gives 120, "NEXTDAY"
     * gives 60, "SECONDDAY" gives 0.
     */
    public long getMinNotificationTime(YFS_Ship_Node shipNode, YFSContext oEnv, String organizationName, String orderReference, String sRushCode, YDate date) {
        if ( YFCCommon.isVoid(sRushCode) )
            sRushCode = "";
        Long lMinNotificationTime = (Long)getMinNotificationTimeMap(shipNode, oEnv, organizationName, orderReference, date).get(sRushCode);
        if( lMinNotificationTime == null )
            return 0;
        return lMinNotificationTime.longValue();
    }
    
	/**
	 * Builds the mask read by isTagCaptureRequired. Inventory tracking sets all three low bits
	 * (7), and receipt tracking sets only bit 1, so both flags together still give 7 and neither
	 * gives 0.
	 */
	public int getTagTrackingBitMask(YFS_Ship_Node shipNode) {
		int mask = 0;
		// inventory tracking covers all tag operations, receipt tracking only the receiving bit
		if (YFCObject
				.equals("Y", shipNode.getTag_Tracked_In_Inventory())) {
			mask = mask | 7;
		}
		if (YFCObject.equals("Y", shipNode
				.getTag_Tracked_At_Receipt())) {
			mask = mask | 1;
		}
		return mask;
	}

	public boolean isDraftStatusSupported(YFS_Ship_Node shipNode) {
		// Any case of "Y" enables it; null or other values give false.
		return "Y".equalsIgnoreCase(shipNode.getDelayed_Inventory_Allocation_Support());
	}

	public boolean isPendInIgnoredForAllocation(YFS_Ship_Node shipNode) {
		return "Y".equalsIgnoreCase(shipNode.getIgnore_Pending_Allocation());
	}	

	public String getSlotGroupId(YFS_Ship_Node shipNode) {
		return "WMS-RP-" + shipNode.getShipnode_Key();
	}

	/**
	 * Returns null when the node has no shipping calendar key, because readShippingCalendar then
	 * loads nothing.
	 */
	public YFS_Calendar getShippingCalendar(YFS_Ship_Node obj) {
		readShippingCalendar(obj);

		if (obj.isShippingCalendarLoaded()) {
			return obj.internalGetShippingCalendar();
		} else {
			return null;
		}
	}

	/**
	 * Fetches the calendar through the context's cache only once per node object;
	 * setShippingCalendar marks it loaded, so later calls skip the lookup.
	 */
	private void readShippingCalendar(YFS_Ship_Node obj) {
		if (obj.isShippingCalendarLoaded() == false
				&& YFCUtils.isVoid(obj.getShipping_Calendar_Key()) == false) {

			YFS_Calendar oCalendar = YCPFactory.getCache((YFSContext) obj
					.getDBContext()).getCalendar(
					(YFSContext) obj.getDBContext(), obj
							.getShipping_Calendar_Key());

			obj.setShippingCalendar(oCalendar);
		}
	}

	/**
	 * Returns true if the serial needs to be captured while operation is
	 * SHIPPING, RECEIVING OR RETURNS
	 * 
	 * @param shipNode
	 * @param operation
	 */
	public boolean isSerialCaptureRequired(YFS_Ship_Node shipNode,
			String operation) {
		if (YFCLogUtil.isTimerEnabled()) {
			cat.beginTimer("isSerialCaptureRequired");
		}
		try {
			// RECEIVING and RETURNS read the same receiving field with different values ("REC"
			// versus "RET"), so a node captures serials for at most one of the two. Any other
			// operation string returns false.
			if ((YFCObject.equals(shipNode.getSerial_Tracked_In_Shipping(),
					"Y"))
					&& YFCObject.equals(operation, "SHIPPING")) {
				return true;
			} else if (YFCObject.equals(operation, "RECEIVING")
					&& YFCObject.equals(shipNode
							.getSerial_Tracked_Receiving(), "REC")) {
				return true;
			} else if (YFCObject.equals(operation, "RETURNS")
					&& YFCObject.equals(shipNode
							.getSerial_Tracked_Receiving(), "RET")) {
				return true;
			}
			return false;
		} finally {
			// The timer is closed in finally so that it ends on each return path above.
			if (YFCLogUtil.isTimerEnabled()) {
				cat.endTimer("isSerialCaptureRequired");
			}
		}
	}

	/**
	 * Returns true if serial tracking is enabled for the node else returns
	 * false
	 * 
	 * @param shipNode
	 */
	public boolean isSerialTrackingEnabledNode(YFS_Ship_Node shipNode) {
		if (YFCLogUtil.isTimerEnabled()) {
			cat.beginTimer("isSerialTrackingEnabledNode");
		}
		try {
			// Unlike the draft and pending-allocation flags, this comparison is case-sensitive:
			// only an exact "Y" enables tracking.
			if (!("Y".equals(shipNode.getSerial_Tracking())))
				return false;
			else
				return true;
		} finally {
			if (YFCLogUtil.isTimerEnabled()) {
				cat.endTimer("isSerialTrackingEnabledNode");
			}
		}
	}

	/**
	 * Picks the node's notification period that best matches the date. When none matches, it
	 * returns a new period tied to the node and its organisation, so the shown callers always
	 * receive a period. The timer here runs regardless of YFCLogUtil.isTimerEnabled.
	 */
	public YFS_Node_Notification_Period getNodeNotificationPeriod(
			YFS_Ship_Node oThis, YFSContext oEnv, YDate date) {
		cat.beginTimer("getNodeNotificationPeriod");
		YFS_Node_Notification_Period oBestMatching = (YFS_Node_Notification_Period) YSCEffectivePeriodHelper
				.getBestMatching(oThis.getNode_Notification_PeriodList(), date);
		if (oBestMatching == null) {
			oBestMatching = YFS_Node_Notification_Period.newInstance(oEnv);
			oBestMatching.setShip_Node(oThis);
			oBestMatching.setOrganization_Code(oThis.getNode_Org_Code());
		}
		if (cat.isDebugEnabled())
			cat.debug("For node " + oThis.getShip_Node()
					+ " best matching node notification for " + date.toString()
					+ " is " + oBestMatching);
		cat.endTimer("getNodeNotificationPeriod");
		return oBestMatching;
	}

	/**
	 * Steps back from ts in three stages: the maximum notification time in hours, then the advance
	 * time in days, then a final adjustment by the period helper for the requested level. For
	 * example, with no calendar, ts at 10:00 on day D, max 4 and advance 1: 10:00 minus 14400
	 * seconds is 06:00 on D, and minus 86400 seconds is 06:00 on D-1.
	 */
	public YTimestamp getAdvancedNotificationDate(YFS_Ship_Node oThis,
            YFSContext oEnv, YTimestamp ts, String sReqLevelOfService, double dCalcAdv, double dCalcMax) 
    {
        if( YFCCommon.isVoid(sReqLevelOfService) )
            sReqLevelOfService = "";
	    
	    YFS_Node_Notification_Period oNodeNotificationPeriod = getNodeNotificationPeriod(oThis,oEnv,ts.getYDate());
	    
        double dMaxMax = dCalcMax;
        double dMaxAdv = dCalcAdv;
        boolean bUseNotifications = oNodeNotificationPeriod != null;
        if( bUseNotifications ) 
        {
            // For a regular notification record, the larger of the configured and the calculated
            // values is kept. For any other record, the record's own values replace the calculated
            // ones.
            YFS_Node_Notification oNotification = oNodeNotificationPeriod.getNodeNotification(sReqLevelOfService);
            if( oNotification.isRegularLevelOfService() ) { // not a pseudo record
                dMaxMax = Math.max(oNotification.getMax_Notification_Time(),dCalcMax);
                dMaxAdv = Math.max(oNotification.getAdvance_Notification_Time(),dCalcAdv);
            } else {
                dMaxMax = oNotification.getMax_Notification_Time();
                dMaxAdv = oNotification.getAdvance_Notification_Time();
            }
        }
        
		YFS_Calendar oCalendar = getShippingCalendar(oThis);

		YTimestamp tsNotificationDate = null;
		// A maximum of zero or less skips the hour step and starts from ts itself.
		if (YFCDoubleUtils.greaterThan(dMaxMax, 0.0)) {
			if (oCalendar != null) {
				// With a calendar, the hours are counted as business hours, so closed periods are
				// not counted.
				tsNotificationDate = oCalendar.getTSSubtractingBusinessHours(ts,
						dMaxMax);
				cat.debug(" using oCalendar tsNotificationDate "
						+ tsNotificationDate);
			} else {
				// Without a calendar, the hours become wall-clock seconds: 4 hours gives -14400.
				tsNotificationDate = YTimestamp
						.newTimestamp(
								ts,
								(long) (-dMaxMax * 60.0 * 60.0));
				cat.debug("Not using oCalendar tsNotificationDate "
						+ tsNotificationDate);
			}
		} else {
			tsNotificationDate = ts;
		}

		// The advance time is in days and is converted to seconds, then cast to int; 1.5 days
		// gives -129600.
		tsNotificationDate = YTimestamp.newTimestamp(tsNotificationDate,
				(int) (dMaxAdv * -24.0 * 3600.0));
     
		if( bUseNotifications ) {
            tsNotificationDate = YSCEffectivePeriodHelper.getPrevTS(oNodeNotificationPeriod, sReqLevelOfService, tsNotificationDate, true );
	    }

		return tsNotificationDate;
	}

	/**
	 * Takes the first notification of the first period in list order, with no date matching. The
	 * single-value getters and setters below rely on it, and it returns null when there is no
	 * period or the first period is empty.
	 */
	private YFS_Node_Notification getFirstNodeNotification(YFS_Ship_Node oNode) {
        if( oNode.getNode_Notification_PeriodList().size() > 0 ) {
            YFS_Node_Notification_Period oPeriod =(YFS_Node_Notification_Period)oNode.getNode_Notification_PeriodList().get(0);
            if( oPeriod.getNode_NotificationList().size() > 0 ) {
                return (YFS_Node_Notification)oPeriod.getNode_NotificationList().get(0);
            }
        }
        return null;
    }
	
	/**
	 * A node without any notification reports 0.0.
	 */
	public double getAdvance_Notification_Time(YFS_Ship_Node node) {
        YFS_Node_Notification oNotification = getFirstNodeNotification(node);
        if( oNotification != null )
            return oNotification.getAdvance_Notification_Time();
        return 0.0;
    }

    public long getMin_Notification_Time(YFS_Ship_Node node) {
        YFS_Node_Notification oNotification = getFirstNodeNotification(node);
        if( oNotification != null )
            return oNotification.getMin_Notification_Time();
        return 0L; 
    }

    /**
     * Reuses the first period, or else creates one, skips its organisation validation through the
     * ValidateOrg attribute, and adds it to the node. The new notification is linked both ways, so
     * it is reachable from the period and knows its period.
     */
    private YFS_Node_Notification createFirstNodeNotification( YFS_Ship_Node node ) {
        YFS_Node_Notification oNotification = null;
        YFS_Node_Notification_Period oPeriod = null;
        if( node.getNode_Notification_PeriodList().size() > 0 ) {
            oPeriod = (YFS_Node_Notification_Period)node.getNode_Notification_PeriodList().get(0);
        } else {
            oPeriod = YFS_Node_Notification_Period.newInstance(node.getDBContext());
            oPeriod.setOrganization_Code( node.getNode_Org_Code() );
            oPeriod.setShip_Node(node);
            oPeriod.setAttribute("ValidateOrg", "N");
            node.addNode_Notification_Period(oPeriod);
        }
        oNotification = YFS_Node_Notification.newInstance(node.getDBContext());
        oPeriod.addNode_Notification(oNotification);
        oNotification.setNode_Notification_Period(oPeriod);
        return oNotification;
    }

    /**
     * Changes are ignored while the context's Agent is Change_Data_Import. Otherwise the first
     * notification is updated, or created when none exists, so a later
     * getAdvance_Notification_Time returns the new value.
     */
    public void setAdvance_Notification_Time(YFS_Ship_Node node, double value) {
        Map<String, String> appCtxInfo = ((YFSContext)node.getDBContext()).getAppContextInfoMap();
        String agentName = appCtxInfo.get("Agent");
        if (!YFCObject.isVoid(agentName) && agentName.equals("Change_Data_Import")) {
          return;
        }
        YFS_Node_Notification oNotification = getFirstNodeNotification(node);
        if( oNotification != null )
            oNotification.setAdvance_Notification_Time(value);
        else {
            oNotification = createFirstNodeNotification(node);
            oNotification.setAdvance_Notification_Time(value);
        }
    }

    /**
     * Follows the same agent check and create-if-missing rule as setAdvance_Notification_Time.
     */
    public void setMin_Notification_Time(YFS_Ship_Node node, long value) {
        Map<String, String> appCtxInfo = ((YFSContext)node.getDBContext()).getAppContextInfoMap();
        String agentName = appCtxInfo.get("Agent");
        if (!YFCObject.isVoid(agentName) && agentName.equals("Change_Data_Import")) {
          return;
        }
        YFS_Node_Notification oNotification = getFirstNodeNotification(node);
        if( oNotification != null )
            oNotification.setMin_Notification_Time(value);
        else {
            oNotification = createFirstNodeNotification(node);
            oNotification.setMin_Notification_Time(value);
        }
    }

    
    /**
     * Keeps only the pickup entries for the given carrier service, then lets the effective-period
     * helper choose the one that best matches the date.
     */
    public YFS_Node_Service_Pickup_Dow getPickupScheduleForCarrierService(YFS_Ship_Node oNode, String sCarrierServiceCode,
            YDate date) {
        return (YFS_Node_Service_Pickup_Dow) YSCEffectivePeriodHelper.getBestMatching(getPossibleServicePickupList(oNode,
                sCarrierServiceCode, date), date);
    }

    private List getPossibleServicePickupList(YFS_Ship_Node oNode, String sCarrierServiceCode, YDate oDate) {
        List<YFS_Node_Service_Pickup_Dow> listResults = new ArrayList<YFS_Node_Service_Pickup_Dow>();
        // The filter compares codes exactly, with no trimming or case folding.
        for (YFS_Node_Service_Pickup_Dow oPickup : oNode.getNode_Service_Pickup_DowList()) {
            if (YFCCommon.equals(oPickup.getCarrier_Service_Code(), sCarrierServiceCode)) {
                listResults.add(oPickup);
            }
        }
        return listResults;
    }

	public String getDock_Scheduling(YFS_Ship_Node obj) {
		String sDockSheduling = obj.internalGetDock_Scheduling();
		return sDockSheduling;
	}

}
