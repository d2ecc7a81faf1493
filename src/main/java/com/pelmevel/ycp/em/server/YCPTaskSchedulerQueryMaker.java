/*
 * Builds the SQL where clauses that pick schedulable task rows, as PLTQueryBuilder objects.
 * getDefaultWhereClause makes the base filter, and the other clause builders extend it for
 * pre-assigned tasks, one user's manual constraints, one auto constraint, or unassigned tasks that
 * no other user's constraint claims. The struct given to the constructor supplies the input
 * element, user id, application id and order-by element that these methods read. getValue and
 * houseKeepingWord turn constraint attributes into comparison values and skip the audit and key
 * fields in the static map. appendOrderBy adds a condition so that a later query returns only rows
 * that sort after the last task already found.
 */
package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbi.YFS_Auto_User_Constraints;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_User_Tran_Constraints;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the where clauses used when scheduling tasks.
 *  
 */

public class YCPTaskSchedulerQueryMaker {
	/**
	 * Attribute names that constraint matching ignores; houseKeepingWord treats a name as excluded
	 * when it maps to "Y", and the static block below fills the map once per class load.
	 */
	static Map preventedFieldsMap = new HashMap();

	public YCPTaskSchedulerQueryMaker(YCP_Task_Schedule_Struct oDataStruct) {
		_oDataStruct = oDataStruct;

	}

	/**
	 * Request data that every builder reads; it must be non-null, because the methods dereference
	 * it without checks.
	 */
	private YCP_Task_Schedule_Struct _oDataStruct = null;

	private static YFCLogCategory cat;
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
		preventedFieldsMap.put("AssignedToUserId", "Y");
		preventedFieldsMap.put("ActiveFlag", "Y");

