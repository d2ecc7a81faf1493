/*
 * Checks the planned effort computed for a shipment. The shipment's lines are matched against its
 * node's planned task conditions to give tasks with a type, date type, resource pool, planned date
 * and required capacity. Setup loads two nodes. RPEN1 has one per-unit pick rule. RPEN2 has a case
 * rule with priority 1, inserted after its priority 2 unit rule, plus two productivity rows for
 * the case task type that differ only in equipment. A helper flattens each result into sorted
 * strings with capacity in whole minutes, and it rolls back every call.
 */
package com.pelmevel.ysc.business.resourceplanning.helper.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ysc.business.resourceplanning.YSCResourcePlanningCommon;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Planned effort of a shipment through the shipment request helper.
 */
class YSCRPAbstractRequestHelperTest {

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		// Sets up node RPEN1. A condition on item RPEI1 yields a PICK task on the SHIP date. Task
		// type PICK uses productivity RPEPICK, at 1 minute per unit with a blank equipment type,
		// on pool RPERP1. Shipment RPES1 has one line of 10 EACH.
		TestDB.sql("INSERT INTO YFS_CONDITION (CONDITION_KEY, CONDITION_ID, CONDITION_VALUE) VALUES ('RPEC1', 'PICKABLE', 'ItemID = ''RPEI1'' AND (Quantity >= 1 OR UnitOfMeasure = ''X'')')",
				"INSERT INTO YFS_PLANNED_TASK_COND_SET (PLANNED_TASK_COND_SET_KEY, NODE_KEY) VALUES ('RPECS1', 'RPEN1')",
				"INSERT INTO YFS_PLANNED_TASK_COND (PLANNED_TASK_COND_KEY, PLANNED_TASK_COND_SET_KEY, CONDITION_KEY, PRIORITY) VALUES ('RPEPC1', 'RPECS1', 'RPEC1', 1)",
				"INSERT INTO YFS_PLANNED_TASK_COND_RSLT (PLANNED_TASK_COND_RSLT_KEY, PLANNED_TASK_COND_KEY, TASK_TYPE, PLANNED_DATE_TYPE) VALUES ('RPER1', 'RPEPC1', 'PICK', 'SHIP')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, PRODUCTIVITY_TYPE, PRIMARY_EQUIPMENT_TYPE) VALUES ('RPETT1', 'RPEN1', 'PICK', 'RPEPICK', 'FORK')",
				"INSERT INTO YFS_TASK_TYPE_RES_POOL (TASK_TYPE_RES_POOL_KEY, TASK_TYPE_KEY, RESOURCE_POOL_KEY) VALUES ('RPETRP1', 'RPETT1', 'RPERP1')",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, EQUIPMENT_TYPE, IS_PLANNED_PER_UNIT_APPL, PLANNED_MINS_PER_UNIT)"
						+ " VALUES ('RPEPT1', 'RPEN1', 'RPEPICK', ' ', 'Y', 1)",
				"INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, ENTERPRISE_CODE, SHIPNODE_KEY, EXPECTED_SHIP_DATE) VALUES ('RPES1', 'RPEENT', 'RPEN1', '2024-05-02 10:00:00')",
				"INSERT INTO YFS_SHIPMENT_LINE (SHIPMENT_LINE_KEY, SHIPMENT_KEY, SHIPMENT_LINE_NO, ITEM_ID, UOM, QUANTITY) VALUES ('RPESL1', 'RPES1', 1, 'RPEI1', 'EACH', 10)");
		// node RPEN2: cases (of 4) of items whose Model falls under category RPEELEC, then single units
		TestDB.sql("INSERT INTO YFS_CONDITION (CONDITION_KEY, CONDITION_VALUE) VALUES ('RPEC2', 'UnitOfMeasure = ''CASE'' and Model = ''RPEELEC''')",
				"INSERT INTO YFS_CONDITION (CONDITION_KEY, CONDITION_VALUE) VALUES ('RPEC3', 'UnitOfMeasure = \"EACH\"')",
				"INSERT INTO YFS_PLANNED_TASK_COND_SET (PLANNED_TASK_COND_SET_KEY, NODE_KEY) VALUES ('RPECS2', 'RPEN2')",
				"INSERT INTO YFS_PLANNED_TASK_COND (PLANNED_TASK_COND_KEY, PLANNED_TASK_COND_SET_KEY, CONDITION_KEY, PRIORITY) VALUES ('RPEPC3', 'RPECS2', 'RPEC3', 2)",
				"INSERT INTO YFS_PLANNED_TASK_COND (PLANNED_TASK_COND_KEY, PLANNED_TASK_COND_SET_KEY, CONDITION_KEY, PRIORITY) VALUES ('RPEPC2', 'RPECS2', 'RPEC2', 1)",
				"INSERT INTO YFS_PLANNED_TASK_COND_RSLT (PLANNED_TASK_COND_RSLT_KEY, PLANNED_TASK_COND_KEY, TASK_TYPE, PLANNED_DATE_TYPE) VALUES ('RPER2', 'RPEPC2', 'CASEPICK', 'SHIP')",
				"INSERT INTO YFS_PLANNED_TASK_COND_RSLT (PLANNED_TASK_COND_RSLT_KEY, PLANNED_TASK_COND_KEY, TASK_TYPE, PLANNED_DATE_TYPE) VALUES ('RPER3', 'RPEPC3', 'EACHPICK', 'DELIVERY')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, PRODUCTIVITY_TYPE, PRIMARY_EQUIPMENT_TYPE) VALUES ('RPETT2', 'RPEN2', 'CASEPICK', 'RPECASE', 'FORK')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, PRODUCTIVITY_TYPE, PRIMARY_EQUIPMENT_TYPE) VALUES ('RPETT3', 'RPEN2', 'EACHPICK', 'RPEPICK', 'FORK')",
				"INSERT INTO YFS_TASK_TYPE_RES_POOL (TASK_TYPE_RES_POOL_KEY, TASK_TYPE_KEY, RESOURCE_POOL_KEY) VALUES ('RPETRP2', 'RPETT2', 'RPERP2')",
				"INSERT INTO YFS_TASK_TYPE_RES_POOL (TASK_TYPE_RES_POOL_KEY, TASK_TYPE_KEY, RESOURCE_POOL_KEY) VALUES ('RPETRP3', 'RPETT3', 'RPERP2')",
				// the primary equipment's row wins over the blank one
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, EQUIPMENT_TYPE, IS_PLANNED_PER_TASK_APPL, PLANNED_MINS_PER_TASK)"
						+ " VALUES ('RPEPT2', 'RPEN2', 'RPECASE', 'FORK', 'Y', 5)",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, EQUIPMENT_TYPE, IS_PLANNED_PER_TASK_APPL, PLANNED_MINS_PER_TASK)"
						+ " VALUES ('RPEPT3', 'RPEN2', 'RPECASE', ' ', 'Y', 50)",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, EQUIPMENT_TYPE, IS_PLANNED_PER_UNIT_APPL, PLANNED_MINS_PER_UNIT)"
						+ " VALUES ('RPEPT4', 'RPEN2', 'RPEPICK', ' ', 'Y', 1)",
				"INSERT INTO YFS_ITEM (ITEM_KEY, ITEM_ID, ORGANIZATION_CODE, UNIT_OF_MEASURE, MODEL) VALUES ('RPEIT2', 'RPEI2', 'RPEENT', 'EACH', 'RPELAPTOP')",
				"INSERT INTO YFS_ITEM_UOM (ITEM_UOM_KEY, ITEM_KEY, UOM, QUANTITY) VALUES ('RPEIU2', 'RPEIT2', 'CASE', 4)",
				"INSERT INTO YFS_CATEGORY (CATEGORY_KEY, CATEGORY_ID, ORGANIZATION_CODE) VALUES ('RPECAT1', 'RPEELEC', 'RPEENT')",
				"INSERT INTO YFS_CATEGORY (CATEGORY_KEY, CATEGORY_ID, ORGANIZATION_CODE, PARENT_CATEGORY_KEY) VALUES ('RPECAT2', 'RPELAPTOP', 'RPEENT', 'RPECAT1')",
				"INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, ENTERPRISE_CODE, SHIPNODE_KEY, EXPECTED_SHIP_DATE, EXPECTED_DELIVERY_DATE)"
						+ " VALUES ('RPES2', 'RPEENT', 'RPEN2', '2024-05-02 10:00:00', '2024-05-04 10:00:00')",
				"INSERT INTO YFS_SHIPMENT_LINE (SHIPMENT_LINE_KEY, SHIPMENT_KEY, SHIPMENT_LINE_NO, ITEM_ID, UOM, QUANTITY) VALUES ('RPESL2', 'RPES2', 1, 'RPEI2', 'EACH', 10)");
	}

	/**
	 * Returns one line for the root element and one line per task. Each task line holds the type,
	 * date type, node, pool, planned day and minutes.
	 */
	private static List<String> effort(String shipmentKey) throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument out = new YSCResourcePlanningCommon().getShipmentPlannedEffort(ctx,
					YFCDocument.getDocumentFor("<Shipment ShipmentKey=\"" + shipmentKey + "\"/>"));
			YFCElement root = out.getDocumentElement();
			List<String> tasks = new ArrayList<String>();
			// The root line carries the node name, EntityName, EntityKey and the Reset flag.
			tasks.add(root.getNodeName() + " " + root.getAttribute("EntityName") + " " + root.getAttribute("EntityKey") + " " + root.getAttribute("Reset"));
			for (Iterator i = root.getChildren(); i.hasNext();) {
				YFCElement t = (YFCElement) i.next();
				// substring keeps only the date part of PlannedDate. RequiredCapacity is
				// multiplied by 60 and rounded, so 0.1667 becomes 10.
				tasks.add(t.getAttribute("TaskType") + " " + t.getAttribute("PlannedDateType") + " " + t.getAttribute("NodeKey") + " "
						+ t.getAttribute("ResourcePoolKey") + " " + t.getAttribute("PlannedDate").substring(0, 10) + " "
						+ Math.round(Double.parseDouble(t.getAttribute("RequiredCapacity")) * 60));
			}
			// Sorting makes the assertions independent of task order. Because uppercase letters
			// sort before lowercase, task types starting with P sort before "PlannedTaskList".
			Collections.sort(tasks);
			return tasks;
		} finally {
			// Rolls back whatever the call wrote, so each test sees only the fixture data.
			ctx.rollback();
			ctx.close();
		}
	}

	@Test
	void tenUnitsMatchingAPickConditionAtSixtyAnHourAreTenMinutes() throws Exception {
		// Ten units at 1 minute per unit give 10 minutes. The planned date matches the shipment's
		// EXPECTED_SHIP_DATE, and Reset comes back as Y.
		assertEquals(List.of("PICK SHIP RPEN1 RPERP1 2024-05-02 10", "PlannedTaskList YFS_SHIPMENT RPES1 Y"), effort("RPES1"));
	}

	/**
	 * The priority 1 case rule takes 2 cases first. CASEPICK costs 5 minutes per case from the
	 * FORK row, which is the task type's primary equipment, so the total is 10 and not 100 from
	 * the blank row's 50. The 2 leftover units at 1 minute each give 2 minutes on the DELIVERY
	 * date, which matches EXPECTED_DELIVERY_DATE 2024-05-04.
	 */
	@Test
	void casesUnderTheCategoryThenTheRestAsUnitsByConditionPriority() throws Exception {
		// 10 = 2 cases (matching through the parent category of the item's model) + 2 units
		assertEquals(List.of("CASEPICK SHIP RPEN2 RPERP2 2024-05-02 10", "EACHPICK DELIVERY RPEN2 RPERP2 2024-05-04 2",
				"PlannedTaskList YFS_SHIPMENT RPES2 Y"), effort("RPES2"));
	}
}
