package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the planned tasks of one entity, identified by entity name and key, so the whole entity
 * can be moved to a new planned date. Headers sort by delivery-days buffer, then required
 * capacity, then entity key.
 */
public class YSCPlannedTaskEntityHeader implements Comparable	{
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCPlannedTaskEntityHeader.class);

	public YSCPlannedTaskEntityHeader (YFSContext ctx, String entityName, String entityKey)	{
		this.ctx = ctx;
		this.entityName = entityName;
		this.entityKey = entityKey;
	}

	public void setMoveToPlannedDate (YFCDate toPlannedDate)	{
		this.toPlannedDate = toPlannedDate;
	}

	public YFCDate getToPlannedDate ()	{
		return this.toPlannedDate;
	}

	public void moveEntity ()	{
		moveHours (getRequiredCapacity ());
	}

	/**
	 * Details are sorted and then visited in order until the requested hours are used up. If
	 * numHours is zero or negative, nothing moves. The header's total rises by whatever each
	 * detail reports as consumed, and it is never reset between calls.
	 */
	public void moveHours (double numHours)	{
		List plannedTaskEntityDtls = getPlannedTaskEntityDtlList ();
		Collections.sort (plannedTaskEntityDtls);

		YSCPlannedTaskEntityDetail plannedTaskEntityDtl = null;
		int numEntityDtls = plannedTaskEntityDtls.size ();

		if(cat.isDebugEnabled ()) cat.debug ("Consider Moving " + numHours + " Hours for Entity: " + getEntityName () + "|" + getEntityKey ());

		for (int i=0; i < numEntityDtls && numHours > 0; i++)	{
			plannedTaskEntityDtl = (YSCPlannedTaskEntityDetail)plannedTaskEntityDtls.get (i);
			plannedTaskEntityDtl.moveHours (numHours);
			hoursConsumed += plannedTaskEntityDtl.hoursConsumed ();
			// Each detail reports how much it actually took, which can be less than offered. The
			// remainder passes to the next detail, e.g. 10 requested, 6 consumed, leaves 4 for the
			// next one.
			numHours -= plannedTaskEntityDtl.hoursConsumed ();
		}
	}
	
	public double hoursConsumed ()	{
		return hoursConsumed;
	}

	/**
	 * Tasks that share a date type, planned date and resource pool go into one detail. The
	 * composite key is a plain concatenation, so every task for that combination adds to the same
	 * detail and to the header's total required capacity.
	 */
	public void addPlannedTask (YFS_Planned_Task plannedTask) {
		String resourcePoolKey = plannedTask.getResource_Pool_Key ();
		String plannedDateType = plannedTask.getPlanned_Date_Type ();
		YFCDate fromPlannedDate = plannedTask.getPlanned_Date ();

		String key = plannedDateType + fromPlannedDate.toString () + resourcePoolKey;
		
		YSCPlannedTaskEntityDetail plannedTaskEntityDtl = (YSCPlannedTaskEntityDetail)keyPlannedTaskDtlsMap.get (key);
		if (YFCObject.isNull (plannedTaskEntityDtl))	{
			plannedTaskEntityDtl = new YSCPlannedTaskEntityDetail (this, plannedDateType, fromPlannedDate, resourcePoolKey);
			keyPlannedTaskDtlsMap.put (key, plannedTaskEntityDtl);
			plannedTaskEntityDtlList.add(plannedTaskEntityDtl);
			
			// set the current start planned date
			if (YFCDateUtils.diffDays (fromPlannedDate, startPlannedDate) > 0)
				startPlannedDate = fromPlannedDate;
		}

		plannedTaskEntityDtl.addPlannedTask (plannedTask);
		
		reqCapacity += plannedTask.getRequired_Capacity ();
	}

	public List getPlannedTaskEntityDtlList ()	{
		return plannedTaskEntityDtlList;
	}

	public YFSContext getContext ()	{
		return this.ctx;
	}
	
	public String getEntityName ()	{
		return this.entityName;
	}

	public String getEntityKey ()	{
		return this.entityKey;
	}
	
	public double getRequiredCapacity ()	{
		return this.reqCapacity;
	}

	public YFCDate getStartDate ()	{
		return this.startPlannedDate;
	}
	

	public YSCRPRequest getRequest ()	{
		YSCRPRequestHelper helper = YSCRPHelperFactory.getInstance ().getRequestHelper (getEntityName ());
		return helper.findRequest (getContext (), getEntityKey ());
	}
	
	/**
	 * HIGH_DATE stands in for a request with no threshold, so such an entity gets the largest
	 * possible buffer.
	 */
	public YFCDate getRequestedDeliveryDate ()	{
		// get the request threshold date, or the high date if there is none
		YFCDate t = getRequest ().getRequestThresholdDate ();
		if (YFCObject.isNull (t))
			t = YDate.HIGH_DATE;
		
		return t;
	}

	/**
	 * If the <code>DeliveryDaysBuffer</code> is <i>NEGATIVE</i>, then the entity is moving 
	 * towards the right in the timeline, causing a <i>DELAY</i> in its requested delivery. 
	 * If the entity requires to move to the "past" of the timeline, the delivery is <i>EARLY</i>.
	 */
	public int getDeliveryDaysBuffer ()	{
		// shift is positive when the target date is after the start date. For example, start on
		// day 1 and target day 4 gives shift 3; a requested day of 10 then gives a buffer of 6
		// from the target. If the date does not move later, the sign is flipped.
		int shift = YFCDateUtils.diffDays (getStartDate (), getToPlannedDate ());
		int deliveryDaysBuffer = YFCDateUtils.diffDays (getToPlannedDate (), getRequestedDeliveryDate ());
		if (shift > 0)
			return deliveryDaysBuffer;
		else
			return -deliveryDaysBuffer;
	}
	
	/*** (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 * 
	 * 
	 * This method is used to determine the order of moves from the current planned date. 
	 */
    @Override
    public int compareTo (Object other) {
    	return compareTo ((YSCPlannedTaskEntityHeader)other);
    }
    
    /**
     * Each comparison looks up the request for both sides through the helper factory, so sorting
     * many headers repeats those lookups. The order is consistent only while toPlannedDate and the
     * request dates stay fixed during the sort.
     */
    private int compareTo (YSCPlannedTaskEntityHeader other) {
    	int thisDeliveryDaysBuffer = getDeliveryDaysBuffer ();
    	int otherDeliveryDaysBuffer = other.getDeliveryDaysBuffer ();
    	
		if(cat.isDebugEnabled ()) {
			cat.debug ("getEntityKey()|other.getEntityKey(): " + getEntityKey ()+ "|"+other.getEntityKey ());
			cat.debug ("thisDeliveryDaysBuffer|otherDeliveryDaysBuffer: " + thisDeliveryDaysBuffer + "|" + otherDeliveryDaysBuffer);
			cat.debug ("getRequiredCapacity|other.getRequiredCapacity: " + getRequiredCapacity() + "|" + other.getRequiredCapacity ());
		}
    	
		// entities with the largest delivery days buffer come first
		if (thisDeliveryDaysBuffer > otherDeliveryDaysBuffer)
    		return -1;	//see above
    	else if (thisDeliveryDaysBuffer < otherDeliveryDaysBuffer)
    		return 1;
    	else {
    		// we want to first look at lighter entities, so that we move as many as possible
    		// using the minimum resource. this will minimize capacity constraint in most places where it matters.
    		if (getRequiredCapacity () < other.getRequiredCapacity ())
    			return -1;
    		else if (getRequiredCapacity () > other.getRequiredCapacity ())
    			return 1;
    		else
    			return getEntityKey ().compareTo (other.getEntityKey ());	// tie-break on the entity key
    	}
    }
    

	private YFSContext ctx = null;
	private String entityName = null;
	private String entityKey = null;
	private double reqCapacity = 0.0;										// total capacity required by all the planned tasks
	private double hoursConsumed = 0.0;
	private YFCDate toPlannedDate = YFCDate.HIGH_DATE;
	private YFCDate startPlannedDate = YFCDate.HIGH_DATE;
	private List plannedTaskEntityDtlList = new ArrayList();
	private Map keyPlannedTaskDtlsMap = new HashMap();
}
