/*
 * Routes resource-planning calls to the planned-task, planner and manager classes, and keeps the
 * transaction cache's resource-pool consumption details in step when a planned task's capacity is
 * added, removed or moved between dates. An adjustment looks up the resource pool and the node's
 * service slot group, then calls makeCapacityUpdate once per date given; that finds or creates the
 * day's consumption detail for the pool and hands a capacity map, keyed by the pool's capacity
 * UOM, to the INV transaction cache. persistCachedResPoolConsmptnDtls then has the cache write
 * those details out. The class also converts capacity between work days and time UOMs for "WMS-RP"
 * pools.
 */
package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbclasses.YFS_Res_PoolDBHome;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.dbi.YFS_Res_Pool;
import com.pelmevel.shared.dbi.YFS_Res_Pool_Consmptn_Dtls;
import com.pelmevel.shared.dbi.YFS_Service_Slot;
import com.pelmevel.shared.dbi.YFS_Service_Slot_Group;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.inv.INVTransactionCache;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCResourcePlanningInterface;
import com.pelmevel.ycp.uom.UOMHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YSCResourcePlanningCommon implements YSCResourcePlanningInterface {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCResourcePlanningCommon.class.getName());

	public YFCDocument managePlannedTasks(YFSContext oEnv, YFCDocument inDoc){
		YSCManagePlannedTasks oPlannedTasks = new YSCManagePlannedTasks();
		return oPlannedTasks.managePlannedTasks(oEnv, inDoc);
	}

	public YFCDocument getShipmentPlannedEffort(YFSContext oEnv, YFCDocument inDoc){
		YSCResourcePlanner oResourcePlanner = new YSCResourcePlanner();
		return oResourcePlanner.getShipmentPlannedEffort(oEnv, inDoc);
	}

	/**
	 * The manager's work is done for its side effects only; this method always returns null,
	 * whatever the move did.
	 */
	public YFCDocument movePlannedTaskDate(YFSContext oEnv, String entityName, YFS_Shipment oShipment, String sPlannedDateType, YFCDate toPlannedDate) {
		YSCResourcePlanningManager resourcePlanningManager = new YSCResourcePlanningManager ();
		resourcePlanningManager.movePlannedTaskDate (oEnv, entityName, (YFCEntity) oShipment, sPlannedDateType, toPlannedDate);
		return null;
	}

	/**
	 * With delete set, the task's planned date is passed as the old date, so its capacity is
	 * subtracted there, and bCreate is forced to false; otherwise the date is the new one and the
	 * caller's bCreate is kept. A void required capacity counts as 0.
	 */
	public static void adjustCachedResPoolConsmptnDtls(YFSContext ctx, YFS_Planned_Task plannedTask, boolean delete, boolean bCreate) {
		String resourcePoolKey = plannedTask.getResource_Pool_Key();
		double adjustCapacity = 0.0;
		if (!YFCObject.isVoid(plannedTask.getRequired_Capacity())){
			adjustCapacity = plannedTask.getRequired_Capacity();
		}
		YFCDate consumptionDate = plannedTask.getPlanned_Date();
		String nodeKey = plannedTask.getNode_Key();
		if (cat.isVerboseEnabled()) cat.verbose("resourcePoolKey : " + resourcePoolKey + " consumptionDate : " + consumptionDate + " adjustCapacity : " + adjustCapacity + " RemoveConsumption : " + delete);
		
		if(delete){
			adjustCachedResPoolConsmptnDtls(ctx,nodeKey, resourcePoolKey,consumptionDate, null, adjustCapacity, false);
		}else{
			adjustCachedResPoolConsmptnDtls(ctx,nodeKey, resourcePoolKey, null, consumptionDate, adjustCapacity, bCreate);
		}
	}
	

	/**
	 * Same as the seven-argument form with bCreate fixed to true.
	 */
	public static void adjustCachedResPoolConsmptnDtls(YFSContext ctx, String nodeKey, String resourcePoolKey, YFCDate oldConsumptionDate, YFCDate newConsumptionDate, double adjustCapacity) {
		adjustCachedResPoolConsmptnDtls(ctx, nodeKey, resourcePoolKey, oldConsumptionDate, newConsumptionDate, adjustCapacity, true);
	}
	
	/**
	 * Throws INV10014 when the pool key finds no pool and INV10031 when the node has no service
	 * slot group. The old date is updated before the new one, so a move takes the capacity off one
	 * day and then puts it on the other; with both dates null the lookups still run but nothing is
	 * updated.
	 */
	public static void adjustCachedResPoolConsmptnDtls(YFSContext ctx, String nodeKey, String resourcePoolKey, YFCDate oldConsumptionDate, YFCDate newConsumptionDate, double adjustCapacity, boolean bCreate) {

		YFS_Res_Pool resourcePool = YFS_Res_PoolDBHome.getInstance().selectWithPK(ctx, resourcePoolKey);
		if (resourcePool == null) {
			YFCException ex = new YFCException("INV10014");
			ex.setAttribute("ResourcePoolKey", resourcePoolKey);
			throw ex;
		}
		
		YFS_Ship_Node shipNode = YCPFactory.getInstance().getShipNode(ctx, nodeKey);
		// The slot group is found by the capacity organization code of the node's organization
		// together with the node's slot group id.
		YFS_Service_Slot_Group serviceSlotGroup = YFSRuleManager.getServiceSlotGroup(ctx, shipNode.getOrganization().getCapacity_Organization_Code(), shipNode.getSlotGroupId());
		if (serviceSlotGroup == null) {
			YFCException ex = new YFCException("INV10031");
			ex.setAttribute("ServiceSlotGroupId", shipNode.getSlotGroupId());
			throw ex;
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("Old ConsumptionDate : " + oldConsumptionDate + " New ConsumptionDate : " + newConsumptionDate);
		}

		if (oldConsumptionDate != null) {
			makeCapacityUpdate(ctx, resourcePool, serviceSlotGroup, oldConsumptionDate, -adjustCapacity, false);
		}

		if (newConsumptionDate != null) {
			makeCapacityUpdate(ctx, resourcePool, serviceSlotGroup, newConsumptionDate, adjustCapacity, bCreate);
		}
	}
	
	public static void persistCachedResPoolConsmptnDtls(YFSContext ctx){
		INVTransactionCache invCache = INVFactory.getCache(ctx);
		invCache.persistCachedResPoolConsmptnDtls(ctx);

	}

	private static void makeCapacityUpdate(YFSContext ctx, YFS_Res_Pool resourcePool, YFS_Service_Slot_Group serviceSlotGroup, YFCDate consumptionDate, double adjustCapacity, boolean bCreate) {
		cat.verbose("Inside makeCapacityUpdate");
		// Moves the given date object to the start of its day, so the lookup below matches details
		// by day rather than by time.
		consumptionDate.setBeginOfDay();
		YDate yCnsDate = consumptionDate.getYDate();
		Map mCapMap = new HashMap();
		List consmptnDtlsList = new ArrayList();
		// Replaces the empty list created above with the cache's details for that day.
		consmptnDtlsList = getResourcePoolConsumptionDetailsForConsumptionDate(ctx, yCnsDate);
		if (cat.isVerboseEnabled())cat.verbose("# of ResPoolConsmptnDtls matching the consumptionDate " + yCnsDate + " : " + consmptnDtlsList.size());
		// Picks the first non-null detail for this resource pool, or null if the day has none.
		YFS_Res_Pool_Consmptn_Dtls resPoolConsDtls = getResPoolConsmptnDtlsForResourcePool(consmptnDtlsList, resourcePool);
		double newCapacity = 0;
		// No detail for this pool on this day: a removal returns at once, since there is nothing
		// to subtract; an addition creates a detail spanning the group's top-level slot and passes
		// adjustCapacity unchanged.
		if (resPoolConsDtls == null) {
			
			// Nothing to remove
			if (adjustCapacity < 0) return;
			
			YFS_Service_Slot parentSlot = null;
			// The top-level slot is the first one, in list order, whose parent slot key is void.
			for (Iterator<YFS_Service_Slot> i = serviceSlotGroup.getServiceSlotList().iterator(); i.hasNext();) {
				YFS_Service_Slot childSlot = (YFS_Service_Slot) i.next();
				if (YFCObject.isVoid(childSlot.getParent_Slot_Key())) {
					parentSlot = childSlot;
					break;
				}
			}
			cat.debug("parentSlot will never be null. If it is null, better we get an NPE...");
			if(cat.isDebugEnabled())cat.debug("parentSlot.startTime:parentSlot.endTime| " + parentSlot.getStart_Time() + ":" + parentSlot.getEnd_Time());
			resPoolConsDtls = establishResourcePoolConsumptionDetails(ctx, resourcePool, yCnsDate, parentSlot.getStart_Time(), parentSlot.getEnd_Time());

			mCapMap.put(resourcePool.getCapacity_Uom(), new Double(adjustCapacity));

		} else {
			// An existing detail with a positive amount: with bCreate the amount is passed as is,
			// otherwise it becomes the amount minus the detail's current capacity, e.g. 8
			// requested with 5 current gives 3. Zero or negative amounts, such as -4 for a
			// removal, go in unchanged.
			if(adjustCapacity > 0)	{
				if(bCreate)
					newCapacity = adjustCapacity;
				else
					newCapacity = adjustCapacity - resPoolConsDtls.getCurrentCapacity(resourcePool.getCapacity_Uom());
				mCapMap.put(resourcePool.getCapacity_Uom(), new Double(newCapacity));
				if (cat.isVerboseEnabled())cat.verbose("newCapacity : " + newCapacity);
			}
			else	{
				mCapMap.put(resourcePool.getCapacity_Uom(), new Double(adjustCapacity));
				if (cat.isVerboseEnabled())cat.verbose("adjustCapacity : " + adjustCapacity);
			}
		}
		adjustCachedResPoolConsmptnDtls(ctx, resPoolConsDtls, mCapMap);
	}

	/**
	 * Matches on the resource pool key held by each detail's capacity-consumption record; null
	 * entries are skipped.
	 */
	private static YFS_Res_Pool_Consmptn_Dtls getResPoolConsmptnDtlsForResourcePool(List consmptnDtlsList, YFS_Res_Pool resourcePool) {
		YFS_Res_Pool_Consmptn_Dtls oConsmptnDtls;
		for (int i = 0; i < consmptnDtlsList.size(); i++) {
			oConsmptnDtls = (YFS_Res_Pool_Consmptn_Dtls) consmptnDtlsList.get(i);
			if (oConsmptnDtls == null) {
				continue;
			}

			if (YFCObject.equals(oConsmptnDtls.getResPoolCapctyConsmptn().getResource_Pool_Key(), resourcePool.getResource_Pool_Key())) {
				return oConsmptnDtls;
			}

			cat.verbose("Resource_Pool_Id is not matched. Continue with the next Res_Pool_Consmptn_Dtls.");
		}
		return null;
	}

	/**
	 * The map holds a single entry, the pool's capacity UOM mapped to the amount, and the cache
	 * applies it to the given detail.
	 */
	private static void adjustCachedResPoolConsmptnDtls(YFSContext ctx, YFS_Res_Pool_Consmptn_Dtls resPoolConsDtls, Map mCapMap) {
		INVTransactionCache invCache = INVFactory.getCache(ctx);
		invCache.adjustCachedResPoolConsmptnDtls(ctx, resPoolConsDtls, mCapMap);
	}

	/**
	 * Requests a slot-based detail with overridden capacity for the given window, leaving every
	 * resource, order and work-order identifier null or zero; each call draws a fresh reservation
	 * ID.
	 */
	private static YFS_Res_Pool_Consmptn_Dtls establishResourcePoolConsumptionDetails(YFSContext ctx, YFS_Res_Pool resourcePool, YDate consumptionDate, YTime startTime, YTime endTime) {

		INVTransactionCache invCache = INVFactory.getCache(ctx);
		String sResourceID = null;
		String sResourceKey = null;
		String sOrderHeaderKey = null;
		String sOrderLineKey = null;
		String sWorkOrderKey = null;
		long lApptSeq = 0;
		String sWorkOrderApptKey = null;
		boolean isSlotBased = true;
		boolean isOverriddenCapacity = true;
		String sReservationID = YSCResourcePlanningCommon.getNextReservationIdforPlannedTask(ctx);
		if(cat.isDebugEnabled())cat.debug("isSlotBased:startTime:endTime| " + isSlotBased + ":" + startTime + ":" + endTime);

		return invCache.getResPoolConsmptnDtlsFromCachedList(ctx, resourcePool.getResource_Pool_Key(), sResourceID, sResourceKey, consumptionDate, startTime, endTime, sReservationID, sOrderHeaderKey, sOrderLineKey, null, sWorkOrderKey, lApptSeq, sWorkOrderApptKey, isSlotBased, isOverriddenCapacity);
	}

	private static String getNextReservationIdforPlannedTask(YFSContext ctx) {
		// Each call takes the next value of the planned-task reservation sequence, so every new
		// detail gets its own ID.
		long reservationID = ctx.getNextDBSeqNo("SEQ_PLANNED_TASK_CAP_RESV_ID", 24);
		return String.valueOf(reservationID);
	}

	private static List getResourcePoolConsumptionDetailsForConsumptionDate(YFSContext ctx, YDate yConsumptionDate) {
		INVTransactionCache invCache = INVFactory.getCache(ctx);
		return invCache.getResPoolConsmptnDtlsForConsumptionDate(ctx, yConsumptionDate);
	}

	/**
	 * Capacity in work days becomes hours by multiplying by the node's default person-day hours,
	 * then goes from "HR" to the target UOM; e.g. 2 days at 8 hours gives 16 HR before conversion.
	 * Other pools, or a void UOM, get the value back unchanged.
	 */
	public double convertFromWorkDayToUOM(YFSContext oEnv, YFS_Res_Pool oResPool, double dCapacityInWorkDay, String sToSomeTimeUOM) {
		// Return as it is if the resource pool is not a WMS one or the to UOM is void

		if(!YFCObject.equals(oResPool.getPurpose(), "WMS-RP") ||
				YFCObject.isVoid(sToSomeTimeUOM)) {
			
			return dCapacityInWorkDay;

		} else {

			YFS_Ship_Node oNode = YCPFactory.getInstance().getShipNode(oEnv, oResPool.getNode_Key());
			Long oWorkDayHours = oNode.getDefault_Person_Day_Hours();
			// Missing person-day hours count as 0, which makes the hour total 0 and the method
			// return 0.0 below.
			long nWorkDayHours = (oWorkDayHours == null ? 0 : oWorkDayHours.longValue());
			double dCapacityInHours = dCapacityInWorkDay * (nWorkDayHours);

			// Zero or negative hour totals return 0.0 without calling the UOM converter.
			if(YFCDoubleUtils.lessThanEqualTo(dCapacityInHours,0)) return 0.0;
			
			UOMHelper oUOMHelper = new UOMHelper();
			return oUOMHelper.convertUOM("HR", sToSomeTimeUOM, dCapacityInHours , oEnv);

		}

	}

	/**
	 * The inverse of convertFromWorkDayToUOM: the amount is converted to "HR" and divided by the
	 * node's person-day hours, e.g. 16 HR at 8 hours per day gives 2 work days.
	 */
	public double convertFromUOMToWorkDay(YFSContext oEnv, YFS_Res_Pool oResPool, double dCapacityInFromUOM, String sFromSomeTimeUOM) {
		// Return as it is if the resource pool is not a WMS one or the from UOM is void

		// Uses the ship node's default person day hours for WMS resources.
		
		if(!YFCObject.equals(oResPool.getPurpose(), "WMS-RP") ||
				YFCObject.isVoid(sFromSomeTimeUOM)) {
			
			return dCapacityInFromUOM;

		} else {

			YFS_Ship_Node oNode = YCPFactory.getInstance().getShipNode(oEnv, oResPool.getNode_Key());
			Long oWorkDayHours = oNode.getDefault_Person_Day_Hours();
			long nWorkDayHours = (oWorkDayHours == null ? 0 : oWorkDayHours.longValue());

			// Zero or negative input returns 0.0 before any conversion.
			if(YFCDoubleUtils.lessThanEqualTo(dCapacityInFromUOM,0)) return 0.0;
			
			UOMHelper oUOMHelper = new UOMHelper();
			double dCapacityInHours= oUOMHelper.convertUOM(sFromSomeTimeUOM, "HR", dCapacityInFromUOM, oEnv);
			double dCapacityInWorkDay = 0;
			// With no positive person-day hours the division is skipped and 0 is returned rather
			// than dividing by zero.
			if(YFCDoubleUtils.greaterThan(nWorkDayHours, 0))
				dCapacityInWorkDay = dCapacityInHours / nWorkDayHours;
			return dCapacityInWorkDay;

		}

	}

}