		cat = YFCLogCategory.instance(YCPTaskSchedulerQueryMaker.class);
	}

	/**
	 * getDefaultWhereClause
	 * 
	 * @param oEnv
	 * @param taskTypeList
	 * @return
	 */
	public PLTQueryBuilder getDefaultWhereClause(YFSContext oEnv,
			List taskTypeList) {
		// The organization comes only from the first task type, so an empty list throws
		// IndexOutOfBoundsException at that get(0) call.
		PLTQueryBuilder defaultWhereClause = PLTQueryBuilderHelper
				.createPLTQueryBuilder();

		defaultWhereClause.appendStringForIN("TASK_TYPE",
				getTaskTypes(taskTypeList));

		defaultWhereClause.appendAND().appendString("ORGANIZATION_CODE", "=",
				((YFS_Task_Type) taskTypeList.get(0)).getOrganization_Code());
		// Only tasks whose start time has already passed, measured by database time rather than
		// JVM time.
		defaultWhereClause.appendAND().appendYTimestamp(
				"START_NO_EARLIER_THAN", "<=", oEnv.getDBDate());
		// Status 1100 is the open status, so this base clause never returns presuggested (1200)
		// tasks.
		defaultWhereClause.appendAND().appendString("TASK_STATUS", "=", "1100");
		defaultWhereClause.appendAND().appendString("IS_SUMMARY_TASK", "<>",
				"Y");
		// Filters passed in the input Task element.
		if (_oDataStruct.getTask() != null) {
			cat.debug(" Task not nulllllllllllllllllll*****************");
			// getTask only decides whether to filter; the conditions themselves come from the raw
			// Task child of the input element.
			YFCElement eTask = _oDataStruct.getInputElement().getChildElement(
					"Task");
			PLTQueryBuilder taskWhere = YFS_TaskDBHome.getInstance()
					.getWhereClausePS(eTask);
			if (cat.isDebugEnabled())
				cat.debug(" Task WHERE:" + taskWhere.getReadableWhereClause());
			// The sub-clause is ANDed in only if it produced a condition, which avoids a dangling
			// AND.
			if (taskWhere.hasQueryAdded()) {
				defaultWhereClause.appendAND().appendQueryBuilder(taskWhere);
			}

		}

		return defaultWhereClause;
	}

	/**
	 * getTaskTypes
	 * 
	 * @param taskTypeList
	 * @return
	 */
	public String[] getTaskTypes(List taskTypeList) {
		// Produces one code per list element in iteration order; elements must be YFS_Task_Type,
		// or the cast throws ClassCastException.
		String[] sTaskTypes = new String[taskTypeList.size()];
		int i = 0;
		for (Iterator iterator = taskTypeList.iterator(); iterator.hasNext();) {
			sTaskTypes[i] = ((YFS_Task_Type) iterator.next()).getTask_Type();
			i++;
		}
		return sTaskTypes;
	}

	/**
	 * Method which prepares the pre assigned clause, restricted to tasks
	 * assigned to the requesting user.
	 */
	public PLTQueryBuilder getDefaultPreAssignedClause(YFSContext oEnv,
			List taskTypeList, int iterationNo,
			boolean bDoNotConsiderPreSuggestedTasks) {

		// Unlike the base clause, status 1200 is also allowed unless
		// bDoNotConsiderPreSuggestedTasks is true, and the final condition limits rows to the
		// requesting user.
		PLTQueryBuilder defaultPreassignedClause = PLTQueryBuilderHelper
				.createPLTQueryBuilder();

		defaultPreassignedClause.appendStringForIN("TASK_TYPE",
				getTaskTypes(taskTypeList));

		defaultPreassignedClause.appendAND().appendString("ORGANIZATION_CODE",
				"=", ((YFS_Task_Type) taskTypeList.get(0)).getOrganization_Code());
		defaultPreassignedClause.appendAND().appendYTimestamp(
				"START_NO_EARLIER_THAN", "<=", oEnv.getDBDate());

		// 1100 - open 1200 - presuggested
		String[] allowedTaskStatuses = null;
		// The AND is written before the branch so that both status forms share it.
		defaultPreassignedClause.appendAND();
		if (!bDoNotConsiderPreSuggestedTasks) {
			allowedTaskStatuses = new String[2];
			allowedTaskStatuses[0] = "1100";
			allowedTaskStatuses[1] = "1200";
			defaultPreassignedClause.appendStringForIN("TASK_STATUS",
					allowedTaskStatuses);
		} else {
			defaultPreassignedClause
					.appendString("TASK_STATUS", "=", "1100");
		}

		// NULLIF(col, NULLIF(col,'COMPLETE')) IS NULL is true for every status except COMPLETE.
		// For 'X' the inner value is 'X', so the outer gives NULL. For COMPLETE the inner value is
		// NULL, so the outer returns COMPLETE. For NULL both are NULL.
		String assignStatusCol = YFS_TaskDBHome.getInstance().getColumnName(
				"AssignmentStatus");
		defaultPreassignedClause.appendAND().append("NULLIF");
		defaultPreassignedClause.appendOpenParenthesis();
		defaultPreassignedClause.append(assignStatusCol + ",").append("NULLIF");
		defaultPreassignedClause.appendOpenParenthesis();
		defaultPreassignedClause.append(assignStatusCol + ",'").append(
				"COMPLETE").append("'");
		defaultPreassignedClause.appendCloseParenthesis();
		defaultPreassignedClause.appendCloseParenthesis();
		defaultPreassignedClause.append(" IS NULL");

		defaultPreassignedClause.appendAND().appendString("IS_SUMMARY_TASK",
				"<>", "Y");
		// Filters passed in the input Task element.
		if (_oDataStruct.getTask() != null) {

			cat.debug(" Task not nullllllllllllllllll*****************");
			YFCElement eTask = _oDataStruct.getInputElement().getChildElement(
					"Task");
			PLTQueryBuilder taskWhere = YFS_TaskDBHome.getInstance()
					.getWhereClausePS(eTask);
			if (cat.isDebugEnabled())
				cat.debug(" Task WHERE:" + taskWhere.getReadableWhereClause());
			if (taskWhere.hasQueryAdded()) {
				defaultPreassignedClause.appendAND().appendQueryBuilder(
						taskWhere);
			}

		}

		// Only tasks pre-assigned to the requesting user.
		defaultPreassignedClause.appendAND().appendString(
				"ASSIGNED_TO_USER_ID", "=", _oDataStruct.getUserId());

		return defaultPreassignedClause;
	}

	/**
	 * getDefaultSpecificUserConstraintClause
	 * 
	 * If there are multiple constraints for the user, all are appended: the
	 * non-empty attributes of each constraint are ANDed together and the
	 * constraints are ORed with each other.
	 * 
	 * @param oEnv
	 * @param taskTypeList
	 * @param attributesNotPassed
	 * @param manualConstraintList
	 * @return
	 */
	public PLTQueryBuilder getDefaultSpecificUserConstraintClause(
			YFSContext oEnv, List taskTypeList, Set attributesNotPassed,
			List manualConstraintList) {

		// Uses only unassigned tasks (assignee is a single space) and opens a group of
		// per-constraint conditions. For example, a constraint with C1=a and C2=b followed by one
		// with no values gives ( (C1 = a AND C2 = b) OR ( 1 = 1 ) ).
		PLTQueryBuilder defaultSpecificUsrConstrntClause = getDefaultWhereClause(
				oEnv, taskTypeList);
		defaultSpecificUsrConstrntClause.appendAND().appendString(
				"ASSIGNED_TO_USER_ID", "=", " ")
				.appendAND().appendOpenParenthesis();

		String sColumnName;
		String s;
		String sValueStr;
		YFCEntity oEntity;

		for (java.util.Iterator j = manualConstraintList.iterator(); j
				.hasNext();) {

			oEntity = (YFCEntity) j.next();

			defaultSpecificUsrConstrntClause.appendOpenParenthesis();

			boolean firstIter = true;
			for (Iterator i = attributesNotPassed.iterator(); i.hasNext();) {
				s = (String) i.next();

				// Names that have no column in the user transaction constraint table are skipped,
				// so the set may hold attributes of other entities.
				if (YFS_User_Tran_ConstraintsDBHome.getInstance()
						.getAttribute(s) == null)
					continue;

				sColumnName = YFS_User_Tran_ConstraintsDBHome.getInstance()
						.getAttribute(s).getColumnName();

				// getValue returns null or empty for housekeeping names, non-positive numbers and
				// low dates, so those values never become conditions.
				sValueStr = getValue(s, oEntity);

				// Void values are skipped. If every attribute of a constraint is void, that
				// constraint matches any task.
				if (!YFCCommon.isVoid(sValueStr)) {
					// firstIter records whether this group has a condition yet, so AND goes only
					// between conditions.
					if (!firstIter) {
						defaultSpecificUsrConstrntClause.appendAND();
					}
					defaultSpecificUsrConstrntClause.appendString(sColumnName,
							"=", sValueStr);
					firstIter = false;
				}
			}

			// A group with no conditions would be empty parentheses, which is invalid SQL, so a
			// tautology fills it.
			if (firstIter) {
				defaultSpecificUsrConstrntClause.append("  1 = 1 ");
			}
			defaultSpecificUsrConstrntClause.appendCloseParenthesis();

			// OR separates groups, but none follows the last constraint.
			if (j.hasNext()) {
				defaultSpecificUsrConstrntClause.appendOR();
			}
		}
		defaultSpecificUsrConstrntClause.appendCloseParenthesis();
		if (cat.isDebugEnabled()) {
			cat.debug("getDefaultUserConstraintClause:"
					+ defaultSpecificUsrConstrntClause.getReadableWhereClause());
		}
		return defaultSpecificUsrConstrntClause;
	}

	/**
	 * getDefaultAutoUserConstraintClause
	 * 
	 * @param oEnv
	 * @param taskTypeList
	 * @param attributesNotPassed
	 * @param constraint
	 */
	public PLTQueryBuilder getDefaultAutoUserConstraintClause(YFSContext oEnv,
			List taskTypeList, Set attributesNotPassed,
			YFS_Auto_User_Constraints constraint) {

		// Unlike the manual variant, a single constraint needs no grouping: each non-void
		// attribute is ANDed directly onto the base clause.
		PLTQueryBuilder defaultAutoUserConstrntClause = getDefaultWhereClause(
				oEnv, taskTypeList);
		defaultAutoUserConstrntClause.appendAND().appendString(
				"ASSIGNED_TO_USER_ID", "=", " ");

		String sColumnName;
		String s;
		boolean firstIter = true;

		String sValueStr;

		for (Iterator i = attributesNotPassed.iterator(); i.hasNext();) {
			s = (String) i.next();

			if (YFS_Auto_User_ConstraintsDBHome.getInstance()
					.getAttribute(s) == null) {
				continue;
			}

			sColumnName = YFS_Auto_User_ConstraintsDBHome.getInstance()
					.getAttribute(s).getColumnName();
			// getValue picks the attribute type lookup by the entity's runtime class, so this cast
			// keeps auto-constraint typing.
			sValueStr = getValue(s, (YFCEntity) constraint);

			if (!YFCCommon.isVoid(sValueStr)) {

				defaultAutoUserConstrntClause.appendAND().appendString(
						sColumnName, "=", sValueStr);
				firstIter = false;
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("getDefaultUserConstraintClause:"
					+ defaultAutoUserConstrntClause.getReadableWhereClause());
		}

		return defaultAutoUserConstrntClause;
	}

	public PLTQueryBuilder getDefaultGenericConstraintClause(YFSContext oEnv,
			List taskTypeList, YCP_Task_Schedule_Struct oDataStruct) {

		// Gives unassigned tasks in the base filter that no other user's manual constraint claims.
		PLTQueryBuilder genericConstraintClause = getDefaultWhereClause(oEnv,
				taskTypeList);
		genericConstraintClause.appendAND().appendString(
				"ASSIGNED_TO_USER_ID", "=", " ");

		appendManualConstraintClause(oEnv, genericConstraintClause,
				taskTypeList, oDataStruct);

		return genericConstraintClause;

	}

	/**
	 * Excludes tasks matched by manual constraints of other users.
	 */
	private void appendManualConstraintClause(YFSContext oEnv,
			PLTQueryBuilder genericConstraintClause, List taskTypeList,
			YCP_Task_Schedule_Struct oDataStruct) {
		{

			// Opens a correlated NOT EXISTS subquery by raw text; the outer query's task table
			// must be reachable as YFS_TASK for the column references below.
			genericConstraintClause
					.appendAND()
					.append(
							" NOT EXISTS( SELECT 'CONST' FROM YFS_USER_TRAN_CONSTRAINTS YFS_USER_TRAN_CONSTRAINTS ");

			// The subquery starts with its own WHERE, so only other users' constraint rows can
			// exclude a task.
			genericConstraintClause.appendWHERE().appendString(
					"YFS_USER_TRAN_CONSTRAINTS.ASSIGNED_TO_USER_ID", "<>",
					oDataStruct.getUserId());

			String sColName;

			// Each non-housekeeping attribute that has a column adds (YFS_TASK.col =
			// constraint.col OR constraint.col = ' '). A blank constraint column matches any task.
			// So another user's constraint with C1=Z1 and every other column blank excludes tasks
			// in Z1 but not tasks in Z2.
			Set DBAttributes = YFS_User_Tran_Constraints.getXMLAttributeNames();
			String sDBAttribute;

			for (Iterator i = DBAttributes.iterator(); i.hasNext();) {
				sDBAttribute = (String) i.next();

				if (houseKeepingWord(sDBAttribute))
					continue;

				if (YFS_User_Tran_ConstraintsDBHome.getInstance().getAttribute(
						sDBAttribute) == null)
					continue;

				sColName = YFS_User_Tran_ConstraintsDBHome.getInstance()
						.getAttribute(sDBAttribute).getColumnName();

				genericConstraintClause.appendAND().appendOpenParenthesis();

				genericConstraintClause.append("YFS_TASK." + sColName + "="
						+ "YFS_USER_TRAN_CONSTRAINTS." + sColName);
				genericConstraintClause.appendOR().appendString(
						"YFS_USER_TRAN_CONSTRAINTS." + sColName, "=", " ");

				genericConstraintClause.appendCloseParenthesis();

			}

			// Closes the parenthesis opened inside the raw NOT EXISTS text, which no builder call
			// tracks.
			genericConstraintClause.append(")");

			if (cat.isDebugEnabled()) {

				cat
						.debug("Clause after appendManualConstraintClause:"
								+ genericConstraintClause
										.getReadableWhereClause());
			}
		}

	}

	/**
	 * getApplicationClause
	 * 
	 * @param oEnv
	 * @param taskTypeList
	 * @param sDefaultWhere
	 * @param iterationNo
	 * @param queryType
	 * @return
	 */
	public PLTQueryBuilder getApplicationClause(YFSContext oEnv,
			List taskTypeList, PLTQueryBuilder sDefaultWhere,
			int iterationNo, int queryType) {
		PLTQueryBuilder sWhere;

		// The application id in the request picks the proxy, and only the first task type is
		// passed on. The proxy may return null, which the debug line allows for.
		YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
		YCPApplicationProxyInterface applicationProxy = handler
				.getApplicationProxyClass(_oDataStruct.getApplicationId());

		YFS_Task_Type oTaskType = (YFS_Task_Type) taskTypeList.get(0);

		sWhere = applicationProxy.getApplicationClause(oEnv, oTaskType,
				sDefaultWhere, iterationNo, queryType,
				_oDataStruct.getInputElement());

		if (cat.isDebugEnabled()) {
			cat.debug("Application clause:"
					+ (!YFCObject.isVoid(sWhere) ? sWhere
							.getReadableWhereClause() : " is null"));
		}

		return sWhere;
	}

	/**
	 * Converts a constraint attribute to its comparison text. It returns null for housekeeping
	 * names, for a Double or Long that is null or at most 0, and for a null or low date. It
	 * returns "" for a void value, and otherwise the value's string form, so Long 0 gives null and
	 * Long 5 gives "5".
	 */
	private String getValue(String XMLName, YFCEntity oEntity) {

		String sValueStr = "";
		Object sValue;

		if (houseKeepingWord(XMLName))
			return null;

		Class attrType = null;
		sValue = oEntity.getValue(XMLName);

		// The attribute type is known only for the two constraint entity classes; for any other
		// entity it stays null, and only the void check applies.
		if (oEntity instanceof YFS_Auto_User_Constraints) {
			YFS_Auto_User_Constraints constraints = (YFS_Auto_User_Constraints) oEntity;
			attrType = YFS_Auto_User_Constraints.getAttributeType(XMLName);
		}

		if (oEntity instanceof YFS_User_Tran_Constraints) {
			YFS_User_Tran_Constraints constraints = (YFS_User_Tran_Constraints) oEntity;
			attrType = YFS_User_Tran_Constraints.getAttributeType(XMLName);
		}

		// The unboxing comparison runs only after the null test, so it cannot throw
		// NullPointerException.
		if ((attrType == java.lang.Double.class) && ((sValue == null) || ((Double) sValue <= 0)))
			return null;

		if ((attrType == java.lang.Long.class) && ((sValue == null) || ((Long) sValue <= 0)))
			return null;

		if (attrType == YDate.class) {
			if (cat.isDebugEnabled()) {
				cat.debug("ATTRIBUTE type is Ydate. Value:" + sValue);
			}

			if (sValue == null || ((YFCDate) sValue).equals(YFCDate.LOW_DATE)) {
				return null;
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Attribute type:" + attrType);
		}

		if (!YFCCommon.isVoid(sValue)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Value:" + sValue + ":String:" + sValueStr);
			}

			if (!YFCCommon.isVoid(sValueStr)) {
				sValueStr += ",";
			}

			sValueStr += "" + sValue + "";
		}
		return sValueStr;

	}

	/**
	 * Returns true only for names that the static map marks with "Y".
	 */
	public static boolean houseKeepingWord(String sName) {
		String val = (String) preventedFieldsMap.get(sName);

		if (YFCUtils.equals(val, "Y")) {
			return true;
		}

		return false;
	}

	public PLTQueryBuilder appendOrderBy(YFSContext oEnv, List taskTypeList,
			PLTQueryBuilder sWhere, int iteration, int queryType,
			List tasksFound) {
		int i;

		YFCElement orderByClauseElem = _oDataStruct
				.getOrderByClauseElement(taskTypeList);

		// With no earlier results, only the ORDER BY is added; the resume condition needs a last
		// task to compare against.
		if (tasksFound == null || tasksFound.size() <= 0) {
			sWhere.appendOrderBy(YFS_TaskDBHome.getInstance().getOrderByClause(
					orderByClauseElem));
			return sWhere;
		}

		YFS_Task oTask = null;
		// The last list element is taken as the furthest row reached, so the list must follow the
		// same sort order.
		oTask = (YFS_Task) tasksFound.get((tasksFound.size() - 1));

		YFCElement orderByElem = (YFCElement) orderByClauseElem
				.getChildElement("OrderBy");
		YFCNodeList<YFCNode> orderByAttributes = orderByElem.getChildNodes();
		int size = orderByAttributes.getLength();

		if (cat.isDebugEnabled()) {
			cat.debug("Size of attrList is " + size);
		}
		// For k sort attributes, builds k ORed groups over shrinking prefixes. For example, with A
		// descending and B ascending, and a last task with A=5 and B=100, it gives ( ( 1 = 1 AND A
		// = 5 AND B > 100 ) OR ( 1 = 1 AND A < 5 ) ).
		if (size > 0) {
			sWhere.appendAND().appendOpenParenthesis(); // start outer paren
		}

		while (size > 0) {

			// The 1 = 1 lets each appended column condition begin with AND.
			sWhere.appendOpenParenthesis().append("  1 = 1 ");

			for (i = 0; i < size; i++) {
				YFCElement attrElem = (YFCElement) orderByAttributes.item(i);
				String sXMLName = (attrElem.getAttribute("Name")).trim();
				String sColName = YFS_TaskDBHome.getInstance().getAttribute(
						sXMLName).getColumnName();

				String op = "=";
				// Only the last attribute of each prefix uses a strict comparison; descending
				// order gives "<" and ascending gives ">".
				if (i == size - 1) // only for the last sorted field
				{
					boolean isDescSort = attrElem.getBooleanAttribute("Desc",
							false);
					if (isDescSort)
						op = "<";
					else
						op = ">";
				}

				Object objValue = oTask.getValue(sXMLName);

				sWhere.appendQueryBuilder(getColumnAppender(objValue, op,
						sColName));
			}
			sWhere.appendCloseParenthesis();
			// Shrinking size drops the last attribute for the next group, and OR is written
			// between groups only.
			if (--size > 0)
				sWhere.appendOR();
		}

		sWhere.appendCloseParenthesis();

		sWhere.appendOrderBy(YFS_TaskDBHome.getInstance().getOrderByClause(
				orderByClauseElem));
		return sWhere;
	}

	private PLTQueryBuilder getColumnAppender(Object objValue, String op,
			String sColName) {

		// Built without WHERE so that it can be embedded in the caller's clause.
		PLTQueryBuilder sColumnAppender = PLTQueryBuilderHelper
				.createPLTQueryBuilderWithoutWhere();

		if (objValue == null) {

			if (cat.isDebugEnabled()) {
				cat.debug("Nullable Column : " + sColName
						+ " with null value");
			}

			// A null value cannot be compared, so ">" becomes IS NOT NULL, while "=" and "<"
			// become IS NULL.
			int indexOfEQ = op.indexOf("=");
			int indexOfGT = op.indexOf(">");

			if ((indexOfGT != -1)&& (indexOfEQ == -1)) {
				sColumnAppender.appendAND().append(sColName).append(
						" IS NOT NULL ");
			} else {
				sColumnAppender.appendAND().append(sColName).append(
						" IS NULL ");
			}
		} else if (objValue instanceof java.lang.String) {
			String value = (String) objValue;
			// Strings are escaped through fixDBString and quoted by hand, rather than passed
			// through appendString.
			value = YFCEntityDBHome.fixDBString(value);
			sColumnAppender.append(" AND ").append(sColName).append(op).append(
					"'").append(value).append("'");
		} else if (objValue instanceof Timestamp) {
			sColumnAppender.appendAND().appendYTimestamp(sColName, op,
					(YTimestamp) objValue);
		} else if (objValue instanceof Double) {
			sColumnAppender.appendAND().appendDouble(sColName, op,
					(Double) objValue);
		} else if (objValue instanceof Long) {
			sColumnAppender
					.appendAND().appendLong(sColName, op, (Long) objValue);
		} else if (objValue instanceof Integer) {
			sColumnAppender.appendAND().appendInteger(sColName, op,
					(Integer) objValue);
		}
		else {
			sColumnAppender.appendAND().appendString(sColName, op,
					(String) objValue);
		}
		return sColumnAppender;
	}

}
