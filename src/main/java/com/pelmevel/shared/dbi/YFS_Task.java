package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_BatchDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_Status_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCDate;

/**
 * A row of YFS_TASK.
 */
public class YFS_Task extends YFCEntity<YFS_Task> {

	/**
	 * Also used by getTasksWithParent, so related tasks are listed through the same home.
	 */
	public YFCEntityDBHome<YFS_Task, ?> getDBHomeInstance() {
		return YFS_TaskDBHome.getInstance();
	}

	/**
	 * A new task in the context.
	 */
	public static YFS_Task newInstance(YFCDBContext ctx) {
		return YFS_TaskDBHome.getInstance().newEntityInstance(ctx);
	}

	/** TASK_KEY. */
	public String getTask_Key() {
		return getString("TASK_KEY");
	}

	/** TASK_ID. */
	public String getTask_Id() {
		return getString("TASK_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TASK_TYPE. */
	public String getTask_Type() {
		return getString("TASK_TYPE");
	}

	/** TASK_STATUS. */
	public String getTask_Status() {
		return getString("TASK_STATUS");
	}

	/** ASSIGNED_TO_USER_ID. */
	public String getAssigned_To_User_Id() {
		return getString("ASSIGNED_TO_USER_ID");
	}

	/** START_TIME_STAMP. */
	public YTimestamp getStart_Time_Stamp() {
		return getTimestamp("START_TIME_STAMP");
	}

	/** END_TIME_STAMP. */
	public YTimestamp getEnd_Time_Stamp() {
		return getTimestamp("END_TIME_STAMP");
	}

	/** Sets START_TIME_STAMP. */
	public void setStart_Time_Stamp(YTimestamp value) {
		setColumnValue("START_TIME_STAMP", value);
	}

	/** Sets END_TIME_STAMP. */
	public void setEnd_Time_Stamp(YTimestamp value) {
		setColumnValue("END_TIME_STAMP", value);
	}

	/**
	 * The task type of the task: the row of YFS_TASK_TYPE with its TASK_TYPE and ORGANIZATION_CODE, or null.
	 */
	public YFS_Task_Type getTaskType() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("TASK_TYPE", "=", getTask_Type());
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		// Queried on every call, with nothing cached; getActivity_Group_Id and
		// isExecutedUsingVoice each run this query again.
		return YFS_Task_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/** BATCH_KEY. */
	public String getBatch_Key() {
		return getString("BATCH_KEY");
	}

	/** Sets BATCH_KEY. */
	public void setBatch_Key(String value) {
		setColumnValue("BATCH_KEY", value);
	}

	/** BATCH_NO. */
	public String getBatch_No() {
		return getString("BATCH_NO");
	}

	/** Sets BATCH_NO. */
	public void setBatch_No(String value) {
		setColumnValue("BATCH_NO", value);
	}

	/** SOURCE_LOCATION_ID. */
	public String getSource_Location_Id() {
		return getString("SOURCE_LOCATION_ID");
	}

	/** Sets SOURCE_LOCATION_ID. */
	public void setSource_Location_Id(String value) {
		setColumnValue("SOURCE_LOCATION_ID", value);
	}

	/** TARGET_LOCATION_ID. */
	public String getTarget_Location_Id() {
		return getString("TARGET_LOCATION_ID");
	}

	/** Sets TARGET_LOCATION_ID. */
	public void setTarget_Location_Id(String value) {
		setColumnValue("TARGET_LOCATION_ID", value);
	}

	/** TASK_PRIORITY. */
	public long getTask_Priority() {
		return getLong("TASK_PRIORITY");
	}

	/** Sets TASK_PRIORITY. */
	public void setTask_Priority(long value) {
		// BigDecimal.valueOf(long) stores the priority as an exact whole number, which getLong
		// reads back unchanged.
		setColumnValue("TASK_PRIORITY", java.math.BigDecimal.valueOf(value));
	}

	/** ENTERPRISE_KEY. */
	public String getEnterprise_Key() {
		return getString("ENTERPRISE_KEY");
	}

	/** Sets ENTERPRISE_KEY. */
	public void setEnterprise_Key(String value) {
		setColumnValue("ENTERPRISE_KEY", value);
	}

	/** Sets CONTAINER_NO. */
	public void setContainer_No(String value) {
		setColumnValue("CONTAINER_NO", value);
	}

	/** Sets SHIPMENT_CONTAINER_KEY. */
	public void setShipment_Container_Key(String value) {
		setColumnValue("SHIPMENT_CONTAINER_KEY", value);
	}

	/** Sets RELEASE_NO. */
	public void setRelease_No(String value) {
		setColumnValue("RELEASE_NO", value);
	}

	/** Sets ORDER_NO. */
	public void setOrder_No(String value) {
		setColumnValue("ORDER_NO", value);
	}

	/** Sets ORDER_HEADER_KEY. */
	public void setOrder_Header_Key(String value) {
		setColumnValue("ORDER_HEADER_KEY", value);
	}

	/** Sets ORDER_RELEASE_KEY. */
	public void setOrder_Release_Key(String value) {
		setColumnValue("ORDER_RELEASE_KEY", value);
	}

	/** Sets ORDER_LINE_KEY. */
	public void setOrder_Line_Key(String value) {
		setColumnValue("ORDER_LINE_KEY", value);
	}

	/** Sets SHIPMENT_NO. */
	public void setShipment_No(String value) {
		setColumnValue("SHIPMENT_NO", value);
	}

	/** SHIPMENT_KEY. */
	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	/** Sets SHIPMENT_KEY. */
	public void setShipment_Key(String value) {
		setColumnValue("SHIPMENT_KEY", value);
	}

	/** Sets SHIPMENT_LINE_KEY. */
	public void setShipment_Line_Key(String value) {
		setColumnValue("SHIPMENT_LINE_KEY", value);
	}

	/** Sets SCAC. */
	public void setScac(String value) {
		setColumnValue("SCAC", value);
	}

	/** Sets BOL_NO. */
	public void setBol_No(String value) {
		setColumnValue("BOL_NO", value);
	}

	/** Sets TRAILER_NO. */
	public void setTrailer_No(String value) {
		setColumnValue("TRAILER_NO", value);
	}

	/** Sets MANIFEST_NO. */
	public void setManifest_No(String value) {
		setColumnValue("MANIFEST_NO", value);
	}

	/** RECEIPT_HEADER_KEY. */
	public String getReceipt_Header_Key() {
		return getString("RECEIPT_HEADER_KEY");
	}

	/** Sets RECEIPT_HEADER_KEY. */
	public void setReceipt_Header_Key(String value) {
		setColumnValue("RECEIPT_HEADER_KEY", value);
	}

	/** Sets RECEIPT_NO. */
	public void setReceipt_No(String value) {
		setColumnValue("RECEIPT_NO", value);
	}

	/** Sets DOCUMENT_TYPE. */
	public void setDocument_Type(String value) {
		setColumnValue("DOCUMENT_TYPE", value);
	}

	/** Sets PRIME_LINE_NO. */
	public void setPrime_Line_No(String value) {
		setColumnValue("PRIME_LINE_NO", value);
	}

	/** Sets SUB_LINE_NO. */
	public void setSub_Line_No(String value) {
		setColumnValue("SUB_LINE_NO", value);
	}

	/** ITEM_ID. */
	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	/** Sets ITEM_ID. */
	public void setItem_Id(String value) {
		setColumnValue("ITEM_ID", value);
	}

	/** Sets PRODUCT_CLASS. */
	public void setProduct_Class(String value) {
		setColumnValue("PRODUCT_CLASS", value);
	}

	/** Sets UNIT_OF_MEASURE. */
	public void setUnit_Of_Measure(String value) {
		setColumnValue("UNIT_OF_MEASURE", value);
	}

	/** Sets SHIP_BY_DATE. */
	public void setShip_By_Date(YTimestamp value) {
		setColumnValue("SHIP_BY_DATE", value);
	}

	/** QUANTITY. */
	public double getQuantity() {
		return getDouble("QUANTITY");
	}

	/** Sets QUANTITY. */
	public void setQuantity(double value) {
		// BigDecimal.valueOf(double) goes through Double.toString, so 0.1 is stored as 0.1 rather
		// than its long binary expansion.
		setColumnValue("QUANTITY", java.math.BigDecimal.valueOf(value));
	}

	/** Sets TAG_NUMBER. */
	public void setTag_Number(String value) {
		setColumnValue("TAG_NUMBER", value);
	}

	/** Sets SERIAL_NO. */
	public void setSerial_No(String value) {
		setColumnValue("SERIAL_NO", value);
	}

	/** Sets FIFO_NO. */
	public void setFifo_No(String value) {
		setColumnValue("FIFO_NO", value);
	}

	/** Sets COUNTRY_OF_ORIGIN. */
	public void setCountry_Of_Origin(String value) {
		setColumnValue("COUNTRY_OF_ORIGIN", value);
	}

	/** Sets LOAD_NO. */
	public void setLoad_No(String value) {
		setColumnValue("LOAD_NO", value);
	}

	/** Sets WORK_ORDER_KEY. */
	public void setWork_Order_Key(String value) {
		setColumnValue("WORK_ORDER_KEY", value);
	}

	/** Sets WORK_ORDER_NO. */
	public void setWork_Order_No(String value) {
		setColumnValue("WORK_ORDER_NO", value);
	}

	/** PRODUCTIVITY_KEY. */
	public String getProductivity_Key() {
		return getString("PRODUCTIVITY_KEY");
	}

	/** Sets PRODUCTIVITY_KEY. */
	public void setProductivity_Key(String value) {
		setColumnValue("PRODUCTIVITY_KEY", value);
	}

	/** Sets ORGANIZATION_CODE. */
	public void setOrganization_Code(String value) {
		setColumnValue("ORGANIZATION_CODE", value);
	}

	/** Sets TASK_TYPE. */
	public void setTask_Type(String value) {
		setColumnValue("TASK_TYPE", value);
	}

	/** Sets ASSIGNED_TO_USER_ID. */
	public void setAssigned_To_User_Id(String value) {
		setColumnValue("ASSIGNED_TO_USER_ID", value);
	}

	/**
	 * The node the task is done at: the task's organization, which for a warehouse task is the
	 * ship node.
	 */
	public String getNode_Key() {
		// No NODE_KEY column is read, so changing ORGANIZATION_CODE also changes the node.
		return getOrganization_Code();
	}

	/**
	 * The activity the task records (not stored; it decides the task type when none is set).
	 */
	public String getActivityCode() {
		// Kept as an attribute of this object only, so it is gone once the task is read again.
		return getAttribute("ActivityCode");
	}

	/**
	 * Sets the activity the task records.
	 */
	public void setActivityCode(String value) {
		setAttribute("ActivityCode", value);
	}

	/**
	 * The batch of the task (BATCH_KEY), or null.
	 */
	public YFS_Batch getBatch() {
		String key = getBatch_Key();
		// A blank key returns null without querying YFS_BATCH.
		return key == null || key.trim().length() == 0 ? null : YFS_BatchDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/**
	 * Saves a new task: an empty status becomes open (1100) and an empty TASK_ID takes the
	 * TASK_KEY given on insert; the status is audited.
	 */
	public void createTask() {
		if (getTask_Status() == null || getTask_Status().trim().length() == 0) {
			setColumnValue("TASK_STATUS", "1100");
		}
		// The key is made before TASK_ID is defaulted, because an empty TASK_ID copies it; in the
		// other order a blank key would be copied.
		if (getTask_Key() == null || getTask_Key().trim().length() == 0) {
			setColumnValue("TASK_KEY", YFCEntityDBHome.createKey());
		}
		if (getTask_Id() == null || getTask_Id().trim().length() == 0) {
			setColumnValue("TASK_ID", getTask_Key());
		}
		// A null start date becomes the time of creation. Only null is tested here, since this
		// column holds a date.
		if (getColumnValue("START_NO_EARLIER_THAN") == null) {
			setColumnValue("START_NO_EARLIER_THAN", new YFCDate());
		}
		insert();
		// Audited after the insert with no old status, so the audit row records creation, for
		// example old null and new 1100.
		auditStatus(null);
	}

	/**
	 * Marks the task completed (2000), ending it now unless it has an end time, and saves it;
	 * the change of status is audited.
	 */
	public void registerTaskCompletion() {
		// The previous status is captured before it is overwritten, so the audit row can show it.
		String old = getTask_Status();
		setColumnValue("TASK_STATUS", "2000");
		// An end time that is already set is kept, not moved to the time of completion.
		if (getEnd_Time_Stamp() == null) {
			setEnd_Time_Stamp(new YFCDate());
		}
		update();
		auditStatus(old);
	}

	/**
	 * Cache for getConsolTaskList. It is set once and never cleared, so tasks added to the
	 * consolidation later are not seen by this object.
	 */
	private java.util.List consolTaskList;

	/** Sets TASK_STATUS (no audit; see changeStatus). */
	public void setTask_Status(String value) {
		setColumnValue("TASK_STATUS", value);
	}

	/** Sets TASK_KEY. */
	public void setTask_Key(String value) {
		setColumnValue("TASK_KEY", value);
	}

	/** Sets TASK_ID. */
	public void setTask_Id(String value) {
		setColumnValue("TASK_ID", value);
	}

	/** IS_SUMMARY_TASK. */
	public String getIs_Summary_Task() {
		return getString("IS_SUMMARY_TASK");
	}

	/** IS_CONSOLIDATED_TASK. */
	public String getIs_Consolidated_Task() {
		return getString("IS_CONSOLIDATED_TASK");
	}

	/** CONSOLIDATED_TASK_ID. */
	public String getConsolidated_Task_Id() {
		return getString("CONSOLIDATED_TASK_ID");
	}

	/** Sets CONSOLIDATED_TASK_ID. */
	public void setConsolidated_Task_Id(String value) {
		setColumnValue("CONSOLIDATED_TASK_ID", value);
	}

	/** MANUALLY_ASSIGNED_USER_ID. */
	public String getManually_Assigned_User_Id() {
		return getString("MANUALLY_ASSIGNED_USER_ID");
	}

	/** Sets MANUALLY_ASSIGNED_USER_ID. */
	public void setManually_Assigned_User_Id(String value) {
		setColumnValue("MANUALLY_ASSIGNED_USER_ID", value);
	}

	/** ASSIGNMENT_NO. */
	public String getAssignment_No() {
		return getString("ASSIGNMENT_NO");
	}

	/** Sets ASSIGNMENT_NO. */
	public void setAssignment_No(String value) {
		setColumnValue("ASSIGNMENT_NO", value);
	}

	/** ASSIGN_STATUS. */
	public String getAssign_Status() {
		return getString("ASSIGN_STATUS");
	}

	/** Sets ASSIGN_STATUS. */
	public void setAssign_Status(String value) {
		setColumnValue("ASSIGN_STATUS", value);
	}

	/** Sets PARENT_TASK_ID. */
	public void setParent_Task_Id(String value) {
		setColumnValue("PARENT_TASK_ID", value);
	}

	/** Sets IS_PARENT. */
	public void setIs_Parent(String value) {
		setColumnValue("IS_PARENT", value);
	}

	/** SOURCE_LPN_NO. */
	public String getSource_LPN_No() {
		return getString("SOURCE_LPN_NO");
	}

	/**
	 * The activity group of the task's type, or null.
	 */
	public String getActivity_Group_Id() {
		YFS_Task_Type t = getTaskType();
		return t == null ? null : t.getActivity_Group_Id();
	}

	/** Tells whether the task is a summary task. */
	public boolean isSummaryTask() {
		return "Y".equals(getIs_Summary_Task());
	}

	/** Tells whether the task is cancelled (9000). */
	public boolean isTaskInCanceledStatus() {
		return "9000".equals(getTask_Status());
	}

	/** Tells whether the task is the parent of a multi-user task (IS_PARENT Y). */
	public boolean isMultiUserParentTask() {
		return "Y".equals(getString("IS_PARENT"));
	}

	/** Tells whether the task is a user's subtask of a multi-user task (it has a PARENT_TASK_ID). */
	public boolean isMultiUserSubTask() {
		String parent = getString("PARENT_TASK_ID");
		return parent != null && parent.trim().length() > 0;
	}

	/**
	 * Tells whether the user may still take a subtask of this multi-user parent: the user holds
	 * no open subtask (1100, 1200, 1300) of it yet.
	 */
	public boolean isMultiUserTaskAssignable(String userId) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PARENT_TASK_ID", "=", getTask_Id());
		qb.appendAND().appendString("ASSIGNED_TO_USER_ID", "=", userId);
		qb.appendAND().appendStringForIN("TASK_STATUS", new String[] { "1100", "1200", "1300" });
		// Only open subtasks block. A user whose earlier subtask is completed (2000) or cancelled
		// (9000) may take another.
		return YFS_TaskDBHome.getInstance().countWithWhere(getDBContext(), qb) == 0;
	}

	/**
	 * Tells whether a modification (ACCEPT_TASK, REJECT_TASK ...) may be made: not to completed
	 * (2000) or cancelled (9000) tasks.
	 */
	public boolean isModificationAllowed(String modificationType, boolean throwError) {
		// Statuses are compared exactly, so a task with a null status counts as modifiable.
		boolean allowed = !"2000".equals(getTask_Status()) && !isTaskInCanceledStatus();
		// With throwError false the caller only gets false; the dependent loop in
		// cancelTaskWithProxy relies on this to skip closed tasks.
		if (!allowed && throwError) {
			com.pelmevel.yfc.util.YFCException ex = new com.pelmevel.yfc.util.YFCException("YCP0139");
			ex.setAttribute("TaskKey", getTask_Key());
			ex.setAttribute("ModificationType", modificationType);
			throw ex;
		}
		return allowed;
	}

	/**
	 * The name of the task's status.
	 */
	public String getStatusDescription() {
		// Unknown codes come back trimmed as they are ("1500" gives "1500"), and a null status
		// gives "".
		String s = getTask_Status() == null ? "" : getTask_Status().trim();
		return "1100".equals(s) ? "Open" : "1200".equals(s) ? "Suggested" : "1300".equals(s) ? "In Progress"
				: "2000".equals(s) ? "Completed" : "9000".equals(s) ? "Cancelled" : s;
	}

	/**
	 * Moves the task to the status and saves it; the change is audited.
	 */
	public void changeStatus(String newStatus) {
		// This method makes no isModificationAllowed check; callers that need one make it first,
		// as the dependent loop does.
		String old = getTask_Status();
		setTask_Status(newStatus);
		update();
		auditStatus(old);
	}

	/**
	 * The status the task had before its first moveStatus since the last changeTask. "" stands for
	 * a null status, so null can mean that no move is pending.
	 */
	private String movedFromStatus;
	/**
	 * Only "Y" skips the check in changeTask. It is set only through setInternal_App and never
	 * reset, so later changeTask calls on this object skip the check too.
	 */
	private String internalApp;

	/** Tells whether the task is suggested to a user (1200). */
	public boolean isTaskInSuggestedStatus() {
		return "1200".equals(getTask_Status());
	}

	/** Tells whether the task is done by voice: its task type has a voice work flow. */
	public boolean isExecutedUsingVoice() {
		YFS_Task_Type t = getTaskType();
		return t != null && t.getVoice_Work_Flow_Id() != null && t.getVoice_Work_Flow_Id().trim().length() > 0;
	}

	/**
	 * Moves the task to the status without saving it; changeTask saves it and audits the move.
	 */
	public void moveStatus(String newStatus) {
		// Only the first move is remembered: 1100 to 1200 to 1300 and then changeTask gives one
		// audit row, 1100 to 1300.
		if (movedFromStatus == null) {
			movedFromStatus = getTask_Status() == null ? "" : getTask_Status();
		}
		setTask_Status(newStatus);
	}

	/**
	 * Marks the change as made by the application itself (Y), which is saved without the
	 * modification check.
	 */
	public void setInternal_App(String value) {
		internalApp = value;
	}

	/**
	 * Saves the changes made to the task, auditing a status moved by moveStatus. A change not
	 * made by the application itself must be allowed for the status the task had (YCP0139).
	 */
	public void changeTask() {
		if (!"Y".equals(internalApp)) {
			String now = getTask_Status();
			// The pre-move status is put back for the check, so the status the task is leaving is
			// judged, not its target. Moving 1300 to 9000 passes; moving 2000 to 1100 throws.
			if (movedFromStatus != null) {
				setTask_Status(movedFromStatus);
			}
			try {
				isModificationAllowed("CHANGE_TASK", true);
			} finally {
				// The finally block restores the new status even when the check throws, so the
				// object never keeps the old one.
				setTask_Status(now);
			}
		}
		update();
		if (movedFromStatus != null) {
			String old = movedFromStatus;
			// Cleared before the audit, so a second changeTask without a new move writes no audit
			// row.
			movedFromStatus = null;
			// "" turns back into null, so a task that had no status is audited with a null old
			// status, as createTask does.
			auditStatus(old.length() == 0 ? null : old);
		}
	}

	/**
	 * The tasks a consolidated task stands for: the tasks sharing its CONSOLIDATED_TASK_ID, in
	 * TaskId order, read once.
	 */
	@SuppressWarnings("unchecked")
	public java.util.List getConsolTaskList() {
		java.util.List list = consolTaskList;
		if (list == null) {
			String id = getConsolidated_Task_Id();
			list = new java.util.ArrayList();
			// A blank id gives an empty list, and that list is cached too; setting
			// CONSOLIDATED_TASK_ID afterwards is not picked up.
			if (id != null && id.trim().length() > 0) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("CONSOLIDATED_TASK_ID", "=", id);
				qb.appendOrderBy("TASK_ID");
				list.addAll(YFS_TaskDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE));
			}
			consolTaskList = list;
		}
		return list;
	}

