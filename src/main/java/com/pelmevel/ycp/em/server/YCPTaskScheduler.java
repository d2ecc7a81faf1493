/*
 * Picks the next tasks for a user from an XML request. getNextTask calls getNextTaskList on the
 * document, which runs a before-extension point, checks the user's task availability, and
 * delegates either to an application proxy chosen by ApplicationId (WMS when empty) or to the
 * element overload. That overload validates input, sets flags on the inherited helper, calls
 * execute and moves status 1100 tasks last. An empty result marks the user unavailable and clears
 * presence through the proxy. With ForSorting, getNextTask drops the target location needing the
 * most scans and sorts by priority, then target location, before building the output.
 */
package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPGenericInputStruct;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.customdb.YFS_User_ActivityCustomDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YCPTaskScheduler extends YCPTaskSchedulerHelper{
	//################################################################################
	//	Logger
	//################################################################################
	private static YFCLogCategory cat = YFCLogCategory
	.instance(YCPTaskScheduler.class);

	/**
	 * Test harness that reads a request from a fixed local file, runs getNextTask on it, and then
	 * commits the context, since sCommit is fixed to "1".
	 */
	public static void main(String[] args){
		try {
			//Start Test YCPContext
			YFSContext oEnv = new YCPContext("YFS", "YFS");
			YFCDocument doc = null;
			File x = new File("c:/TestData/getNextTask.txt");
			FileReader xml  = new FileReader(x);
			
			doc = YFCDocument.parse(xml);
						
			YCPTaskScheduler o = new YCPTaskScheduler();
			YFCDocument outDoc = o.getNextTask(oEnv, doc);
			if(cat.isDebugEnabled()){
			cat.debug("OutDoc:"+outDoc.getString());
			}

			String sCommit = "1";
			if (YFCUtils.equals(sCommit,"1")) {
				oEnv.commit();
				System.out.println("committed");
			} else {
				oEnv.rollback();
				System.out.println("rollback");
			}
						
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
	}
	
	/**
	 * Returns an empty list straight away when the availability check fails, without touching
	 * availability or presence. Otherwise the list comes from the proxy or the element overload,
	 * and may be null when the overload finds nothing.
	 */
	public List getNextTaskList(YFSContext oEnv, YFCDocument inDoc){
		List taskList = new ArrayList();
		YFCElement eRoot = inDoc.getDocumentElement();
		if (cat.isDebugEnabled()){
			cat.debug("eRoot in getNextTaskList of YCPTaskScheduler is "+eRoot);
		}
		if (eRoot != null){
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			YCPGenericInputStruct struct = new YCPGenericInputStruct();
			struct.setInputElement(eRoot);
			struct.setError(false);
			// Extensions receive the root element inside the struct, so they can inspect it before
			// the availability check and task search run.
			epr.invokeExtensions(oEnv, "com.pelmevel.ycp.ep.beforeGetNextTaskListEP", struct);
		
			if (!YFS_User_ActivityCustomDBHome.getInstance().getTaskAvailability(oEnv, inDoc)){
				return taskList;
			}
		}
		
		YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
	
		if(cat.isDebugEnabled()){
			cat.debug("application id is: "+getApplicationId(inDoc));
		}
		YCPApplicationProxyInterface o = handler.getApplicationProxyClass(getApplicationId(inDoc));
		
		if(cat.isDebugEnabled()){
			cat.debug("application id is: "+o);
		}
		if(o != null){
			// if not void, get tasks
			taskList = o.getNextTaskList(oEnv, inDoc);
			
			
		}else{
			// With no proxy for the application id, the local scheduling logic in the element
			// overload is used.
			taskList = getNextTaskList(oEnv, eRoot);
		}
		
		// Both null and empty results count as no tasks. The user's availability flag is set to
		// false, and presence is cleared only when a proxy exists to do it.
		if(taskList == null || taskList.size() == 0){
			YFS_User_ActivityCustomDBHome.getInstance().
			setTaskAvailabilityForUser(oEnv, inDoc.getDocumentElement().getAttribute("UserId"), false);
		//calling clear user presence in case no tasks were found
			if(o != null){
				o.clearUserPresence(oEnv,eRoot.getAttribute("OrganizationCode"),eRoot.getAttribute("UserId"));
			}
		}
		return taskList;
	}

	/**
	 * Reads ApplicationId from the request root; a missing or empty value resolves to "WMS", which
	 * picks the proxy class.
	 */
	private String getApplicationId(YFCDocument inDoc){
		YFCElement root = inDoc.getDocumentElement();
		String applicationId = root.getAttribute("ApplicationId");
		if(YFCCommon.isVoid(applicationId)){
			//default to WMS
			applicationId = "WMS";
		}
		
		return applicationId;
	}
	
/**
 * Input is validated first, then both helper flags are set on this instance before execute is
 * called with the AutoAccept mode and user id. The TasksFound result is written back onto the
 * request element, where getNextTask later picks it up.
 */
public List getNextTaskList(YFSContext oEnv, YFCElement eRoot){
	if (cat.isDebugEnabled()){
		                      cat.debug("eRoot in getNextTaskList of YCPTaskScheduler is "+eRoot);
	}
	List taskList = new ArrayList();
	
	validateInputXML(oEnv,eRoot);
	
	boolean bAutoAccept = eRoot.getBooleanAttribute("AutoAccept",false);
	boolean bConsolidateAcrossBatchReference = eRoot.getBooleanAttribute("ConsolidateAcrossBatchReference",false);
	
	if(cat.isDebugEnabled()){	
	cat.debug("Auto Accept Mode: "+bAutoAccept);
	}
	
	
	String sUserId = eRoot.getAttribute("UserId");
	List oMasterTaskList = null;
	
	cat.debug("Calling excute");
	
	// Only the exact value "Y" turns on skipping of tasks already suggested to this user; the flag
	// is never reset here.
	if(YFCObject.equals(eRoot.getAttribute("DoNotConsiderPreSuggestedTasks"), "Y")){
		cat.debug("Do Not Consider Tasks that are already in Suggested status and Assigned to this User.");
		setDoNotConsiderPreSuggestedTasks(true);
	}
	
	if(bConsolidateAcrossBatchReference)
		this.setConsolidateAcrossBatchReference(true);
	
	oMasterTaskList = execute(oEnv, bAutoAccept, sUserId);
	
	if (cat.isDebugEnabled()){
		cat.debug("oMasterTaskList size obtained after execute is "+oMasterTaskList);
	}
	
	taskList = getSortedTaskList(oMasterTaskList);
	if (cat.isDebugEnabled()){	
	cat.debug("taskList of getNextTaskList in YCPTaskScheduler is "+taskList);
	}
	if(isTaskFound()){
	  eRoot.setAttribute("TasksFound","Y");
	}
	else{
		eRoot.setAttribute("TasksFound","N");
	}
	
	return taskList;
}

// this method sorts tasks so that tasks with task_status 1100 are moved to the end of the list.
private List getSortedTaskList(List oTaskList){
	// A void list yields null rather than an empty list. The order within each group is kept; for
	// example, statuses [1100, 1200, 1100, 1300] become [1200, 1300, 1100, 1100].
	if (YFCObject.isVoid(oTaskList))
		return null;
	
	List oRetList = new ArrayList();
	
	List openTaskList = new ArrayList();
	
	Iterator oIter = oTaskList.iterator();
	while (oIter.hasNext()) {
		YFS_Task oTask = (YFS_Task) oIter.next();
		
		if (YFCObject.equals("1100", oTask.getTask_Status())) {
			openTaskList.add(oTask);
		} else
			oRetList.add(oTask);
	}
	
	oRetList.addAll(openTaskList);
			
	return oRetList;
}

/**
 * The ForSorting step edits taskList in place; the return value of removeTasksThatReqMaxScans is
 * not used.
 */
public YFCDocument getNextTask(YFSContext oEnv, YFCDocument inDoc){
	List taskList = getNextTaskList(oEnv, inDoc);

	YFCElement eRoot = inDoc.getDocumentElement();
	if(eRoot.getBooleanAttribute("ForSorting") && taskList != null){
		removeTasksThatReqMaxScans(oEnv, taskList);	

		Collections.sort(taskList, new TaskComparator());
		
			    
	}	
	YFCDocument outDoc = getOutputXML(oEnv,eRoot.getAttribute("UserId"), taskList, "getNextTask");
	// The value returned by removing TasksFound from the input root is set on the output root, so
	// the flag moves from request to response.
	outDoc.getDocumentElement().setAttribute("TasksFound",inDoc.getDocumentElement().removeAttribute("TasksFound"));
	cat.debug(outDoc.getString());
   return outDoc;
}


/**
 * Builds a map from target location id to the tasks sent there, in list order. Tasks with no
 * target location are left out of the map, so they are never removed by the max-scans step.
 */
private Map sortTasksBasedOnTargetLocation(YFSContext oEnv, List taskList){
	Map TargetLoc = new HashMap();
	for (Iterator i = taskList.iterator();i.hasNext();) {
		YFS_Task task = (YFS_Task) i.next();
		String sTargetLoc = task.getTarget_Location_Id();
		if(!YFCObject.isVoid(sTargetLoc)){
			if(TargetLoc.containsKey(sTargetLoc)){
				List L =  new ArrayList();
				L = (List) TargetLoc.get(sTargetLoc);
				L.add(task);
			} else {
				List L =  new ArrayList();
				L.add(task);
				TargetLoc.put(sTargetLoc, L);				
			}
		}
	}	
	return TargetLoc;
}

/**
 * Estimates scans per target location as twice the summed quantity and removes all tasks of the
 * highest location from taskList. For example, A with quantities 3 and 2 gives 10, and B with 4
 * gives 8, so A's tasks are removed.
 */
private List removeTasksThatReqMaxScans(YFSContext oEnv, List taskList){

	double maxScans = 0;
	String sTargetLoc = null;
	List removeTasks = null;
	Map TargetLoc =  new HashMap();
	TargetLoc = sortTasksBasedOnTargetLocation(oEnv, taskList);
	// With zero or one target location there is nothing to choose between, so the list stays as it
	// is.
	if(TargetLoc.size() <=1){
		return taskList;
	}
	
	for (Iterator i = TargetLoc.keySet().iterator();i.hasNext();) {
		double NumScansRequired = 0;
		String sKey = (String)i.next();
		List tasks = (List)TargetLoc.get(sKey);
		for (Iterator j = tasks.iterator();j.hasNext();) {
			YFS_Task oTask = (YFS_Task)j.next();
			String sourceLpnNo = oTask.getSource_LPN_No();
			double quantity = oTask.getQuantity();
			String item = oTask.getItem_Id();
			// Any LPN task without an item, or a list of one task, stops the whole step and leaves
			// the list unchanged.
			if((!YFCObject.isVoid(sourceLpnNo) && YFCObject.isVoid(item)) || taskList.size()==1){
				return taskList;
			}else{
				NumScansRequired += 2*quantity;
			}
		}
		// Because of >=, a tie goes to whichever location the HashMap iterates last, and that
		// order is not defined.
		if(NumScansRequired >= maxScans){
			maxScans = NumScansRequired;
			sTargetLoc = sKey;
		}
	}
	removeTasks = (List)TargetLoc.get(sTargetLoc);
	
	for (Iterator k = removeTasks.iterator();k.hasNext();) {
		YFS_Task removeTask = (YFS_Task)k.next();
		taskList.remove(removeTask);
		if(cat.isDebugEnabled()){
			cat.debug("Task that got removed because of maxScans:"+removeTask.getTask_Id());
		}
	}
	return taskList;
}
	
/**
 * Orders tasks by ascending priority, then by target location id as a string. A null location
 * becomes " ", which sorts before letters and digits; so two priority-5 tasks at null and "B" put
 * the null one first.
 */
private class TaskComparator implements Comparator
{
        public int compare (Object o1, Object o2)
        {
                 return compare ((YFS_Task) o1, (YFS_Task) o2);
        }
 
        private int compare (YFS_Task t1, YFS_Task t2)
        {
        				 
	                 Long p1 = new Long(t1.getTask_Priority());
	                 Long p2 = new Long(t2.getTask_Priority());
	                 int ret= 0;
	                 ret = p1.compareTo(p2);
	                 String sTargetLoc1 = null;
	                 String sTargetLoc2 = null;
	                 if(ret==0){
	                	 	sTargetLoc1 = t1.getTarget_Location_Id();
	                	 	sTargetLoc2 = t2.getTarget_Location_Id();
	                	 	if(YFCObject.isNull(sTargetLoc1)) sTargetLoc1=" ";
		                	if(YFCObject.isNull(sTargetLoc2)) sTargetLoc2=" ";
		                  return sTargetLoc1.compareTo(sTargetLoc2);
	                 }	
	           	 return ret;
        }
}  

}
