package com.pelmevel.ysc.business.resourceplanning;

import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPHelperFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequest;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.List;

/**
 * Moves the planned tasks of an entity from their planned date to another, carrying their
 * resource-pool consumption along.
 */
public class YSCResourcePlanningManager {

	/**
	 * Moves every planned task of the entity with the planned date type to the new date: the
	 * cached consumption of each task's pool is taken off the old day and put on the new one,
	 * the task's date is updated, and the consumption is written.
	 */
	public void movePlannedTaskDate(YFSContext ctx, String entityName, YFCEntity entity, String plannedDateType, YFCDate toPlannedDate) {
		String entityKey = entity.getPrimaryKey();
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ENTITY_NAME", "=", entityName);
		qb.appendAND().appendString("ENTITY_KEY", "=", entityKey);
		qb.appendAND().appendString("PLANNED_DATE_TYPE", "=", plannedDateType);
		// Integer.MAX_VALUE lifts the row limit so every matching task moves.
		List<YFS_Planned_Task> tasks = YFS_Planned_TaskDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
		// No tasks means nothing to adjust and no consumption to persist.
		if (tasks.isEmpty()) {
			return;
		}
		// The header decides through moveEntity which tasks move. Only those returned by
		// getPlannedTasksToMove are changed below.
		YSCPlannedTaskEntityHeader header = new YSCPlannedTaskEntityHeader(ctx, entityName, entityKey);
		for (YFS_Planned_Task task : tasks) {
			header.addPlannedTask(task);
		}
		header.setMoveToPlannedDate(toPlannedDate);
		header.moveEntity();
		for (Iterator i = header.getPlannedTaskEntityDtlList().iterator(); i.hasNext();) {
			YSCPlannedTaskEntityDetail detail = (YSCPlannedTaskEntityDetail) i.next();
			for (Iterator j = detail.getPlannedTasksToMove().iterator(); j.hasNext();) {
				YFS_Planned_Task task = (YFS_Planned_Task) j.next();
				// This must read the task's old planned date before it is overwritten below.
				// Swapped, consumption would move from the new day onto the new day.
				YSCResourcePlanningCommon.adjustCachedResPoolConsmptnDtls(ctx, task.getNode_Key(), task.getResource_Pool_Key(),
						new YFCDate(task.getPlanned_Date()), new YFCDate(toPlannedDate), task.getRequired_Capacity());
				task.setColumnValue("PLANNED_DATE", new YFCDate(toPlannedDate));
				task.update();
			}
		}
		// Consumption is written once, after all tasks. If an update fails first, this is not
		// reached and the cached adjustments are not persisted.
		YSCResourcePlanningCommon.persistCachedResPoolConsmptnDtls(ctx);
	}

	/**
	 * Moves the planned date of the entity of the input, with its planned tasks and resource pool
	 * consumption. The input root names the entity (EntityName, the planned entity of the request
	 * helper such as "Shipment", and EntityKey), the PlannedDateType and the ToPlannedDate. A void
	 * input raises YCP0073; a date type the entity has not raises the helper's error; a key that
	 * names no request raises YFS10001.
	 */
	public void movePlannedTaskDate(YFSContext ctx, YFCDocument inDoc) {
		YFCObject.assertThat(inDoc != null && inDoc.getDocumentElement() != null, "YCP0073");
		YFCElement root = inDoc.getDocumentElement();
		String entityName = root.getAttribute("EntityName");
		String entityKey = root.getAttribute("EntityKey");
		String plannedDateType = root.getAttribute("PlannedDateType");
		YSCRPRequestHelper helper = YSCRPHelperFactory.getInstance().getRequestHelper(entityName);
		// The date type is checked before the entity lookup, so a bad type is reported even for an
		// unknown key.
		helper.validatePlannedDateType(plannedDateType);
		YSCRPRequest request = YFCObject.isVoid(entityKey) ? null : helper.findRequest(ctx, entityKey);
		if (request == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("EntityName", entityName);
			ex.setAttribute("EntityKey", entityKey);
			throw ex;
		}
		movePlannedTaskDate(ctx, entityName, (YFCEntity) request, plannedDateType, YFCDate.getYFCDate(root.getAttribute("ToPlannedDate")));
	}
}