	/**
	 * This task (read from a consolidated-task element) as the consolidated task: marked
	 * IsConsolidatedTask=Y, standing for the tasks of its ConsolidatedTaskId.
	 */
	public YFS_Task getConsolidatedTaskObject() {
		// Set in memory only; nothing is saved here.
		setColumnValue("IS_CONSOLIDATED_TASK", "Y");
		getConsolTaskList();
		return this;
	}

	/**
	 * The task as XML shaped by the template (its root element is the task's).
	 */
	public com.pelmevel.yfc.dom.YFCDocument getTaskDetails(com.pelmevel.yfc.dom.YFCDocument template) {
		com.pelmevel.yfc.dom.YFCDocument doc = com.pelmevel.yfc.dom.YFCDocument.createDocument("Task");
		com.pelmevel.yfc.dom.YFCElement e = getXML(doc, template.getDocumentElement());
		// The root stays "Task"; only the attributes and children of the element built by getXML
		// are carried over onto it.
		doc.getDocumentElement().setAttributes(e.getAttributes());
		for (com.pelmevel.yfc.dom.YFCElement c : e.getChildren()) {
			doc.getDocumentElement().importNode(c);
		}
		return doc;
	}

	/**
	 * The task as XML shaped by the output template of the API (all columns when it has none).
	 */
	public com.pelmevel.yfc.dom.YFCDocument getTaskDetails(String apiName) {
		// Only a YFSContext can look up an API template. With any other context, or when the API
		// has none, a bare Task document serves as the template.
		com.pelmevel.yfc.dom.YFCDocument template = getDBContext() instanceof com.pelmevel.shared.ycp.YFSContext
				? com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getAPITemplate(
						(com.pelmevel.shared.ycp.YFSContext) getDBContext(), apiName, null, null)
				: null;
		return getTaskDetails(template != null ? template : com.pelmevel.yfc.dom.YFCDocument.createDocument("Task"));
	}

