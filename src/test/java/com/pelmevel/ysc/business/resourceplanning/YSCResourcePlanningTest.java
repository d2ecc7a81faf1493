/*
 * Tests the managePlannedTasks API end to end, the work-day conversion of a resource pool, and the
 * sort order of planned task entity headers. Setup registers a test request helper for entity name
 * PTTest. It also loads one node, organization, slot group, slot and resource pool, and all three
 * tests share them. The API test commits its create and then rolls back only the failing modify,
 * so the created task and consumption rows stay for the rest of the run.
 */
package com.pelmevel.ysc.business.resourceplanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Res_PoolDBHome;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class YSCResourcePlanningTest {

	@BeforeAll
	static void start() throws Exception {
		// Maps entity name PTTest, which every request and header below uses, to the test helper
		// class.
		System.setProperty("yfs.resourceplanning.requesthelper.PTTest", YSCPlannedTaskTestHelper.class.getName());
		TestDB.init();
		// Node PTN1 has 8 default hours per person day, and pool PTRP1 belongs to that node and
		// counts capacity in HR.
		TestDB.sql("INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, DEFAULT_PERSON_DAY_HOURS, SLOT_GROUP_ID) VALUES ('PTN1', 'PTN1', 8, 'PTSG')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, CAPACITY_ORGANIZATION_CODE) VALUES ('PTN1', 'PTN1', 'PTN1')",
				"INSERT INTO YFS_SERVICE_SLOT_GROUP (SERVICE_SLOT_GROUP_KEY, ORGANIZATION_CODE, SERVICE_SLOT_GROUP_ID) VALUES ('PTSG1', 'PTN1', 'PTSG')",
				"INSERT INTO YFS_SERVICE_SLOT (SERVICE_SLOT_KEY, SERVICE_SLOT_GROUP_KEY, START_TIME, END_TIME) VALUES ('PTSS1', 'PTSG1', '2000-01-01 08:00:00', '2000-01-01 17:00:00')",
				"INSERT INTO YFS_RES_POOL (RESOURCE_POOL_KEY, RESOURCE_POOL_ID, NODE_KEY, CAPACITY_UOM, PURPOSE) VALUES ('PTRP1', 'RP1', 'PTN1', 'HR', 'WMS-RP')");
	}

	private static Document invoke(YCPContext ctx, String xml) throws Exception {
		return YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "managePlannedTasks", YFCDocument.getDocumentFor(xml).getDocument());
	}

	@Test
	void managePlannedTasksCreatesTheTaskAndConsumesPoolCapacity() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		Document out = invoke(ctx, "<PlannedTasks EntityName=\"PTTest\" EntityKey=\"PTE1\"><PlannedTask NodeKey=\"PTN1\" ResourcePoolKey=\"PTRP1\""
				+ " PlannedDateType=\"SHIP\" PlannedDate=\"2024-03-01\" RequiredCapacity=\"2\"/></PlannedTasks>");
		// Commits before the checks below, which query the tables without passing this context.
		ctx.commit();
		String key = ((org.w3c.dom.Element) out.getDocumentElement().getElementsByTagName("PlannedTask").item(0)).getAttribute("PlannedTaskKey");
		// Joins the entity key and the COMPLETED flag into one string, so the expected value says
		// the new task belongs to PTE1 and is not completed.
		assertEquals(List.of("PTE1 N"), TestDB.column("SELECT ENTITY_KEY || ' ' || COMPLETED FROM YFS_PLANNED_TASK WHERE PLANNED_TASK_KEY = '" + key + "'"));
		// The create's RequiredCapacity of 2 shows up as 2.0000 consumed on pool PTRP1, reached by
		// joining the consumption header to its details.
		assertEquals(List.of("2.0000"), TestDB.column("SELECT D.CONSUMED_CAPACITY FROM YFS_RES_POOL_CONSMPTN_DTLS D"
				+ " JOIN YFS_RES_POOL_CAPCTY_CONSMPTN C ON C.RES_POOL_CAPCTY_CONSMPTN_KEY = D.RES_POOL_CAPCTY_CONSMPTN_KEY WHERE C.RESOURCE_POOL_KEY = 'PTRP1'"));
		// Reset defaults to Y, so the reset deletes the task before the modify looks it up
		YFCException e = assertThrows(YFCException.class, () -> invoke(ctx, "<PlannedTasks EntityName=\"PTTest\" EntityKey=\"PTE1\"><PlannedTask PlannedTaskKey=\""
				+ key + "\" PlannedDateType=\"SHIP\" RequiredCapacity=\"3\"/></PlannedTasks>"));
		assertEquals("YCP0361", e.getErrorCode());
		// This undoes only the failed modify, because the create was already committed above.
		ctx.rollback();
		ctx.close();
	}

	@Test
	void workDaysConvertByTheNodesPersonDayHours() {
		YCPContext ctx = new YCPContext("test", "test");
		// One work day converts to 8 HR, which is DEFAULT_PERSON_DAY_HOURS of node PTN1, the node
		// that owns pool PTRP1.
		assertEquals(8.0, new YSCResourcePlanningCommon().convertFromWorkDayToUOM(ctx, YFS_Res_PoolDBHome.getInstance().selectWithPK(ctx, "PTRP1"), 1, "HR"));
		ctx.close();
	}

	/**
	 * Builds a header with one SHIP task on PTRP1, planned for 2024-01-01 with the given capacity
	 * and to be moved to 2024-01-04. The delivery date is put in the helper's static map under the
	 * entity key before the header is constructed.
	 */
	private static YSCPlannedTaskEntityHeader header(YCPContext ctx, String key, double capacity, String delivery) {
		YSCPlannedTaskTestHelper.DELIVERY.put(key, new YFCDate(delivery));
		YSCPlannedTaskEntityHeader h = new YSCPlannedTaskEntityHeader(ctx, "PTTest", key);
		YFS_Planned_Task t = YFS_Planned_Task.newInstance(ctx);
		t.setColumnValue("RESOURCE_POOL_KEY", "PTRP1");
		t.setColumnValue("PLANNED_DATE_TYPE", "SHIP");
		t.setColumnValue("PLANNED_DATE", new YFCDate("2024-01-01"));
		t.setColumnValue("REQUIRED_CAPACITY", BigDecimal.valueOf(capacity));
		h.addPlannedTask(t);
		h.setMoveToPlannedDate(new YFCDate("2024-01-04"));
		return h;
	}

	@Test
	void headersMoveLargestDeliveryBufferFirstThenLighterThenByKey() {
		YCPContext ctx = new YCPContext("test", "test");
		// The headers are listed in the reverse of the expected order, so the sort has to reorder
		// all of them.
		List<YSCPlannedTaskEntityHeader> headers = new ArrayList<>(List.of(header(ctx, "PTK4", 5, "2024-01-05"),
				header(ctx, "PTK3", 2, "2024-01-05"), header(ctx, "PTK2", 2, "2024-01-05"), header(ctx, "PTK1", 9, "2024-01-07")));
		// PTK1's buffer is 3 days (delivery 2024-01-07 minus move date 2024-01-04) and the other
		// three have 1 day each. Among those three, capacity 2 sorts before 5, and the tie between
		// PTK2 and PTK3 is broken by key.
		Collections.sort(headers);
		List<String> keys = new ArrayList<>();
		headers.forEach(h -> keys.add(h.getEntityKey()));
		assertEquals(List.of("PTK1", "PTK2", "PTK3", "PTK4"), keys);
		assertEquals(3, headers.get(0).getDeliveryDaysBuffer());
		ctx.close();
	}
}
