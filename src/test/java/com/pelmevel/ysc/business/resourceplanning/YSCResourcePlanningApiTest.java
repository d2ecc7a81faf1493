/*
 * Tests the resource planning APIs against one seeded node, resource pool and shipment. Setup
 * inserts a condition matching item RPHI1 that plans a PICK task on the SHIP date for shipment
 * RPHS1. The shipment's one line has 10 units at 6 minutes per unit. The effort test asks for
 * planned effort by entity, by shipment and by order, and expects the same single task each time.
 * The move test stores a task through managePlannedTasks, moves it to the next day, then checks
 * the task, the capacity consumption and getPlannedTasks output. Tasks are compared as strings
 * built by tasks, with capacity turned into whole minutes.
 */
package com.pelmevel.ysc.business.resourceplanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving a shipment's planned tasks, the planned effort APIs and getPlannedTasks, by
 * API name.
 */
class YSCResourcePlanningApiTest {

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		// The condition "ItemID = 'RPHI1'" matches the shipment line's item, so its result (task
		// type PICK, date type SHIP) applies. PICK's productivity type gives 6 planned minutes per
		// unit, and pool RPHRP1 counts capacity in hours (HR).
		TestDB.sql("INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, DEFAULT_PERSON_DAY_HOURS, SLOT_GROUP_ID) VALUES ('RPHN1', 'RPHN1', 8, 'RPHSG')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, CAPACITY_ORGANIZATION_CODE) VALUES ('RPHN1', 'RPHN1', 'RPHN1')",
				"INSERT INTO YFS_SERVICE_SLOT_GROUP (SERVICE_SLOT_GROUP_KEY, ORGANIZATION_CODE, SERVICE_SLOT_GROUP_ID) VALUES ('RPHSG1', 'RPHN1', 'RPHSG')",
				"INSERT INTO YFS_SERVICE_SLOT (SERVICE_SLOT_KEY, SERVICE_SLOT_GROUP_KEY, START_TIME, END_TIME) VALUES ('RPHSS1', 'RPHSG1', '2000-01-01 08:00:00', '2000-01-01 17:00:00')",
				"INSERT INTO YFS_RES_POOL (RESOURCE_POOL_KEY, RESOURCE_POOL_ID, NODE_KEY, CAPACITY_UOM, PURPOSE) VALUES ('RPHRP1', 'RP1', 'RPHN1', 'HR', 'WMS-RP')",
				"INSERT INTO YFS_CONDITION (CONDITION_KEY, CONDITION_VALUE) VALUES ('RPHC1', 'ItemID = ''RPHI1''')",
				"INSERT INTO YFS_PLANNED_TASK_COND_SET (PLANNED_TASK_COND_SET_KEY, NODE_KEY) VALUES ('RPHCS1', 'RPHN1')",
				"INSERT INTO YFS_PLANNED_TASK_COND (PLANNED_TASK_COND_KEY, PLANNED_TASK_COND_SET_KEY, CONDITION_KEY, PRIORITY) VALUES ('RPHPC1', 'RPHCS1', 'RPHC1', 1)",
				"INSERT INTO YFS_PLANNED_TASK_COND_RSLT (PLANNED_TASK_COND_RSLT_KEY, PLANNED_TASK_COND_KEY, TASK_TYPE, PLANNED_DATE_TYPE) VALUES ('RPHR1', 'RPHPC1', 'PICK', 'SHIP')",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, PRODUCTIVITY_TYPE, PRIMARY_EQUIPMENT_TYPE) VALUES ('RPHTT1', 'RPHN1', 'PICK', 'RPHPICK', 'FORK')",
				"INSERT INTO YFS_TASK_TYPE_RES_POOL (TASK_TYPE_RES_POOL_KEY, TASK_TYPE_KEY, RESOURCE_POOL_KEY) VALUES ('RPHTRP1', 'RPHTT1', 'RPHRP1')",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, EQUIPMENT_TYPE, IS_PLANNED_PER_UNIT_APPL, PLANNED_MINS_PER_UNIT)"
						+ " VALUES ('RPHPT1', 'RPHN1', 'RPHPICK', ' ', 'Y', 6)",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ENTERPRISE_KEY, DOCUMENT_TYPE) VALUES ('RPHO1', 'RPHENT', '0001')",
				"INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, ENTERPRISE_CODE, SHIPNODE_KEY, ORDER_HEADER_KEY, EXPECTED_SHIP_DATE) VALUES ('RPHS1', 'RPHENT', 'RPHN1', 'RPHO1', '2024-03-01 10:00:00')",
				"INSERT INTO YFS_SHIPMENT_LINE (SHIPMENT_LINE_KEY, SHIPMENT_KEY, SHIPMENT_LINE_NO, ITEM_ID, UOM, QUANTITY) VALUES ('RPHSL1', 'RPHS1', 1, 'RPHI1', 'EACH', 10)");
	}

	private static Element invoke(YCPContext ctx, String api, String xml) throws Exception {
		return YIFClientFactory.getInstance().getLocalApi().invoke(ctx, api, YFCDocument.getDocumentFor(xml).getDocument()).getDocumentElement();
	}

	/** Each PlannedTask child as "EntityKey TaskType PlannedDateType ResourcePoolKey date minutes". */
	private static List<String> tasks(Element root) {
		List<String> list = new ArrayList<String>();
		NodeList nodes = root.getElementsByTagName("PlannedTask");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element t = (Element) nodes.item(i);
			list.add(t.getAttribute("EntityKey") + " " + t.getAttribute("TaskType") + " " + t.getAttribute("PlannedDateType") + " "
					+ t.getAttribute("ResourcePoolKey") + " " + t.getAttribute("PlannedDate").substring(0, 10) + " "
					+ Math.round(Double.parseDouble(t.getAttribute("RequiredCapacity")) * 60));
		}
		return list;
	}

	@Test
	void plannedEffortOfShipmentEntityAndOrder() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// 10 units at 6 minutes a unit
		List<String> expected = List.of("RPHS1 PICK SHIP RPHRP1 2024-03-01 60");
		Element byEntity = invoke(ctx, "getPlannedEffort", "<PlannedTask EntityName=\"Shipment\" EntityKey=\"RPHS1\"/>");
		// The entity name Shipment comes back as the table name YFS_SHIPMENT.
		assertEquals("YFS_SHIPMENT RPHS1", byEntity.getAttribute("EntityName") + " " + byEntity.getAttribute("EntityKey"));
		assertEquals(expected, tasks(byEntity));
		assertEquals(expected, tasks(invoke(ctx, "getShipmentPlannedEffort", "<Shipment ShipmentKey=\"RPHS1\"/>")));
		// Effort by order covers the order's shipment RPHS1 and reports the order header as the
		// entity.
		Element byOrder = invoke(ctx, "getOrderPlannedEffort", "<Order OrderHeaderKey=\"RPHO1\"/>");
		assertEquals("YFS_ORDER_HEADER RPHO1", byOrder.getAttribute("EntityName") + " " + byOrder.getAttribute("EntityKey"));
		assertEquals(expected, tasks(byOrder));
		// An order key with no row is refused with YFS10001.
		YFCException e = assertThrows(YFCException.class, () -> invoke(ctx, "getOrderPlannedEffort", "<Order OrderHeaderKey=\"RPHNONE\"/>"));
		assertEquals("YFS10001", e.getErrorCode());
		ctx.close();
	}

	@Test
	void moveShipmentPlannedDateMovesTasksAndConsumptionThenListThem() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// The stored task asks for 2 hours on 2024-03-01 in pool RPHRP1.
		invoke(ctx, "managePlannedTasks", "<PlannedTasks EntityName=\"Shipment\" EntityKey=\"RPHS1\"><PlannedTask NodeKey=\"RPHN1\" ResourcePoolKey=\"RPHRP1\""
				+ " TaskType=\"PICK\" PlannedDateType=\"SHIP\" PlannedDate=\"2024-03-01\" RequiredCapacity=\"2\"/></PlannedTasks>");
		ctx.commit();
		// movePlannedTaskDate is expected to return null.
		assertEquals(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "movePlannedTaskDate", YFCDocument.getDocumentFor(
				"<PlannedTask EntityName=\"Shipment\" EntityKey=\"RPHS1\" PlannedDateType=\"SHIP\" ToPlannedDate=\"2024-03-02\"/>").getDocument()), null);
		ctx.commit();
		assertEquals(List.of("2024-03-02"), TestDB.column("SELECT CAST(DATE(PLANNED_DATE) AS CHAR(10)) FROM YFS_PLANNED_TASK WHERE ENTITY_KEY = 'RPHS1'"));
		// The consumption moves with the task: 2024-03-01 is left with 0 and 2024-03-02 holds 2.
		assertEquals(List.of("2024-03-01 0.0000", "2024-03-02 2.0000"), TestDB.column("SELECT CAST(DATE(C.CONSUMPTION_DATE) AS CHAR(10)) || ' ' || TRIM(CAST(D.CONSUMED_CAPACITY AS CHAR(12)))"
				+ " FROM YFS_RES_POOL_CONSMPTN_DTLS D JOIN YFS_RES_POOL_CAPCTY_CONSMPTN C ON C.RES_POOL_CAPCTY_CONSMPTN_KEY = D.RES_POOL_CAPCTY_CONSMPTN_KEY"
				+ " WHERE C.RESOURCE_POOL_KEY = 'RPHRP1' ORDER BY 1"));
		// PACK is not an accepted planned date type, so the move fails with YCP0359.
		YFCException e = assertThrows(YFCException.class, () -> invoke(ctx, "movePlannedTaskDate",
				"<PlannedTask EntityName=\"Shipment\" EntityKey=\"RPHS1\" PlannedDateType=\"PACK\" ToPlannedDate=\"2024-03-03\"/>"));
		assertEquals("YCP0359", e.getErrorCode());
		// The stored task now shows the new date, and its 2 hours come out as 120 minutes.
		assertEquals(List.of("RPHS1 PICK SHIP RPHRP1 2024-03-02 120"), tasks(invoke(ctx, "getPlannedTasks", "<PlannedTask EntityKey=\"RPHS1\"/>")));
		// A root element other than PlannedTask is refused with YFS10363.
		e = assertThrows(YFCException.class, () -> invoke(ctx, "getPlannedTasks", "<Task EntityKey=\"RPHS1\"/>"));
		assertEquals("YFS10363", e.getErrorCode());
		ctx.close();
	}
}