	/**
	 * Cancels the task (9000) and the open tasks depending on it (subtasks of a multi-user parent,
	 * children of a summary task); a completed or cancelled task cannot be cancelled (YCP0139).
	 * With an activity-group proxy for the task's group the cancel goes through its changeTaskProxy.
	 */
	public void cancelTaskWithProxy() {
		// Checked first, so a completed or cancelled task throws before any status changes.
		isModificationAllowed("CANCEL_TASK", true);
		java.util.List<YFS_Task> dependents = new java.util.ArrayList<YFS_Task>(getDependendentTaskList());
		dependents.addAll(getChildTaskList());
		com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface proxy = getActivity_Group_Id() == null ? null
				: new com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler().getActivityGroupProxyClass(getActivity_Group_Id());
		// The proxy needs a YFSContext. On either path the task has already been moved to 9000 in
		// memory and marked internal, so changeTask skips a second check and audits the move.
		if (proxy != null && getDBContext() instanceof com.pelmevel.shared.ycp.YFSContext) {
			com.pelmevel.yfc.dom.YFCDocument in = com.pelmevel.yfc.dom.YFCDocument.createDocument("Task");
			in.getDocumentElement().setAttribute("TaskKey", getTask_Key());
			in.getDocumentElement().setAttribute("TaskStatus", "9000");
			moveStatus("9000");
			setInternal_App("Y");
			proxy.changeTaskProxy((com.pelmevel.shared.ycp.YFSContext) getDBContext(), this, in);
		} else {
			moveStatus("9000");
			setInternal_App("Y");
			changeTask();
		}
		for (YFS_Task t : dependents) {
			// false, so a dependent that is already completed or cancelled is skipped instead of
			// aborting the cancel; changeStatus audits each one that is cancelled.
			if (t.isModificationAllowed("CANCEL_TASK", false)) {
				t.changeStatus("9000");
			}
		}
	}

