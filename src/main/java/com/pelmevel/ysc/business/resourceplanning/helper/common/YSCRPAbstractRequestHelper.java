/*
 * Turns a resource-planning request into planned-task records that state the capacity each node,
 * task type, planned date type and resource pool needs. computePlannedTaskList takes the nodes
 * from the subclass's getNodes and, for each node, matches the node's condition sets against
 * attribute maps built from the request and its lines. It splits each line quantity into package
 * types and collects the matches as TaskHolders keyed by task type. loadEfforts then groups them
 * by planned date type, sums metrics, converts productivity-type minutes into hours and clones one
 * planned task per resource pool. getPlannedEffort wraps that list in XML shaped by an API
 * template; getMetrics reads the oCtx field, which loadEfforts sets first.
 */
package com.pelmevel.ysc.business.resourceplanning.helper.common;

import com.ibm.icu.lang.UCharacter;
import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_Task_Cond_SetDBHome;
import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Category;
import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond;
import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond_Rslt;
import com.pelmevel.shared.dbi.YFS_Planned_Task_Cond_Set;
import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_Task_Type_Res_Pool;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPEntity;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestLine;
import com.pelmevel.shared.ysc.struct.YSCItemUOMIsPalletStruct;
import com.pelmevel.shared.ysc.struct.YSCNumCasesInRequsetLineStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCounter;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class YSCRPAbstractRequestHelper implements YSCRPRequestHelper
{
    /**
     * Context passed to the is-pallet extension point in getMetrics; it is set only in
     * loadEfforts, so getMetrics called on its own sees whatever context the last loadEfforts
     * stored, or null.
     */
    YFSContext oCtx;
    /**
     * 
     * @param oEnv
     * @param request
     * @return a XML
     * 
     *         <PlannedTaskList>
     * 
     *         <PlannedTask Where=""
     *         PLANNED_TASK_KEY="12301239438209530985403" EntityName=""
     *         EntityKey="" TaskType="" PlannedDateType="" Node_Key="XYZ"
     *         PlannedDate="24-#42-03:40:00:000CST" RequiredCapacity="0.3"
     *         ResourcePoolKey="" />
     * 
     *         </PlannedTaskList>
     */

    public final YFCDocument getPlannedEffort(YFSContext oEnv, YSCRPRequest request)
    {
        // The root element name comes from the planned-task list XML name, and a planned-task
        // child is appended for each computed planned task.
        YFCDocument outDoc = YFCDocument
                .createDocument(YFS_Planned_TaskDBHome.getInstance().getListXMLName());
        YFCElement outRoot = outDoc.getDocumentElement();
        List plannedTasks = computePlannedTaskList(oEnv, request);
        // A caller can store another API name under this user-object key so that a different
        // output template is used; otherwise the template of getPlannedEffort applies.
        Object apiContextUserObjectKey = oEnv.getUserObject("getPlannedEffortApiName");
        String apiName = apiContextUserObjectKey == null ? "getPlannedEffort" : apiContextUserObjectKey.toString();
        YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(oEnv, apiName, null,
                null);
         

        // A missing template is fatal because its root and first child decide which attributes are
        // written.
        if (template == null)
            throw new YFCException("YCP0048");
        YFCElement templateRoot = template.getDocumentElement();
        // A template root with no attributes means all three root attributes are written;
        // otherwise each is written only if the template names it.
        if (templateRoot.getAttributes().size() == 0 || templateRoot.hasAttribute("EntityName"))
            outRoot.setAttribute("EntityName", request.getTableName());
        if (templateRoot.getAttributes().size() == 0 || templateRoot.hasAttribute("EntityKey"))
            outRoot.setAttribute("EntityKey", request.getPrimaryKey());
        if (templateRoot.getAttributes().size() == 0 || templateRoot.hasAttribute("Reset"))
            outRoot.setAttribute("Reset", "Y");
        // The first child of the template root is the per-task template handed to getXML for every
        // planned task.
        YFCElement tempPlannedTask = templateRoot.getFirstChildElement();
        if(cat.isDebugEnabled()){
        	cat.debug("Template Obtained: "+tempPlannedTask);
        }
        // no planned tasks when the request has no nodes
        if (plannedTasks != null)
        {
            for (Iterator i = plannedTasks.iterator(); i.hasNext();)
            {
                YFS_Planned_Task oPlannedTask = (YFS_Planned_Task) i.next();
                // A null list, returned when getNodes gives no nodes, leaves a root element with
                // only its header attributes.
                outRoot.appendChild(oPlannedTask.getXML(outDoc,tempPlannedTask));
            }
        }

        return outDoc;
    }

    /**
     * Returns every planned task for all nodes, one per resource pool of each task type and date
     * type, or null when getNodes returns null or an empty array.
     */
    public final List computePlannedTaskList(YFSContext oEnv, YSCRPRequest request)
    {

        // task type -> list of TaskHolders
        Map tasks = new HashMap();
        Map attributeMap = new HashMap();
        List effortList = new ArrayList();
        // Request attributes are loaded once into attributeMap before the node loop, and line
        // attributes are later written into the same map.
        String[] plannedNode = getNodes(request);
        if (plannedNode == null || plannedNode.length == 0)
            return null;
        loadAttributes(attributeMap, request);

        for (int i = 0; i < plannedNode.length; i++)
        {
            // The tasks map is cleared for each node, so only task types collected for the
            // current node are processed.
            tasks.clear();
            // Fills the tasks map for this node only, because it was cleared just above; the
            // efforts are then computed per task type.
            loadTasks(oEnv, plannedNode[i], request, attributeMap, tasks);
            for (Iterator keyIterator = tasks.keySet().iterator(); keyIterator.hasNext();)
            {
                String taskType = (String) keyIterator.next();
                // All nodes add to the single effortList, so the result mixes planned tasks from
                // every node.
                loadEfforts(oEnv, effortList, plannedNode[i], taskType, (List) tasks.get(taskType));
            }
        }

        return effortList;
    }

    /**
     * Planning runs per request line when the filtered list has lines, and once for the whole
     * request (line null) when it is empty.
     */
    protected final void loadTasks(YFSContext oEnv, String nodeKey, YSCRPRequest request,
            Map attributeMap, Map tasks)
    {
		// subclasses may filter the request lines relevant for the node
		List validRequestLines = filterRequestLines(oEnv, nodeKey, request);

        // filterRequestLines must not return null, because size() is called on its result.
        if (validRequestLines.size() > 0)
        {
            for (Iterator i = validRequestLines.iterator(); i.hasNext();)
            {
                YSCRPRequestLine line = (YSCRPRequestLine) i.next();

                loadAttributes(attributeMap, line);
                loadTasks(oEnv, nodeKey, request, line, attributeMap, tasks);
            }
        } // if the list of requestLines is empty, it has to mean that there
        // are no requestLines associated.
        else
        {
            // A null line makes each condition set plan a single request-level task with quantity
            // 0 and no unit of measure.
            loadTasks(oEnv, nodeKey, request, null, attributeMap, tasks);
        }
    }

    protected static final YFCLogCategory cat = YFCLogCategory.instance(YSCRPAbstractRequestHelper.class);

    /**
     * Fetches every condition set for the node, with the row limit set to Integer.MAX_VALUE, and
     * applies each one in turn to the same request or line.
     */
    protected final void loadTasks(YFSContext oEnv, String nodeKey, YSCRPRequest request,
            YSCRPRequestLine line, Map attributeMap, Map tasks)
    {
        PLTQueryBuilder oPLT = new PLTQueryBuilder();
        oPLT.appendWHERE().appendString("NODE_KEY", "=", nodeKey);

        List condSetList = YFS_Planned_Task_Cond_SetDBHome.getInstance().listWithWhere(oEnv, oPLT,
                Integer.MAX_VALUE);

        for (Iterator iterConditionSet = condSetList.iterator(); iterConditionSet.hasNext();)
        {
            YFS_Planned_Task_Cond_Set plannedTaskCondSet = (YFS_Planned_Task_Cond_Set) iterConditionSet.next();
            loadTasksForConditionSet(oEnv, plannedTaskCondSet, request, line, attributeMap, tasks);
        }
    }

    /**
     * Adds TaskHolders to the tasks map, keyed by task type, for the conditions of one set that
     * match. A request-level call stops at the first plannable condition; a line call keeps trying
     * conditions until the line quantity is used up.
     */
    protected final void loadTasksForConditionSet(YFSContext oEnv,
            YFS_Planned_Task_Cond_Set plannedTaskCondSet, YSCRPRequest request,
            YSCRPRequestLine line, Map attributeMap, Map tasks)
    {
        double quantityToPlan = 0;

        if (line != null)
        {
            quantityToPlan = line.getQuantity();
        }

        Iterator iterCond = plannedTaskCondSet.getPlanned_Task_CondList().iterator();
        // The quantity check only limits line calls: once a line is fully planned, the remaining
        // conditions of the set are skipped.
        while (iterCond.hasNext()&&(line==null ||YFCDoubleUtils.greaterThan(quantityToPlan, 0d)))
        {
            YFS_Planned_Task_Cond condition = (YFS_Planned_Task_Cond) iterCond.next();

            if (line == null)
            {
                Task task = new Task(oEnv, plannedTaskCondSet.getNode_Key(), this, request, null,
                        0, null, attributeMap, condition);
                // A condition that does not match is skipped, and the next one in the set is
                // tried.
                if(!task.isPlannable())
					continue;
                Iterator conditionResultIterator = condition.getPlanned_Task_Cond_RsltList()
                        .iterator();
                while (conditionResultIterator.hasNext())
                {
                    YFS_Planned_Task_Cond_Rslt oConditionResult = (YFS_Planned_Task_Cond_Rslt) conditionResultIterator
                            .next();
                    if (!tasks.containsKey(oConditionResult.getTask_Type()))
                    {
                        tasks.put(oConditionResult.getTask_Type(), new ArrayList());
                    }
                    List taskList = (List) tasks.get(oConditionResult.getTask_Type());
                    taskList.add(new TaskHolder(task, oConditionResult
                            .getPlanned_Date_Type(), 1));
                }
				// Only the first plannable condition produces request-level tasks; the rest of the
				// set is ignored.
				break;
            } else {
                // Each condition works on the quantity that earlier conditions of this set left
                // unplanned, so a fresh package breakup is requested here.
                if (quantityToPlan > 0)
                {
                	if(cat.isDebugEnabled()){
                		cat.debug("Quantity to plan: "+quantityToPlan);
                	}
	                // Maps each package unit of measure to a package count for the remaining
	                // quantity; the keys are walked in the map's sort order below.
	                SortedMap packageOrder = YCMFactory.getInstance().getUomFactory().getPackageBreakUp(
	                        oEnv, line.getItem_Id(), line.getUom(), line.getProduct_Class(),
	                        request.getEnterprise_Code(), plannedTaskCondSet.getNode_Key(), quantityToPlan);
	                if(cat.isDebugEnabled()){
                		cat.debug("Size of package breakup: "+packageOrder.size());
                	}
                    // The keys are copied into a list so the loop can index them; updating counts
                    // with put on existing keys later does not change this list.
                    List packageList  = new ArrayList(packageOrder.keySet());
                    int numPackageTypes = packageList.size();
                    
					// Stops early once the quantity is used up, even if more package types remain.
					for (int i=0; i < numPackageTypes && YFCDoubleUtils.greaterThan(quantityToPlan,0d); i++) {
						YFS_Item_UOM uom = (YFS_Item_UOM) packageList.get(i);
						Number numPackages = (Number) packageOrder.get(uom);
						// A zero count can come from the breakup itself; counts raised by
						// redistribution below are read when the loop reaches that index.
						if(numPackages.intValue() == 0){ // skip if there are no packages to plan
							continue;
						}

                        double taskQuantity = uom.getQuantity();
                        int numTasks = numPackages.intValue();
                        Task task = new Task(oEnv, plannedTaskCondSet.getNode_Key(), this, request, line, taskQuantity, uom, attributeMap,
                                condition);
						// A Task is built per package type because its unit of measure and
						// quantity are part of the attributes the condition is checked against.
						if(task.isPlannable()){
	                        if(cat.isDebugEnabled()){
	                        	cat.debug("Condition Satisfied is : "+condition.getPlanned_Task_Cond_Key());
	                        }
	                        
	                        Iterator conditionResultIterator = condition.getPlanned_Task_Cond_RsltList().iterator();
	                        while(conditionResultIterator.hasNext()){
	                        	YFS_Planned_Task_Cond_Rslt oConditionResult = (YFS_Planned_Task_Cond_Rslt) conditionResultIterator.next();
	                            if (!tasks.containsKey(oConditionResult.getTask_Type()))
	                            {
	                                tasks.put(oConditionResult.getTask_Type(), new ArrayList());
	                            }
	                            List taskList = (List) tasks.get(oConditionResult.getTask_Type());
	                            taskList.add(new TaskHolder(task, oConditionResult
		                            .getPlanned_Date_Type(), numTasks));
	                        }

							// Example: a breakup of 1 package of 20 and 1 of 5 for a quantity of
							// 25 plans both and leaves 25 - 20 - 5 = 0.
							quantityToPlan -= (taskQuantity * numTasks);
	                    } else {
							/*
							* These packages could not be planned; distribute their quantity
							* over the following package types of the breakup.
							*/
                            if (i < numPackageTypes - 1) {
								if(cat.isDebugEnabled()){
									cat.debug("Condition UnSatisfied is : "+condition.getPlanned_Task_Cond_Key());
								}
								// A package type that fails the condition gives its whole quantity
								// to the later package types of the breakup, and this condition
								// then tries to plan it in the smaller units.
								double qtyToDistribute = (taskQuantity * numTasks);
								for (int forwardIndex = i+1; forwardIndex< numPackageTypes && qtyToDistribute > 0; forwardIndex++){
									uom = (YFS_Item_UOM) packageList.get(forwardIndex);
									numPackages = (Number) packageOrder.get(uom);
									// Integer division drops any remainder a smaller package
									// cannot hold. Example: 20 units pushed onto a package of 5
									// adds 4 packages; onto a package of 6 it adds 3, and 2 units
									// are carried on to the next type.
									int numAddnlPackages = (int) (qtyToDistribute / uom.getQuantity());
									if(numAddnlPackages > 0){
										// Raises the count of a later key in place; the outer loop
										// reads this new count when it reaches that index, so 1
										// package of 5 becomes 5 in the example above.
										packageOrder.put(uom, new Integer(numPackages.intValue() + numAddnlPackages));
										qtyToDistribute -= (numAddnlPackages * uom.getQuantity());
									}
								}
                            }
	                    }
                    }
                }
            }
        }

    }

    /**
     * Sums a task list into counters, each weighted by the holder's numTasks. Keys: NoOfTasks,
     * NoOfPallets, NofOfCases, NoOfItems, NoOfUnits, TotalWeight; computeEffort reads them under
     * exactly these names.
     */
    public final Map getMetrics(List tasks)
    {

        Map metrics = new HashMap();
        YFCCounter numTasks = new YFCCounter(0d);
        YFCCounter numCases = new YFCCounter(0d);
        YFCCounter numItems = new YFCCounter(0d);
        YFCCounter numPallets = new YFCCounter(0d);
        YFCCounter numUnits = new YFCCounter(0d);
        YFCCounter totalWeight = new YFCCounter(0d);
        metrics.put("NoOfTasks", numTasks);
        metrics.put("NoOfPallets", numPallets);
        // The key is spelled NofOfCases, and computeEffort reads the same spelling.
        metrics.put("NofOfCases", numCases);
        metrics.put("NoOfItems", numItems);
        metrics.put("NoOfUnits", numUnits);
        metrics.put("TotalWeight", totalWeight);

        Set items = new HashSet();

        for (Iterator i = tasks.iterator(); i.hasNext();)
        {

            TaskHolder taskholder = (TaskHolder) i.next();
            Task task = taskholder.task;
            
            
            // The identifier is empty for request-level tasks, so they add nothing to NoOfItems.
            String sItemIdentifier = task.getItemIdentifier();
            YFS_Item_UOM taskUOM = task.getTaskUOM();
            YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
            YSCItemUOMIsPalletStruct oStruct = new YSCItemUOMIsPalletStruct();
            oStruct.setItemUOM(taskUOM);
			// An extension point decides whether the task's unit of measure counts as a pallet; it
			// runs with oCtx, so loadEfforts must have set the field first.
			epr.invokeExtensions(oCtx, "com.pelmevel.ysc.ep.beforeGetMetricsConfirmIsPalletEP", oStruct);			
            if (!YFCObject.isVoid(sItemIdentifier))
            {
                items.add(sItemIdentifier);
            }            
			if(oStruct.isPallet())
            {
                numPallets.increment(taskholder.numTasks);
            }
            // Rounded up per holder. Example: 3 tasks at 0.5 cases each gives ceil(1.5) = 2 cases.
            numCases.increment(Math.ceil(taskholder.numTasks * task.getNumCases()));
            // Example: 3 tasks of 12 units add 36 units; with a unit-of-measure weight of 2.5 they
            // add 7.5 to TotalWeight.
            numUnits.increment(task.taskQuantity * taskholder.numTasks);
            if (task.taskUOM != null)
            {
                totalWeight.increment(task.taskUOM.getWeight() * taskholder.numTasks);
            }
            numTasks.increment(taskholder.numTasks);
        }
        // Items are counted once per distinct enterprise, item, unit and product class, however
        // many tasks mention them.
        numItems.increment(items.size());
        return metrics;

    }

    /**
     * Selects the task type defined for the node, with the node key matched against the
     * OrganizationCode column.
     */
    private YFS_Task_Type getTask_Type(YFSContext oEnv, String nodeKey, String taskType)
    {
        PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString(YFS_Task_TypeDBHome.getInstance().getColumnName("OrganizationCode"), "=", nodeKey);
		oPLT.appendAND().appendString(YFS_Task_TypeDBHome.getInstance().getColumnName("TaskType"), "=", taskType);

        return YFS_Task_TypeDBHome.getInstance().selectWithWhere(oEnv, oPLT);
    }

    /**
     * Takes the task type's productivity type and accepts rows for either the blank equipment type
     * or the task type's primary equipment type.
     */
    private YFS_Productivity_Type getProductivity_Type(YFSContext oEnv, String nodeKey, String sTaskType)
    {
        YFS_Task_Type taskType = getTask_Type(oEnv, nodeKey, sTaskType);
        PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString(YFS_Productivity_TypeDBHome.getInstance().getColumnName("OrganizationCode"), "=", nodeKey);
		oPLT.appendAND().appendString(YFS_Productivity_TypeDBHome.getInstance().getColumnName("ProductivityType"), "=", taskType
				.getProductivity_Type());
		// The IN list holds a single space for the blank equipment type next to the primary one.
		oPLT.appendAND().appendStringForIN(YFS_Productivity_TypeDBHome.getInstance().getColumnName("EquipmentType"), new String[] { " ", taskType.getPrimary_Equipment_Type() });
		// prefer the entry for the primary equipment type over the blank one
		oPLT.appendOrderBy(YFS_Productivity_TypeDBHome.getInstance().getColumnName("EquipmentType") + " DESC");
	
        return YFS_Productivity_TypeDBHome.getInstance().selectWithWhere(oEnv, oPLT);
    }

    /**
     * Adds up planned minutes for each productivity basis flagged "Y", each rate times its metric.
     * Example: 10 minutes per batch plus 2 minutes per case over 7 cases gives 24 minutes.
     */
    private double computeEffort(YFS_Productivity_Type oProductivityType, Map metrics)
    {

        double effort = 0;

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Batch_Appl()))
        {
            effort += oProductivityType.getPlanned_Mins_Per_Batch();
        }

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Pallet_Appl()))
        {
            // intValue truncates the counters; only TotalWeight below is used as a double.
            effort += oProductivityType.getPlanned_Mins_Per_Pallet()
                    * ((YFCCounter) metrics.get("NoOfPallets")).intValue();
        }

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Case_Appl()))
        {
            effort += oProductivityType.getPlanned_Mins_Per_Case()
                    * ((YFCCounter) metrics.get("NofOfCases")).intValue();
        }

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Item_Appl()))
        {
            effort += oProductivityType.getPlanned_Mins_Per_Item()
                    * ((YFCCounter) metrics.get("NoOfItems")).intValue();
        }

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Unit_Appl()))
        {
            effort += oProductivityType.getPlanned_Mins_Per_Unit()
                    * ((YFCCounter) metrics.get("NoOfUnits")).intValue();
        }

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Unit_Wt_Appl()))
        {
            // Weight is used unrounded, so fractional weights add fractional minutes.
            effort += oProductivityType.getPlanned_Mins_Per_Unit_Wt()
                    * ((YFCCounter) metrics.get("TotalWeight")).doubleValue();
        }

        if (YFCObject.equals("Y", oProductivityType.getIs_Planned_Per_Task_Appl()))
        {
            effort += oProductivityType.getPlanned_Mins_Per_Task()
                    * ((YFCCounter) metrics.get("NoOfTasks")).intValue();
        }

        return effort;
    }

    /**
     * Builds the planned tasks for one node and task type: one per planned date type, cloned for
     * every resource pool of the task type.
     */
    private void loadEfforts(YFSContext oEnv, List colEfforts, String nodeKey, String taskType,
            List tasks)
    {
    	//Passing the oEnv parameter to the variable oCtx as we need to access that to Invoke beforeGetMetricsConfirmIsPalletEP EP
        oCtx = oEnv;
        // A single productivity type covers every date-type group of this task type.
        YFS_Productivity_Type oProductivityType = getProductivity_Type(oEnv, nodeKey, taskType);

        // get the tasks by planned date type
        // one planned task is created per planned date type
        Map tasksByPlannedDateType = getTasksByPlannedDateType(tasks);

        for (Iterator keyIterator = tasksByPlannedDateType.keySet().iterator(); keyIterator.hasNext();)
        {
            String sPlannedDateType = (String) keyIterator.next();
            List taskList = (List) tasksByPlannedDateType.get(sPlannedDateType);
            // Metrics and effort are computed only over the holders of this date type.
            Map metrics = getMetrics(taskList);
            double effort = computeEffort(oProductivityType, metrics);
            // The first holder supplies the request, line and helper for the date lookup; every
            // holder in the group shares its date type.
            TaskHolder taskHolder = (TaskHolder) taskList.get(0);
            Task task = taskHolder.task;
            YFS_Planned_Task oPlannedTask = YFS_Planned_Task.newInstance(oEnv);
            oPlannedTask.setNode_Key(nodeKey);
            oPlannedTask.setPlanned_Date_Type(taskHolder.dateType);
            /*
             * If line is void, find the date from request.
             */
            if(YFCObject.isVoid(task.line)){
            	// The date comes from the line when the task came from a line, otherwise from the
            	// request.
            	oPlannedTask.setPlanned_Date(task.helper.getDate(oEnv, taskHolder.dateType, task.request));
            } else {
            	oPlannedTask.setPlanned_Date(task.helper.getDate(oEnv, taskHolder.dateType, task.line));
            }
            
            
            oPlannedTask.setEntity_Name(task.request.getTableName());
            oPlannedTask.setEntity_Key(task.request.getPrimaryKey());
            oPlannedTask.setTask_Type(taskType);
            // The effort is in minutes and the required capacity is stored as minutes divided by
            // 60. Example: 24 minutes gives 0.4.
            oPlannedTask.setRequired_Capacity(effort / 60d);

            // A task type with no resource pools adds no planned task for this date type.
            YFS_Task_Type oTaskType = getTask_Type(oEnv, nodeKey, taskType);
            // one planned task per resource pool of the task type
            loadEfforts(colEfforts, oTaskType.getTask_Type_Resource_PoolList(), oPlannedTask);

        }

    }

    /**
     * Groups holders by date type and keeps each holder's original order within its group; the
     * HashMap gives no fixed order between groups.
     */
    private Map getTasksByPlannedDateType(List tasks)
    {
        Map map = new HashMap();
        for (Iterator i = tasks.iterator(); i.hasNext();)
        {
            TaskHolder taskholder = (TaskHolder) i.next();
            if (!map.containsKey(taskholder.dateType))
            {
                map.put(taskholder.dateType, new ArrayList());
            }
            List list = (List) map.get(taskholder.dateType);
            list.add(taskholder);
        }
        return map;
    }

    /**
     * Each clone differs from the template planned task only in its resource pool key; the
     * template itself is never added.
     */
    private void loadEfforts(List colEfforts, List colResourcePools,
            YFS_Planned_Task oPlannedTask)
    {
        for (Iterator i = colResourcePools.iterator(); i.hasNext();)
        {
            YFS_Task_Type_Res_Pool ttrp = (YFS_Task_Type_Res_Pool) i.next();
            // Cloning keeps the resource pool key of one entry from being overwritten by the next.
            YFS_Planned_Task clone = (YFS_Planned_Task) oPlannedTask.clone();
            clone.setResource_Pool_Key(ttrp.getResource_Pool_Key());
            colEfforts.add(clone);
        }
    }

    /**
     * One planned unit of work: a request or line, a package unit of measure and quantity, and the
     * condition it is tested against. Its attribute buffer is what the condition sees.
     */
    private static class Task implements Cloneable
    {
        private String nodeKey;
        private YSCRPRequest request;
        private YSCRPRequestHelper helper;
        private YSCRPRequestLine line;
        private double taskQuantity;
        private YFS_Item_UOM taskUOM;
        private YFCDataBuf allAttributes;
        private YFS_Planned_Task_Cond condition;
	    private YFSContext oEnv;

        /**
         * Joins enterprise, item, unit of measure and product class with "|", or returns an empty
         * string when there is no line.
         */
        public String getItemIdentifier()
        {
            StringBuffer buff = new StringBuffer("");
            if (!YFCObject.isVoid(this.line))
            {
                buff.append(this.request.getEnterprise_Code()).append("|");
                buff.append(this.line.getItem_Id()).append("|");
                buff.append(this.line.getUom()).append("|");
                buff.append(this.line.getProduct_Class());
            }
            return buff.toString();

        }

        
        /**
         * Always returns false.
         */
        public boolean isCase()
        {
            return false;
        }
        
        /**
         * The cases per task come only from an extension point, which gets the line, node,
         * request, task quantity and unit of measure.
         */
        public double getNumCases(){
            
            
            YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
            
            YSCNumCasesInRequsetLineStruct oStruct = new YSCNumCasesInRequsetLineStruct();
            oStruct.setLine(this.line);
            oStruct.setNodeKey(this.nodeKey);
            oStruct.setRequest(this.request);
            oStruct.setTaskQuantity(this.taskQuantity);
            oStruct.setTaskUOM(this.taskUOM);
            epr.invokeExtensions(oEnv, "com.pelmevel.ysc.ep.beforeGetMetricsGetNumCasesEP", oStruct);
            
            return oStruct.getNumCases();
        }

        /**
         * attributeMap is copied into the task's own buffer along with UnitOfMeasure when a unit
         * is given, and Quantity as text.
         */
        public Task(YFSContext oEnv, String nodeKey, YSCRPRequestHelper helper, YSCRPRequest request,
                YSCRPRequestLine line, double taskQuantity, YFS_Item_UOM taskUOM, Map attributeMap,
                YFS_Planned_Task_Cond condition)
        {
            this.line = line;
            this.request = request;
            this.nodeKey = nodeKey;
            this.taskQuantity = taskQuantity;
            this.condition = condition;
            this.helper = helper;
            this.taskUOM = taskUOM;
            this.allAttributes = new YFCDataBuf(attributeMap);
            if (!YFCObject.isVoid(taskUOM))
            {
                this.allAttributes.append("UnitOfMeasure", taskUOM.getUom());
            }
            this.allAttributes.append("Quantity", String.valueOf(taskQuantity));
            this.oEnv = oEnv;
            
            // Runs last, after oEnv is assigned, because the classification lookup needs the
            // context.
            appendItemClassAttributes();
            
        }

        Map classAttrMap;
        
        /**
         * Leaves classAttrMap null for request-level tasks, which turns off the category fallback
         * in isPlannable.
         */
        private void appendItemClassAttributes()
        {
        	if(YFCObject.isVoid(line))
        		return;
            // The item's classification attributes are added to the condition attributes, so
            // conditions can test them directly.
            classAttrMap = YCMFactory.getInstance().getItemFactory().getAllClassificationAttributes(oEnv,
            		this.request.getEnterprise_Code(),
                    this.line.getItem_Id(), this.line.getProduct_Class(),this.line.getUom());
            
            if(cat.isDebugEnabled()){
                for(Iterator i = classAttrMap.keySet().iterator() ; i.hasNext();){
                    String key = (String) i.next();
                    String sVal = (String) classAttrMap.get(key);
                    cat.debug("class atttr"+key+" : "+sVal);
                }
            }
            this.allAttributes.append(classAttrMap);
        }
        /**
         * Tests the condition against the attributes. If that fails and the item has
         * classification attributes, each attribute whose value is a category with a parent is
         * retried with its ancestors, stopping at the first match.
         */
        public boolean isPlannable(){
            boolean bIsPlannable = getConditionEvaluator().checkMatch(oEnv, allAttributes, 0, this.allAttributes.toString(), this.condition.getCondition_Key());
            if(cat.isDebugEnabled()){
            	cat.debug("checked basic condition. bIsPlannable - "+bIsPlannable);
            }
			//if condition frameworks fails, try category matching.
			if(!bIsPlannable && !YFCObject.isVoid(classAttrMap) && classAttrMap.size() > 0)
			{
	        	// Maps category id to category, but only for categories that appear among the
	        	// item's classification values and have a parent, since only those can be walked
	        	// upward.
	        	Map childCategoryMap = new HashMap();
	        	List oCategoryList = YCMFactory.getInstance().getItemFactory().getCategoryList(oEnv, this.request.getEnterprise_Code());
	        	for(Iterator i = oCategoryList.iterator(); i.hasNext();)
	        	{
	        		YFS_Category oCategory = (YFS_Category)i.next();
					if(cat.isDebugEnabled()){
						cat.debug("iterating category list oCategory: "+oCategory.getCategory_Id());
					}
					// containsValue matches the category id against any classification value,
					// whichever attribute holds it.
					if(classAttrMap.containsValue(oCategory.getCategory_Id()) && (!YFCObject.isVoid(oCategory.getParent_Category_Key()))){
	        			childCategoryMap.put(oCategory.getCategory_Id(), oCategory);
	        		}
	        	}
	        	// Attributes whose value is not such a child category are skipped; the first
	        	// attribute whose hierarchy matches ends the search.
	        	for(Iterator i = classAttrMap.keySet().iterator(); i.hasNext();)
	        	{
	        		String sClassAttrName = (String)i.next();
	        		String sCalssAttrValue = (String)classAttrMap.get(sClassAttrName);
	        		if(!childCategoryMap.containsKey(sCalssAttrValue))
	        			continue;
	        		YFS_Category oCategory = (YFS_Category)childCategoryMap.get(sCalssAttrValue);
	        		bIsPlannable = checkIfPlannableInClassificationHeirarchy(sClassAttrName,oCategory);
	                if(!bIsPlannable)
	                	continue;
	        		else
	                	break;
	        	}
			}
		if(cat.isDebugEnabled()){
			cat.debug("returning from isPlannable - "+bIsPlannable);
		}
    		return bIsPlannable;

        }
        
        /**
         * Replaces the attribute value with the parent category id and retests, walking up until a
         * match or a category without a parent.
         */
        private boolean checkIfPlannableInClassificationHeirarchy(String sClassAttrName, YFS_Category oCategory)
        {
    		YFS_Category oParentCategory = oCategory.getParentCategory();
        	// The buffer keeps the last ancestor id written here, so the task's attributes stay
        	// changed after the check.
        	this.allAttributes.append(sClassAttrName, oParentCategory.getCategory_Id());
            boolean bIsPlannable = getConditionEvaluator().checkMatch(oEnv, allAttributes, 0, this.allAttributes.toString(), this.condition.getCondition_Key());
			if(cat.isDebugEnabled()){
				cat.debug("checking plannable for:"+sClassAttrName+" | "+oParentCategory.getCategory_Id()+" --> "+bIsPlannable);
			}
			if(!bIsPlannable ){
				// Recursion stops at a category with no parent key, so the root category is the
				// last one tested.
				if(!YFCObject.isVoid(oParentCategory.getParent_Category_Key())){
					bIsPlannable = checkIfPlannableInClassificationHeirarchy(sClassAttrName, oParentCategory);
				}
			}
        	return bIsPlannable;
        }

        public YFS_Item_UOM getTaskUOM()
        {
            return this.taskUOM;
        }
    }
  
    /**
     * All tasks share one static condition evaluator.
     */
    private static YFSCondition getConditionEvaluator()
    {
        return conditionEvaluator;
    }

    /**
     * Copies an entity's attributes and its "Extn" attributes into the map as text, skipping null
     * values; a later call overwrites keys that already exist.
     */
    private void loadAttributes(Map attributes, YSCRPEntity entity)
    {
        Set attrSet = entity.getXMLAttributes();
        if (attrSet != null)
        {
            Iterator i = attrSet.iterator();
            while (i.hasNext())
            {
                String key = (String) i.next();
                if (entity.getAttrForXMLName(key) != null)
                    attributes.put(key, String.valueOf(entity.getAttrForXMLName(key)));
            }
        }
        Set extnAttr = entity.getXMLAttributes("Extn");
        if (extnAttr != null)
        {
            Iterator i = extnAttr.iterator();
            while (i.hasNext())
            {
                String key = (String) i.next();
                if (entity.getAttrForXMLName(key) != null)
                    attributes.put(key, String.valueOf(entity.getAttrForXMLName(key)));
            }
        }
    }

    /**
     * Links a task to one planned date type; numTasks is the package count that multiplies every
     * metric of the task.
     */
    private static class TaskHolder
    {
        Task task;
        String dateType;
        int numTasks;

        TaskHolder(Task task, String dateType, int numTasks)
        {
            this.task = task;
            this.dateType = dateType;
            this.numTasks = numTasks;
        }
    }

    private static YFSCondition conditionEvaluator = new YFSCondition();

    /**
     * Default: every request line is relevant to every node; an override must return a list, even
     * an empty one, and never null.
     */
    protected List filterRequestLines(YFSContext oEnv, String nodeKey, YSCRPRequest request)
    {
        return request.getRequestLines();
    }

    /**
     * Example: "SHIP" gives "ExpectedShipDate".
     */
    protected String getXMLDateAttribute(String dateType){
        return "Expected" + titleCase(dateType) + "Date";
    }
    
    /**
     * dateType must have at least one character, because substring(0,1) needs it; the first
     * character is upper-cased and the rest lower-cased.
     */
    protected String titleCase(String dateType){
        StringBuffer buff = new StringBuffer();
        buff.append(UCharacter.toUpperCase(dateType.substring(0,1)));
        buff.append(UCharacter.toLowerCase(dateType).substring(1));
        return buff.toString();
    }

    /**
     * This call must be implemented so as to pick up all the  nodes that 
     * may be relevant. In the case of a Request that is related to a shipment, 
     * there may be many shipnodes. 
     * 
     * For e.g. there may be a from node, intnrmediary tshipping nodes and a destination node etc. 
     * A note should be appended to provide a hint as to why a particular node was picked up
     * for the request.
     * 
     * All the nodes in the request would have to be collated.
     * 
     * Ex: <Note Text="Demand Fulfillment Node for the Request Line"/>
     * or <Note Text="Ship Node"\>
     *  
     * @param request
     * @return Nodes that apply to the request
     */
    protected abstract String[] getNodes(YSCRPRequest request);

    /**
     * This method validates the planned date type for all the tasks.
     * Implementations can throw exceptions if violations are detected.
     * @param dateType
     */
    public void validatePlannedDateType(String dateType){
        
    }
}
