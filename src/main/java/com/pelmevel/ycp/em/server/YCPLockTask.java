package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbi.YFS_Auto_User_Constraints;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Tran_Constraints;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ysc.struct.YSCAfterRejectTasksStruct;
import com.pelmevel.shared.ysc.struct.YSCValidateInDocBeforeAcceptTasksStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles the locking task, including AutoConstraint, ManualConstraint and MultiUserTasks.
 * This class can also be used for rejecting Tasks.
 */
public class YCPLockTask {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPLockTask.class);

	public YCPLockTask() {
	}

	/**
	 * Accepts the tasks given in a test input file and commits the result
	 */
	public static void main(String args[]) {

		try {

			YFSContext oEnv = new YCPContext("YFS","YFS");

			YFCDocument doc = null;

				File x = new File("c:/TestData/accepttask.txt");
				 FileReader xml = new FileReader(x);
				 doc = YFCDocument.parse(xml);


			YCPLockTask o = new YCPLockTask();
			YFCDocument outDoc = o.acceptTasks(oEnv,doc);

			if (cat.isDebugEnabled()){
				cat.debug("OutDoc:"+outDoc.getString());
			}
			String sCommit = "1";
			if(YFCUtils.equals(sCommit, "1")){
				oEnv.commit();
				System.out.println("committed");
			}else{
				oEnv.rollback();
				System.out.println("rollback");
			}


		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Accept the tasks specfied in the tasklist.  It tries to accept the tasks in the order defined
	 * by the sort comparator.  If a multi-user parent task is in the list, on successfully accepting a subtask
	 * of this multi-user task, the subtask is propagated as a task in return list
	 * @param taskList
	 * @param sUserId
	 * @return
	 */
	public List acceptTasks(YFSContext oEnv, List taskList, String sUserId) {
		return acceptTasks(oEnv, taskList, sUserId, "", "");
	}

	public List acceptTasks(YFSContext oEnv, List taskList, String sUserId, String applicationId, String sAssignmentNo){
		try {
			if (cat.isDebugEnabled()) {
				cat.debug("Checking to see if " + sUserId + " is a valid user...");
			}
			YCPFactory.getInstance().getUser(oEnv, sUserId, null);
			cat.debug("User is VALID!!!!!!!!!!!!!!");
		} catch (YFCException ye) {
			cat.debug("OOOOPPPPPPSSSSSSS!!!!!!!!:)");
			ye.setAttribute("AssignedToUserId", sUserId);
			throw ye;
		}

		taskList = execute(oEnv, taskList, sUserId, applicationId, sAssignmentNo);
		return taskList;
	}

	/**
	 * For each task in the task list, this method attempts to lock the task and returns the list of locked tasks
	 * @param oEnv
	 * @param taskList
	 * @return
	 */
	private List execute(YFSContext oEnv, List taskList, String sUserId, String applicationId, String sAssignmentNo) {
		List outList = new ArrayList();
		// Sorting by TaskId fixes the order in which rows get locked, so concurrent callers tend
		// to take locks in the same sequence. This sorts the caller's list in place.
		sortTaskList(taskList);
		int size = taskList.size();

		for ( int i = 0; i < size; ++i) {
			YFS_Task oTask = (YFS_Task) taskList.get(i);
			// Multi-user parent tasks are skipped unless the user can still be assigned to them;
			// every other task is always attempted.
			if ( !(oTask.isMultiUserParentTask()) || (oTask.isMultiUserTaskAssignable(sUserId))) {
				int oldSize = outList.size();
				execute(oEnv, oTask, sUserId, outList, applicationId, sAssignmentNo);
				int newSize = outList.size();
				if ( (oTask.isMultiUserParentTask()) &&	(newSize > oldSize) ) {
					// When a multi-user parent yields a new entry in outList, that entry is the
					// subtask created for this user, so it replaces the parent in the caller's
					// list. The check relies on execute adding at most one entry per task.
					taskList.set(i, outList.get( newSize - 1));
				}
			}
		}

		// Presence is marked once per call, with the first accepted task, and only when an
		// application id is given. The document entry point always supplies one, since it falls
		// back to "WMS".
		if (  (outList.size() > 0) && (!YFCObject.isVoid(applicationId)) ) {
			YFS_Task oTask = (YFS_Task) outList.get( 0);
			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
			YCPApplicationProxyInterface o = handler.getApplicationProxyClass( applicationId);
			o.markUserPresence(oEnv, oTask, sUserId, "PICK");
		}
		return outList;
	}

	/**
	 * This method attempts to lock the given task, after check the constraints.  In the case of consolidated task, the
	 * constraints have to be checked for each subtask contained in this task
	 * @param oEnv
	 * @param oTask
	 * @param outList
	 */
	private void execute(YFSContext oEnv, YFS_Task oTask, String sUserId, List outList,
		String sApplicationId, String sAssignmentNo) {

		if (YFCObject.equals(oTask.getIs_Consolidated_Task(), "Y")) {
			List taskList = oTask.getConsolTaskList();
			handleConsolidatedTasks(oEnv, oTask, taskList, sUserId, outList, sApplicationId, sAssignmentNo);
		}
		else {
			checkConstraints(oEnv, oTask, sUserId, outList, sAssignmentNo);
		}

	}

	/**
	 * Handles Consolidated Tasks
	 * @param oTask
	 * @param consolTaskList
	 * @param outList
	 */
	public void handleConsolidatedTasks(YFSContext oEnv, YFS_Task oTask, List consolTaskList, String sUserId, List outList,
		String sApplicationId, String sAssignmentNo) {
		if (cat.isDebugEnabled()) {
			cat.debug("Handling Consolidated Tasks, consolTaskList.size(): " + consolTaskList.size());
		}
		List acceptedTaskList = new ArrayList();
		// An empty consolidated list counts as not accepted, so the dummy parent is never assigned
		// without children.
		boolean allTasksAccepted = (consolTaskList.size() > 0);
		sortTaskList(consolTaskList);
		// The loop stops at the first child that fails, and the children already taken are
		// released below. This makes the whole set all-or-nothing.
		for (Iterator i = consolTaskList.iterator(); i.hasNext() && allTasksAccepted; ) {
			YFS_Task ob = (YFS_Task) i.next();
			execute(oEnv, ob, sUserId, acceptedTaskList, sApplicationId, sAssignmentNo);
			if (cat.isDebugEnabled()) {
				cat.debug("TaskId: " + ob.getTask_Id() + "|TaskStatus: " + ob.getTask_Status() + "| TaskUserId: "
					+ ob.getAssigned_To_User_Id());
			}
			// A child counts as accepted only if it ended in status 1200 and is held by this user.
			// Lock failures return silently, so the status is the only signal.
			allTasksAccepted = (YFCObject.equals(ob.getTask_Status(), "1200") &&
				YFCObject.equals(ob.getAssigned_To_User_Id(), sUserId));
		}
		// if all task could be locked then the global dummy task will be locked else
		// none will be locked
		if (allTasksAccepted) {
			// The consolidated parent is a dummy object built from the input XML. It is updated in
			// memory only and added to the result, with no database write here.
			oTask.setAssigned_To_User_Id(sUserId);
			oTask.setTask_Status("1200");
			outList.add(oTask);
		}
		else {
			//release the tasks that were already accepted
			rejectTasks(oEnv, acceptedTaskList);
		}

	}

	/**
	 * Sorts the task list by TaskId
	 * @param taskList
	 */
	private void sortTaskList(List taskList) {
		Collections.sort(taskList, new Comparator() {

			// The raw Comparator bridge casts to YFS_Task. A list holding anything else, or a task
			// with a null TaskId, throws at sort time.
			public int compare(Object ob1, Object ob2) {
				return compare((YFS_Task)ob1, (YFS_Task)ob2);
			}

			public int compare(YFS_Task ob1, YFS_Task ob2) {
				return ((String) ob1.getTask_Id()).compareTo((String)ob2.getTask_Id());
			}
		});
	}

	/**
	 * This method checks for both manual as well as autoconstraints before locking the task
	 * @param oEnv
	 * @param oTask
	 * @param outList
	 */
	private void checkConstraints(YFSContext oEnv, YFS_Task oTask, String sUserId, List outList,
		String sAssignmentNo) {

		// A task already assigned to this user skips both constraint checks and goes straight to
		// locking.
		if (!YFCObject.isVoid(oTask.getAssigned_To_User_Id()) &&
			YFCObject.equals(oTask.getAssigned_To_User_Id(), sUserId)) {
			lockTask(oEnv, oTask, sUserId, outList, sAssignmentNo);
		}
		else {
			//first check manual constraints
			try {
				cat.debug("Checking manual constraints");
				if (manualConstraint(oEnv, oTask, sUserId)) {
					lockTask(oEnv, oTask, sUserId, outList, sAssignmentNo);
					return ;
				}
			}
			catch (Exception e) {
				// manualConstraint throws when a matching rule belongs to another user. That, or
				// any other failure, means the task is not taken and auto constraints are not
				// tried.
				return ;
			}

			//only if no entry locked in manual then check auto
			cat.debug("Checking auto constraints");
			// Auto constraints are checked only when no manual rule matched. If the auto check
			// also fails, the task is silently left out of outList.
			if (autoConstraint(oEnv, oTask, sUserId, true)) {
				lockTask(oEnv, oTask, sUserId, outList, sAssignmentNo);
				return ;
			}
		}

	}

	/**
	 * Handles auto constraints based on the primary task reference of the task type.
	 * On accept, checks the max user constraint and inserts an auto constraint entry for the user
	 * if none exists yet. On reject, removes the user's entry when no more tasks of the
	 * reference remain with the user.
	 *
	 * @param oEnv
	 * @param oTask
	 * @param sUserId
	 * @return true if constraint allows locking the task
	 */
	public boolean autoConstraint(YFSContext oEnv, YFS_Task oTask, String sUserId, boolean bAccept) {

		YFS_Task_Type taskType = oTask.getTaskType();
		//if max user is zero, then no constraints as such
		if (taskType.getMax_Users_Allowed() <= 0) {
			cat.debug("auto constraints true, can lock the task");
			return true;
		}

		String primaryTaskReference = taskType.getPrimary_Task_Reference();
		if (!YFCCommon.isVoid(primaryTaskReference)) { //if there are any auto constraints then there will be
			// a primary ref column

			// get the column name for appending the where clause
			if (YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(primaryTaskReference) == null) {
				return true;
			}
			String sColName = YFS_Auto_User_ConstraintsDBHome.getInstance().
				getAttribute(primaryTaskReference).getColumnName();
			String sColValue = (String) oTask.getValue(primaryTaskReference);

			if (!YFCObject.isVoid(sColName) && !YFCObject.isVoid(sColValue)) {
				if (bAccept) {
					//1. check maxUser constraints for this task type against the other users
					if (!doesMaxUserConstraintSatisfied(oEnv, taskType, sColName, sColValue, sUserId)) {
						return false;
					}
				}

				//2. get the count for same user for the same reference
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				oPLT.appendWHERE().appendString(sColName, "=", sColValue);
				oPLT.appendAND().appendString("ASSIGNED_TO_USER_ID", "=", sUserId);
				oPLT.append(" AND ACTIVE_FLAG='Y' ");
				oPLT.appendAND().appendString("TASK_TYPE", "=", oTask.getTask_Type());
				oPLT.appendAND().appendString("ORGANIZATION_CODE","=",oTask.getOrganization_Code());


				if (cat.isDebugEnabled()) {
					cat.debug("sWhere clause is: " + oPLT.getReadableWhereClause());
				}
				int i = YFS_Auto_User_ConstraintsDBHome.getInstance().countWithWhere(oEnv, oPLT);

				// No active row exists for this user and reference, so the user would be a new
				// holder. The task-type row is locked and the limit re-checked under that lock
				// before the insert. This serializes concurrent first-time accepts for the same
				// reference.
				if (i <= 0 && bAccept) {
					//lock the task type row
					YFS_Task_Type lockedTaskType = lockTaskType(oEnv, oTask.getTask_Type(),
						oTask.getOrganization_Code());

					if (!doesMaxUserConstraintSatisfied(oEnv, lockedTaskType, sColName, sColValue, sUserId)) {
						return false;
					}

					//insert a new entry
					insertAutoConstraint(oEnv, oTask, sUserId);
					cat.debug("auto constraints true, can lock the task");
				}
				else if (i>0 && !bAccept) {
					removeAutoConstraint(oEnv, oTask, sUserId);
				}
			}
			else {
				if(cat.isDebugEnabled()){
					cat.debug("Either ColumnName : "+sColName +"or ColumnValue :"+sColValue+" is VOID...returning....");
				}
				return true;
			}

		}
		else {
			// no auto constraints, can lock the task
			cat.debug("There are no auto constraints true, can lock the task");
			return true;
		}

		return true;
	}

	/**
	 * Checks the max user constraint
	 * @param oEnv
	 * @param oTaskType
	 * @param sColName
	 * @param sColValue
	 * @param sUserId
	 * @return
	 */
	private boolean doesMaxUserConstraintSatisfied(YFSContext oEnv, YFS_Task_Type oTaskType, String sColName,
		String sColValue, String sUserId) {

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString(sColName, "=", sColValue);
		// Only rows of other users are counted, because the caller's own row never uses up a slot.
		oPLT.appendAND().appendString("ASSIGNED_TO_USER_ID", "<>", sUserId);
		oPLT.appendAND().appendString("ACTIVE_FLAG", "=", "Y");
		oPLT.appendAND().appendString("TASK_TYPE", "=", oTaskType.getTask_Type());
		oPLT.appendAND().appendString("ORGANIZATION_CODE","=",oTaskType.getOrganization_Code());

		// The uncommitted read also sees rows that other sessions have inserted but not yet
		// committed. At most 1000 rows are fetched.
		List autoUserConstraintList = YFS_Auto_User_ConstraintsDBHome.getInstance().listWithWhereUnCommited(oEnv,
			oPLT, 1000);

		//check for active users
		long maxUsers = oTaskType.getMax_Users_Allowed();
		// Example: with max 3 users and 2 other rows, the check passes without looking at login
		// state.
		if (autoUserConstraintList.size() < maxUsers) {
			return true;
		}

		int count = 0;
		for (Iterator i = autoUserConstraintList.iterator(); i.hasNext();) {
			YFS_Auto_User_Constraints constraints = (YFS_Auto_User_Constraints) i.next();
			YFS_User user = constraints.getUser();
			// Rows held by logged-out users do not count toward the limit. With max 3 and 4 rows
			// of which 2 are logged in, the check passes.
			if (!YFCObject.isVoid(user) && user.isLoggedIn()) {
				count++;
			}
		}

		if (count >= maxUsers) {
			cat.debug("auto constraints false, can not lock the task");
			return false;
		}
		return true;
	}


	/**
	 * Locks the task type table row. User should call this method before inserting in
	 * yfs_auto_user_constraints table
	 * @param sTaskType
	 * @param sNode
	 * @return
	 */
	private YFS_Task_Type lockTaskType(YFSContext ctx, String sTaskType, String sNode) {

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("TASK_TYPE", "=", sTaskType);
		oPLT.appendAND().appendString("ORGANIZATION_CODE", "=", sNode);
		// The two true flags select the row with a lock. This is the serialization point that the
		// comment on lockTaskType asks callers to use before inserting.
		return YFS_Task_TypeDBHome.getInstance().selectWithWhere(ctx, oPLT, true, true);

	}

	/**
	 * Handle manual constraint. Returns false if no manual constraint matches the task,
	 * true if the matching constraint is assigned to the given user, and throws an
	 * exception if it is assigned to another user.
	 *
	 * @param oEnv
	 * @param oTask
	 * @param sUserId
	 * @return
	 */
	private boolean manualConstraint(YFSContext oEnv, YFS_Task oTask, String sUserId) {

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		// The builder created on the line above is discarded. The helper returns null when no
		// attribute gave a condition.
		oPLT = getClauseToFindManualConstraint(oEnv, oTask);

		//find if there is a match,  if not return false.

		if (oPLT == null || !oPLT.hasQueryAdded()) {
			cat.debug("1.manualConstraint false, can not lock the task");
			return false;
		}
		else {
			YFS_User_Tran_Constraints o = YFS_User_Tran_ConstraintsDBHome.getInstance().
				selectWithWhere(oEnv, oPLT);

			if (o == null) {
				cat.debug("2.manualConstraint false, can not lock the task");
				return false;
			}
			else {
				if (YFCCommon.equals(sUserId, o.getAssigned_To_User_Id())) {
					cat.debug("3.manualConstraint true.");
					return true;
				}
			}
		}
		// Reached only when a matching rule is assigned to a different user. checkConstraints
		// catches this and treats it as a refusal.
		throw new YFCException("Can not assign");
	}

	/**
	 * Form clause for finding manual constraint
	 * @param oTask
	 * @return
	 */
	public static PLTQueryBuilder getClauseToFindManualConstraint(YFSContext oEnv, YFS_Task oTask) {

		Set XMLAttributes = YFS_User_Tran_Constraints.getXMLAttributeNames();

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		for (Iterator i = XMLAttributes.iterator(); i.hasNext(); ) {
			//get the value assigned to the attribute
			String XMLName = (String) i.next();
			// sValue.getClass() below dereferences this value, so it must be non-null for every
			// mapped, non-housekeeping attribute.
			Object sValue = oTask.getValue(XMLName);

			if (YFS_User_Tran_ConstraintsDBHome.getInstance().getAttribute(XMLName) == null) {
				continue;
			}
			String sColumnName = YFS_User_Tran_ConstraintsDBHome.getInstance().getAttribute(XMLName).getColumnName();

			if (houseKeepingWord(XMLName)) {
				continue;
			}
			Class attrType = sValue.getClass();
			if(cat.isDebugEnabled()){
			cat.debug("***Class is: "+attrType.getName());
			}
			// Zero or negative numbers and every date are treated as unset and add no condition.
			if ( attrType == Double.class && (sValue == null || (Double) sValue <= 0.0)) {
				continue;
			}
			if ( attrType == Long.class && (sValue == null || (Long) sValue <= 0)) {
				continue;
			}
			if(sValue instanceof YDate){
				continue;
			}
			if(cat.isDebugEnabled()){
			cat.debug("Attribute type:" + attrType);
			}
			if (!YFCCommon.isVoid(sValue)) {
				if (oPLT.hasQueryAdded()) {
					oPLT.appendAND();
				}
				// Each condition also matches a blank column, so a rule row with a blank field
				// acts as a wildcard for that attribute. Example: ZONE_ID = 'Z1' OR ZONE_ID = ' '.
				oPLT.appendOpenParenthesis().appendString(sColumnName, "=", sValue.toString());
				oPLT.appendOR().appendString(sColumnName, "=", " ").appendCloseParenthesis();
			}
		}

		if (oPLT.hasQueryAdded()) {
			return oPLT;
		}
		return null;
	}

	private void insertAutoConstraint(YFSContext oEnv, YFS_Task oTask, String sUserId) {

			cat.debug("inserting auto constraint");
			YFS_Auto_User_Constraints o = (YFS_Auto_User_Constraints) YFS_Auto_User_Constraints.newInstance(oEnv);
			//insert new
			o.setAssigned_To_User_Id(sUserId);
			String taskType = oTask.getTask_Type();
			o.setTask_Type(taskType);
			String sXMLName = oTask.getTaskType().getPrimary_Task_Reference();
			// The primary reference value is stored under its own column, so the same column that
			// later count and delete queries filter on is filled.
			o.setAttrForXMLName(sXMLName, oTask.getValue(sXMLName));
			o.setActive_Flag("Y");
			o.setOrganization_Code(oTask.getOrganization_Code());
			o.insert();

	}

	/**
	 * This method is called only when the task is rejected. If the task being rejected is the last
	 * task of the given primary reference id, then delete the row from yfs_auto_user_constraints table
	 * @param oEnv
	 * @param oTask
	 * @param sUserId
	 */
	private void removeAutoConstraint(YFSContext oEnv, YFS_Task oTask, String sUserId) {

		//check again number of tasks for the given primary task reference id
		int iCount = getTaskCountForConstraint(oEnv, oTask, sUserId);
		if(cat.isDebugEnabled()){
		cat.debug("no of tasks for same primary reference: " + iCount);
		}
		// The row is deleted only when the user holds no open tasks (status 1100, 1200 or 1300)
		// for this reference.
		if (iCount <= 0) {
			String sColName = YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(oTask.getTaskType().
				getPrimary_Task_Reference()).getColumnName();

			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendWHERE().appendString(sColName, "=", oTask.getValue(oTask.getTaskType().
				getPrimary_Task_Reference()).toString());
			oPLT.appendAND().appendString("ASSIGNED_TO_USER_ID", "=", sUserId);
			oPLT.appendAND().appendString("ACTIVE_FLAG", "=", "Y");
			oPLT.appendAND().appendString("TASK_TYPE", "=", oTask.getTask_Type());
			oPLT.appendAND().appendString("ORGANIZATION_CODE","=",oTask.getOrganization_Code());


			if(cat.isDebugEnabled()){
			cat.debug("whereclause to delete auto constraint: " + oPLT.getReadableWhereClause());
			}
			//get constraint object and call delete
			YFS_Auto_User_Constraints oConstraint = YFS_Auto_User_ConstraintsDBHome.getInstance().
				selectWithWhere(oEnv, oPLT);
			if ( !YFCObject.isVoid(oConstraint)) {
				oConstraint.delete();
			}
		}
	}

	private int getTaskCountForConstraint(YFSContext oEnv, YFS_Task oTask, String sUserId) {

		String sColName = YFS_TaskDBHome.getInstance().getAttribute(oTask.getTaskType().
			getPrimary_Task_Reference()).getColumnName();

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString(sColName, "=", String.valueOf(oTask.getValue(oTask.getTaskType().
			getPrimary_Task_Reference())));
		oPLT.appendAND().appendString("ASSIGNED_TO_USER_ID", "=", sUserId);
		oPLT.appendAND().appendString("TASK_TYPE", "=", oTask.getTask_Type());
		oPLT.appendAND().appendString("ORGANIZATION_CODE","=",oTask.getOrganization_Code());
		// This counts the tasks that still tie the user to the reference. The rejected task itself
		// has already moved to 1100 and been unassigned, but it still matches the status filter.
		oPLT.appendAND().appendStringForIN("TASK_STATUS", new String[]{ "1100",
			"1200", "1300"});
		return YFS_TaskDBHome.getInstance().countWithWhere(oEnv, oPLT);
	}

	/**
	 * Locks the task. User should ensure that task is in Pending state
	 * @param oTask
	 */
	private void lockTask(YFSContext oEnv, YFS_Task oTask, String sUserId, List outList, String sAssignmentNo) {

		if(cat.isDebugEnabled()){
			cat.debug("Locking...." + oTask.getTask_Id());
		}

		// For a multi-user parent this creates a fresh subtask, and that subtask is the one locked
		// and accepted. The parent is never locked.
		oTask = handleMultiUserSubTask(oEnv, oTask);
		// NO_WAIT means a row held by another session gives null, and the task is skipped instead
		// of blocking.
		YFS_Task oLockedTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(oEnv, oTask.getTask_Key(),
			oTask.getTask_Id(), "NO_WAIT", false);

		if (oLockedTask != null) {

			boolean byPassValidations = false;
			if ( !YFCObject.isVoid(oLockedTask.getAssigned_To_User_Id()) ) {
				if (YFCObject.equals(oLockedTask.getAssigned_To_User_Id(), sUserId)) {
					// Re-accepting a task this user already holds in 1200 skips the transition and
					// modification checks.
					if ( YFCObject.equals(oLockedTask.getTask_Status(), "1200") ) {
						byPassValidations = true;
					}
				} else {
					// A task that someone else took after it was listed is skipped.
					return ;
				}
			}


			if (!byPassValidations) {
				if (!YCPTaskStatusTransition.isStatusTransitionAllowed(oLockedTask.getTask_Status(),
					"1200")) {
					return;
				}

				try {
					validateTask(oEnv, oLockedTask, "ACCEPT_TASK");
				}
				catch ( YFCException ex ) {
					// Validation failures drop just this task, so the rest of the batch still
					// proceeds.
					return ;
				}
			}


			oLockedTask.setConsolidated_Task_Id(oTask.getConsolidated_Task_Id());
			oLockedTask.setAssigned_To_User_Id(sUserId);
			setAssignmentNoForVoiceBasedTasks(oEnv, oLockedTask, sAssignmentNo);
			oLockedTask.changeStatus("1200");
			outList.add(oLockedTask);
			// The status and assignment are copied back so callers such as handleConsolidatedTasks
			// can read the result from their own object.
			oTask.setAssigned_To_User_Id(oLockedTask.getAssigned_To_User_Id());
			oTask.setTask_Status(oLockedTask.getTask_Status());
		        oTask.setAssignment_No(oLockedTask.getAssignment_No());
			oTask.setAssign_Status(oLockedTask.getAssign_Status());

		}
	}

	/**
	 * Sets the assignment no and assignment status for the task.  Uses the assignment no
	 * provided as argument if not void otherwise generates it from sequence
	 * @param env
	 * @param oTask
	 * @param sAssignmentNo
	 * @return
	 */
	private boolean setAssignmentNoForVoiceBasedTasks(YFSContext env, YFS_Task oTask, String sAssignmentNo) {
		try {

			cat.beginTimer("setAssignmentNoForVoiceBasedTasks");
			// Assignment numbers apply only to task types with a voice workflow.
			if (YFCObject.isVoid(oTask.getTaskType().getVoice_Work_Flow_Id())) {
				return false;
			}

			//check if assignment no is not void
			if (YFCObject.isVoid(sAssignmentNo)) {
				// A new sequence number is drawn per task when none is given. A supplied number is
				// shared by every task in the call.
				sAssignmentNo = generateAssignmentNo(env, oTask);
				if(cat.isDebugEnabled()){
					cat.debug("Generated Assignment No:"+sAssignmentNo);
				}
			}

			oTask.setAssignment_No(sAssignmentNo);
			oTask.setAssign_Status("ASSIGNED");
			return true;
		}
		finally {
			cat.endTimer("setAssignmentNoForVoiceBasedTasks");
		}
	}

	/**
	 * Generates Assignment No from sequence
	 * @param env
	 * @param oTask
	 * @return
	 */
	private String generateAssignmentNo(YFSContext env, YFS_Task oTask) {
		return String.valueOf(env.getNextDBSeqNo("SEQ_ASSIGNMENT_NO"));
	}

	/**
	 * In the case of multi user task, the parent is copied and made the sub task
	 * @param oEnv
	 * @param oTask
	 * @return
	 */
	private YFS_Task handleMultiUserSubTask(YFSContext oEnv, YFS_Task oTask) {
		if(!oTask.isMultiUserParentTask()) {
			return oTask;
		}
		YFS_Task oMultiUserSubTask = (YFS_Task)oTask.clone();
		// Blank key and id let createTask assign new ones, and the parent link ties the subtask
		// back to its parent.
		oMultiUserSubTask.setTask_Key(" ");
		oMultiUserSubTask.setTask_Id(" ");
		oMultiUserSubTask.setParent_Task_Id(oTask.getTask_Id());
		oMultiUserSubTask.setIs_Parent("N");
		oMultiUserSubTask.createTask();
		return oMultiUserSubTask;
	}

	public static boolean houseKeepingWord(String sName) {
		String val = (String) preventedFieldsMap.get(sName);
		if (YFCUtils.equals(val, "Y")) {
			return true;
		}
		return false;
	}

	/**
	 * These audit and key fields never act as manual-constraint conditions.
	 */
	static Map preventedFieldsMap = new HashMap();

	//put all fields that needs to be ignored in this list.
	static {
		preventedFieldsMap.put("Createprogid", "Y");
		preventedFieldsMap.put("Createts", "Y");
		preventedFieldsMap.put("Createuserid", "Y");
		preventedFieldsMap.put("Lockid", "Y");
		preventedFieldsMap.put("Modifyprogid", "Y");
		preventedFieldsMap.put("Modifyts", "Y");
		preventedFieldsMap.put("Modifyuserid", "Y");
		preventedFieldsMap.put("UserTranConstraintsKey", "Y");
		preventedFieldsMap.put("AutoUserConstraintsKey", "Y");
		preventedFieldsMap.put("UserId", "Y");
		preventedFieldsMap.put("ActiveFlag", "Y");
	}

	public YFCDocument acceptTasks(YFSContext oEnv, YFCDocument inDoc ){

		List taskList = validateInDoc(oEnv, inDoc);
		YFCElement eRoot = inDoc.getDocumentElement();
		String sUserId = eRoot.getAttribute("UserId");
		try {
			YCPFactory.getInstance().getUser(oEnv, sUserId, null);
		} catch ( YFCException ye ) {
			if (cat.isDebugEnabled()) {
				cat.debug( "Invalid user: " + sUserId );
			}
			ye.setAttribute("Username", sUserId );
			throw ye;
		}

		// AssignmentNo is read from the root element and applied to every task in the request.
		taskList = execute(oEnv, taskList, sUserId, getApplicationId(inDoc), inDoc.getDocumentElement().getAttribute("AssignmentNo"));
		YFCDocument outDoc = YCPTaskSchedulerHelper.getOutputXML(oEnv, sUserId, taskList, "acceptTasks");
		return outDoc;

	}

	private List validateInDoc(YFSContext oEnv, YFCDocument inDoc) {

		List outTaskList = new ArrayList();
		YFCElement eRoot = inDoc.getDocumentElement();
		String sUserId = eRoot.getAttribute("UserId");

		if(YFCCommon.isVoid(eRoot.getAttribute("UserId"))){
			throw new YFCException("YCP0149");
		}

		YFCNodeList taskList = eRoot.getElementsByTagName("Task");

		if(taskList==null || taskList.getLength()<=0){
			YFCException ex = new YFCException("YCP0147");
			ex.setAttribute("UserId",sUserId);
			throw ex;
		}

		// Passing true makes getTasks reject any Task element that is not marked canProceed.
		outTaskList = getTasks(oEnv, inDoc, true);

		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		YSCValidateInDocBeforeAcceptTasksStruct struct = new YSCValidateInDocBeforeAcceptTasksStruct();
		struct.setTaskList(outTaskList);
		struct.setUserId(sUserId);
		epr.invokeExtensions(oEnv, "com.pelmevel.ysc.ep.validateInDocBeforeAcceptTasksEP", struct);

		return outTaskList;
	}

	private String getApplicationId(YFCDocument inDoc){
		YFCElement root = inDoc.getDocumentElement();
		String applicationId = root.getAttribute("ApplicationId");
		if ( YFCCommon.isVoid(applicationId) ) {
			// "WMS" is the default, so the document path always marks user presence when a task is
			// accepted.
			applicationId = "WMS";
		}
		return applicationId;
	}

	private void validateTask(YFSContext oEnv, YFS_Task oTask, String sModType) {
		if (oTask.isSummaryTask()) {
			YFCException ex = new YFCException("YCP0155");
			ex.setAttribute("TaskId", oTask.getTask_Id());
			ex.setAttribute("TaskKey", oTask.getTask_Key());
			ex.setAttribute("TaskStatus", oTask.getTask_Status());
			ex.setAttribute("StatusDescription", oTask.getStatusDescription());
			throw ex;
		}

		if ( !oTask.isModificationAllowed(sModType,false) ) {
			YFCException ex = new YFCException("YCP0139");
			ex.setAttribute("TaskId", oTask.getTask_Id());
			ex.setAttribute("TaskKey", oTask.getTask_Key());
			ex.setAttribute("TaskStatus", oTask.getTask_Status());
			ex.setAttribute("StatusDescription", oTask.getStatusDescription());
			ex.setAttribute("AssignedToUserId", oTask.getAssigned_To_User_Id());
			ex.setAttribute("Env User", oEnv.getUserId());
			throw ex;
		}
	}

	/**
	 * Rejects the tasks specfied in the tasklist.
	 * @param taskList
	 * @return
	 */
	public List rejectTasks(YFSContext oEnv, List taskList) {
		List outList = new ArrayList();
		sortTaskList(taskList);
		for ( Iterator i = taskList.iterator(); i.hasNext(); ) {
			YFS_Task oTask = (YFS_Task) i.next();
			if (YFCObject.equals(oTask.getIs_Consolidated_Task(), "Y")) {
				rejectConsolidatedTask(oEnv, oTask, outList);
			}
			else {
				boolean bUnassignUser = true;
				//check for custom attribute RetainUserIfManuallyAssigned
				if(YFCObject.equals((Object)oTask.getAttribute("RetainUserIfManuallyAssigned"),"Y")){
					if(!YFCObject.isVoid(oTask.getManually_Assigned_User_Id())){
						bUnassignUser = false;
						if(cat.isDebugEnabled()){
							cat.debug("Retaining AssignedToUserId for TaskId "+oTask.getTask_Id()+
								"since it was manually assigned");
						}
					}
				}
				// WAIT blocks until the row is free, unlike accept, which gives up at once. Tasks
				// that are summary tasks or not allowed to change are silently left out.
				oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(oEnv, oTask.getTask_Key(),
					oTask.getTask_Id(), "WAIT", true);
				if (oTask != null && !oTask.isSummaryTask() && oTask.isModificationAllowed("REJECT_TASK",false)) {
					outList.add(rejectTask(oEnv, oTask, bUnassignUser, false));
				}
			}
		}

		return outList;
	}

	private YFS_Task rejectTask(YFSContext oEnv, YFS_Task oTask, boolean bUnAssignUser, boolean bValidate ) {

		String sUserId = oTask.getAssigned_To_User_Id();
		if(bValidate) {
			validateTask(oEnv, oTask, "REJECT_TASK");
		}
		if(bUnAssignUser) {
			oTask.setAssigned_To_User_Id(" ");
			oTask.setManually_Assigned_User_Id(" ");
		}
		// A multi-user subtask is deleted rather than reset to pending.
		if (oTask.isMultiUserSubTask()) {
			YFS_TaskCustomDBHome.getInstance().deleteMultiUserSubTask(oEnv, oTask);
		}
		else {
			oTask.setConsolidated_Task_Id(" ");
			// Null, not a blank, is passed so these columns become NULL.
			oTask.setAssignment_No(null); //To update it to NULL
			oTask.setAssign_Status(null); //To update it to NULL
			oTask.changeStatus("1100");
		}

		if (bUnAssignUser) {
			// sUserId was read before unassigning, so this cleans up the former holder's
			// constraint row.
			autoConstraint(oEnv, oTask, sUserId, false);
		}

		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		YSCAfterRejectTasksStruct struct = new YSCAfterRejectTasksStruct();
		struct.setTask(oTask);
		struct.setUserId(sUserId);
		struct.setUnAssignUser(bUnAssignUser);
		epr.invokeExtensions(oEnv, "com.pelmevel.ysc.ep.afterRejectTasksEP", struct);

		return oTask;
	}

	public YFS_Task rejectTask(YFSContext oEnv, YFS_Task oTask, boolean bUnAssignUser) {
		return rejectTask(oEnv, oTask, bUnAssignUser, true);
	}

	private void rejectConsolidatedTask(YFSContext oEnv, YFS_Task oTask, List outList) {

		List taskList = oTask.getConsolTaskList();
		//get the RetainUserIfManuallyAssigned attribute on the parent and set on its child task
		for(Iterator i=taskList.iterator();i.hasNext();){
			YFS_Task oChildTask = (YFS_Task)i.next();
			// Children inherit the parent's retain flag before being rejected as ordinary tasks.
			oChildTask.setAttribute("RetainUserIfManuallyAssigned",(String)oTask.getAttribute("RetainUserIfManuallyAssigned"));
		}
		rejectTasks(oEnv, taskList);
		oTask.setAssigned_To_User_Id(" ");
		// The dummy parent changes in memory only.
		oTask.setTask_Status("1100");
		outList.add(oTask);

	}

	public YFCDocument rejectTasks(YFSContext oEnv, YFCDocument inDoc) {

		List taskList = getTasks(oEnv, inDoc, false);
		List outList = rejectTasks(oEnv, taskList);
		YFCDocument outDoc = YCPTaskSchedulerHelper.getOutputXML(oEnv, "", outList, "rejectTasks");
		return outDoc;
	}

	private List getTasks(YFSContext oEnv, YFCDocument inDoc, boolean checkForProceed){

		List outTaskList = new ArrayList();
		YFCElement eRoot = inDoc.getDocumentElement();
		YFCNodeList taskList = eRoot.getElementsByTagName("Task");

		if(taskList==null || taskList.getLength()<=0){
			YFCException ex = new YFCException("YCP0147");
			throw ex;
		}

		int len = taskList.getLength();
		for(int i=0;i<len;i++){
			YFCElement ele = (YFCElement)taskList.item(i);
			// Consolidated entries are built from the XML and never loaded by key.
			boolean isDummyTask = ele.getBooleanAttribute("IsConsolidatedTask",false);
			String sTaskKey = ele.getAttribute("TaskKey");
			String sTaskId = ele.getAttribute("TaskId");
			if(YFCObject.isVoid(sTaskKey) && YFCObject.isVoid(sTaskId)){
				YFCException ex = new YFCException("YCP0147");
				ex.setAttribute("TaskKey",sTaskKey);
				ex.setAttribute("TaskId",sTaskId);
				throw ex;
			}

			YFS_Task oTask = null;
			if(!isDummyTask){
				oTask = YFS_TaskDBHome.getInstance().selectWithKey(oEnv, ele);
				if(oTask==null){
					YFCException ex = new YFCException("YCP0045");
					ex.setAttribute("TaskKey",sTaskKey);
					ex.setAttribute("TaskId",sTaskId);
					throw ex;
				}
				if(YFCObject.equals(oTask.getIs_Summary_Task(),"Y")){
					YFCException e = new YFCException("YCP0155");
					e.setAttribute("TaskId", sTaskId);
					e.setAttribute("TaskKey", sTaskKey);
					e.setAttribute("IsSummaryTask",oTask.getIs_Summary_Task());
					throw e;
				}
			}
			else{
				oTask = (YFS_Task) YFS_Task.newInstance(oEnv);
				oTask.readXML(ele);
				oTask = oTask.getConsolidatedTaskObject();
			}
			// The flag is taken from the root and set on every task, overriding any per-task
			// value.
			oTask.setAttribute("RetainUserIfManuallyAssigned",eRoot.getAttribute("RetainUserIfManuallyAssigned"));
			if(!checkForProceed) {
				outTaskList.add(oTask);
			}
			else {
				if(!ele.getBooleanAttribute("canProceed")){
					YFCException ex = new YFCException("YSC80_0009");
					ex.setAttribute("TaskId",oTask.getTask_Id());
					throw ex;
				}
				outTaskList.add(oTask);
			}
		}
		return outTaskList;
	}
}