	/**
	 * Checks the hold types named in the request (TaskHoldTypes/TaskHoldType@HoldType): each must
	 * be defined for the task's organization, else YCP0045 naming YFS_HOLD_TYPE.
	 */
	public void validateHoldsForTask(com.pelmevel.yfc.dom.YFCElement in) {
		com.pelmevel.yfc.dom.YFCElement holds = in == null ? null : in.getChildElement("TaskHoldTypes");
		// A request with no TaskHoldTypes element, or a null request, has nothing to check.
		if (holds == null) {
			return;
		}
		for (com.pelmevel.yfc.dom.YFCElement h : holds.getChildren()) {
			String type = h.getAttribute("HoldType");
			// Entries with a blank HoldType are ignored. The first undefined type throws, and
			// later entries are not checked.
			if (type == null || type.trim().length() == 0) {
				continue;
			}
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("HOLD_TYPE", "=", type);
			qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
			if (com.pelmevel.shared.dbclasses.YFS_Hold_TypeDBHome.getInstance().countWithWhere(getDBContext(), qb) == 0) {
				com.pelmevel.yfc.util.YFCException ex = new com.pelmevel.yfc.util.YFCException("YCP0045");
				ex.setAttribute("TableName", "YFS_HOLD_TYPE");
				ex.setAttribute("HoldType", type);
				throw ex;
			}
		}
	}

