package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the object class which holds the planned tasks of one entity for a
 * particular PlannedDateType, from planned date and resource pool, together
 * with their total required capacity.
 */
public class YSCPlannedTaskEntityDetail implements
        Comparable {
    
    /**
     * For class YSCPlannedTaskEntityDetail
     */
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YSCPlannedTaskEntityDetail.class);

    /**
     * 
     * @param plannedTaskEntityHeader
     * @param plannedDateType
     * @param fromPlannedDate
     * @param resourcePoolKey
     */
    public YSCPlannedTaskEntityDetail(YSCPlannedTaskEntityHeader plannedTaskEntityHeader,
            String plannedDateType, YFCDate fromPlannedDate,String resourcePoolKey) {
        
        // The header is required because the context, entity name, entity key, request and target
        // date are all read through it.
        YFCObject.assertThat(plannedTaskEntityHeader != null, 
            "Planned Task entity cannot be null");
        this.plannedTaskEntityHeader = plannedTaskEntityHeader;
        this.fromPlannedDate = fromPlannedDate;
        this.plannedDateType = plannedDateType;
        this.resourcePoolKey = resourcePoolKey;
    }

    /**
     * Moves all hours that belong to this entity to the new date
     * 
     * @param numHours not used; all hours are moved
     */
    public void moveHours(double numHours) {

        // In this case, an entity is moved. Move all planned tasks that
        // belong to this entity/planned date type combination.

        plannedTasksToMove.addAll(getPlannedTasks());
        
        // hoursConsumed is set to the full required capacity whatever numHours is passed.
        hoursConsumed = getRequiredCapacity();
        if (cat.isDebugEnabled()) {
            cat.debug("Moved " + hoursConsumed + " " + getPlannedDateType() +
                " Hours from: " + getFromPlannedDate() + " to " +
                getToPlannedDate());
        }//if(cat.isDebugEnabled())

    }
    
    /**
     * The List of plannedTasks
     * 
     * @return List
     */
    public List getPlannedTasksToMove() {
        return plannedTasksToMove;
    }

    /**
     * This method returns the hours consumed.
     * 
     * @return double
     */
    public double hoursConsumed() {
        return hoursConsumed;
    }

    /**
     * This method returns the activity sequence, negated when the move is
     * not to a later date.
     * 
     * @return int
     */
    private int getActivitySequence() {
        YSCRPRequestHelper helper = YSCRPHelperFactory.getInstance()
                .getRequestHelper(getEntityName());
        int seqNum = helper.getDateTypeSequence(getContext(),
                getPlannedDateType());
        // A positive day difference keeps the sequence as it is; a zero or negative one negates
        // it, so a move to the same date counts as not later.
        int shift = YFCDateUtils.diffDays(getFromPlannedDate(),
                getToPlannedDate());
        if (shift > 0) {
            return seqNum;
        } else {
            // For example, a sequence of 3 returns 3 for a later target date and -3 otherwise.
            return -seqNum;
        }//else
    }//getActivitySequence()

    /**
     * This method add the plannedTask to the collection plannedTasks.
     * 
     * @param plannedTask
     */
    public void addPlannedTask(YFS_Planned_Task plannedTask) {
        plannedTasks.add(plannedTask);
        // Required capacity is summed as tasks are added; adding the same task twice counts it
        // twice.
        reqCapacity += plannedTask.getRequired_Capacity();
    }//addPlannedTask(YFS_Planned_Task)

    /**
     * This method returns the plannedTaskEntityHeader
     * 
     * @return YSCPlannedTaskEntityHeader
     */
    public YSCPlannedTaskEntityHeader getPlannedTaskEntityHeader() {
        return plannedTaskEntityHeader;
    }//getPlannedTaskEntityHeader()

    /**
     * This method returns the context for this entity detail
     * 
     * @return YFSContext
     */
    public YFSContext getContext() {
        return getPlannedTaskEntityHeader().getContext();
    }//getContext()

    /**
     * This method returns the entity name.
     * 
     * @return String
     */
    public String getEntityName() {
        return getPlannedTaskEntityHeader().getEntityName();
    }//getEntityName()

    /**
     * This method returns the entity key.
     * 
     * @return String
     */
    public String getEntityKey() {
        return getPlannedTaskEntityHeader().getEntityKey();
    }//getEntityKey()

    /**
     * This method returns the planned date type.
     * 
     * @return String
     */
    public String getPlannedDateType() {
        return plannedDateType;
    }//getPlannedDateType()
    
    /**
     * This method returns the planned from date.
     * 
     * @return YFCDate
     */
    public YFCDate getFromPlannedDate() {
        return fromPlannedDate;
    }//getFromPlannedDate()

    /**
     * This method returns the resourcePoolKey identifying the resource pool where 
     * hours are consumed.
     * 
     * @return String
     */
    public String getResourcePoolKey(){
        return resourcePoolKey;
    }//getResourcePoolKey()
    
    /**
     * This method returns the to planned date.
     * 
     * @return YFCDate
     */
    public YFCDate getToPlannedDate() {
        return getPlannedTaskEntityHeader().getToPlannedDate();
    }//getToPlannedDate()

    /**
     * This method returns the List of planned tasks.
     * 
     * @return List
     */
    public List getPlannedTasks() {
        return plannedTasks;
    }//getPlannedTasks()

    /**
     * This method returns the required capacity.
     * 
     * @return double
     */
    public double getRequiredCapacity() {
        return reqCapacity;
    }

    /**
     * This method returns the YSCRPRequest.
     * 
     * @return YSCRPRequest
     */
    public YSCRPRequest getRequest(){
        return getPlannedTaskEntityHeader().getRequest();
    }//getRequest()
    /**
     * The comparison for this entity detail. The detail with the higher activity
     * sequence sorts first; on a tie, the one with the smaller required capacity.
     */
    @Override
    public int compareTo(Object other) {
        return compareTo((YSCPlannedTaskEntityDetail) other);
    }

    /**
     * This method compares the activity sequence of this object and "other" object
     * 
     * @param other
     *            an object of YSCPlannedTaskEntityDetail
     * 
     * @return int
     */
    private int compareTo(YSCPlannedTaskEntityDetail other) {
        // Each comparison looks up the activity sequence through the helper and the dates again,
        // so ordering depends on the current target date of the header.
        int thisActivitySequence = this.getActivitySequence();
        int otherActivitySequence = other.getActivitySequence();
        if (thisActivitySequence > otherActivitySequence) {
            // A higher activity sequence sorts first: 5 before 2, and -2 before -5.
            return -1;
        } else if (thisActivitySequence < otherActivitySequence) {
            return 1;
        } else {
            // On equal sequences the smaller required capacity sorts first, such as 4.0 before
            // 8.0.
            if (this.getRequiredCapacity() < other.getRequiredCapacity()) {
                return -1;
            } else {
                if (this.getRequiredCapacity() > other.getRequiredCapacity()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        }
    }
    

    /**
     * The header of the entity this detail belongs to.
     */
    private YSCPlannedTaskEntityHeader plannedTaskEntityHeader = null;

    /**
     * The planned date type.
     */
    private String plannedDateType = null;
    
    /**
     * The resource pool key. 
     */
    private String resourcePoolKey = null;
    /**
     * The planned date the tasks are moved from.
     */
    private YFCDate fromPlannedDate = null;

    /**
     * The total required capacity of the planned tasks.
     */
    private double reqCapacity = 0.0;

    /**
     * Instance variable for double.  This identifies the capacity consumed in this entity.
     */
    private double hoursConsumed = 0.0;
    
    /**
     * The planned tasks of this detail.
     */
    private List plannedTasks = new ArrayList();

    /**
     * The planned tasks to be moved.
     */
    private List plannedTasksToMove = new ArrayList();

}//YSCPlannedTaskEntityDetail