	/**
	 * Checks the parent task named in the request (ParentTaskId): it must be a task of the same
	 * organization, else YCP0045 naming YFS_TASK.
	 */
	public void validateParentTask(com.pelmevel.yfc.dom.YFCElement in) {
		String parent = in == null ? null : in.getAttribute("ParentTaskId");
		// A blank or missing ParentTaskId is accepted without a query.
		if (parent == null || parent.trim().length() == 0) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// The parent is matched by TASK_ID, not TASK_KEY, and only within this task's
		// organization.
		qb.appendString("TASK_ID", "=", parent);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		if (YFS_TaskDBHome.getInstance().countWithWhere(getDBContext(), qb) == 0) {
			com.pelmevel.yfc.util.YFCException ex = new com.pelmevel.yfc.util.YFCException("YCP0045");
			ex.setAttribute("TableName", "YFS_TASK");
			ex.setAttribute("ParentTaskId", parent);
			throw ex;
		}
	}

	/**
	 * Must run after insert or update: it records the current TASK_STATUS as the new status,
	 * stamped with the time of the call.
	 */
	private void auditStatus(String oldStatus) {
		YFS_Task_Status_Audit audit = YFS_Task_Status_AuditDBHome.getInstance().newEntityInstance(getDBContext());
		audit.setColumnValue("TASK_KEY", getTask_Key());
		audit.setColumnValue("ORGANIZATION_CODE", getOrganization_Code());
		audit.setColumnValue("OLD_STATUS", oldStatus);
		audit.setColumnValue("NEW_STATUS", getTask_Status());
		audit.setColumnValue("ASSIGNED_TO_USER_ID", getAssigned_To_User_Id());
		audit.setColumnValue("STATUS_DATE", new YFCDate());
		audit.insert();
	}

	/**
	 * The table code of YFS_TASK.
	 */
	public static String getTableCode() {
		return YFS_TaskDBHome.getInstance().getTableCode();
	}

	/** MODIFYTS. */
	public YTimestamp getModifyts() {
		return getTimestamp("MODIFYTS");
	}

	/**
	 * The tasks that depend on this one: the users' subtasks of a multi-user parent task (tasks
	 * of the organization whose PARENT_TASK_ID is this TASK_ID); none for other tasks.
	 */
	public java.util.List<YFS_Task> getDependendentTaskList() {
		// A new, modifiable empty list is returned when there are no dependents, never null.
		return isMultiUserParentTask() ? getTasksWithParent() : new java.util.ArrayList<YFS_Task>();
	}

	/**
	 * The tasks a summary task is made of: the tasks of the organization whose PARENT_TASK_ID is
	 * this TASK_ID; none for other tasks.
	 */
	public java.util.List<YFS_Task> getChildTaskList() {
		return isSummaryTask() ? getTasksWithParent() : new java.util.ArrayList<YFS_Task>();
	}

	@SuppressWarnings("unchecked")
	private java.util.List<YFS_Task> getTasksWithParent() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Children are found by this task's TASK_ID within the same organization. Ordering by
		// TASK_KEY keeps the cancel order stable.
		qb.appendString("PARENT_TASK_ID", "=", getTask_Id());
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		qb.appendOrderBy("TASK_KEY");
		// Integer.MAX_VALUE lifts the row limit, so every child is returned.
		return (java.util.List<YFS_Task>) getDBHomeInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
