/*
 * Tests two demand planning APIs, each invoked by name through the local API with an XML string.
 * The confirm test calls confirmDemandPlanningCompletion twice for the same organization and date
 * and expects a single stored row holding the later timestamp. Each call raises the success event,
 * which the Recorder subscriber collects into the shared EVENTS list. The summary test seeds two
 * shipments at one node and expects them grouped under a single Demand element.
 */
package com.pelmevel.ysc.business.resourceplanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * The event property is set in start before the database starts, so the subscriber is in place
 * before any API call.
 */
class YSCDemandPlannerTest {

	/**
	 * Static so the subscriber instance and the test share one list; it is never cleared, so its
	 * contents depend on how many events fired in this JVM.
	 */
	static final List<String> EVENTS = new ArrayList<>();

	/** The event subscriber: keeps the organization of each event document. */
	public static class Recorder {
		/**
		 * Returns the event document unchanged and only records its OrganizationCode.
		 */
		public Document record(YFSEnvironment env, Document doc) {
			EVENTS.add(doc.getDocumentElement().getAttribute("OrganizationCode"));
			return doc;
		}
	}

	@BeforeAll
	static void start() {
		System.setProperty("yfs.event.DEMAND_PLANNING_COMPLETE.ON_SUCCESS", "YSCTestDemandPlanRecorder");
		TestDB.init();
	}

	private static Document invoke(YCPContext ctx, String api, String xml) throws Exception {
		return YIFClientFactory.getInstance().getLocalApi().invoke(ctx, api, YFCDocument.getDocumentFor(xml).getDocument());
	}

	@Test
	void confirmDemandPlanningCompletionUpsertsTheRowAndRaisesTheEvent() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		invoke(ctx, "confirmDemandPlanningCompletion", "<DemandPlan OrganizationCode=\"DPE1\" PlannedForDate=\"2024-01-10\"/>");
		// Same organization and date again, now with a timestamp; the table should keep one row
		// carrying 2024-01-09 10:00:00.
		Document out = invoke(ctx, "confirmDemandPlanningCompletion",
				"<DemandPlan OrganizationCode=\"DPE1\" PlannedForDate=\"2024-01-10\" PlannedOnTimestamp=\"2024-01-09T10:00:00\"/>");
		ctx.commit();
		assertEquals("DPE1", out.getDocumentElement().getAttribute("OrganizationCode"));
		assertEquals(List.of("2024-01-09 10:00:00.0"),
				TestDB.column("SELECT CAST(PLANNED_ON_TIMESTAMP AS VARCHAR(30)) FROM YFS_CONFIRM_DEMAND_PLAN WHERE ORGANIZATION_CODE = 'DPE1'"));
		// Both calls raised the event, hence DPE1 twice.
		assertEquals(List.of("DPE1", "DPE1"), EVENTS);
		// Without PlannedForDate the call fails with YCP0360.
		YFCException e = assertThrows(YFCException.class,
				() -> invoke(ctx, "confirmDemandPlanningCompletion", "<DemandPlan OrganizationCode=\"DPE1\"/>"));
		assertEquals("YCP0360", e.getErrorCode());
		ctx.close();
	}

	@Test
	void getPlannedDemandSummaryGroupsShipmentsByNode() throws Exception {
		// Both shipments share ship node DPN1, so grouping by ShipNode should give one group.
		TestDB.sql("INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, SHIPMENT_NO, SHIPNODE_KEY) VALUES ('DPS1', 'DP1', 'DPN1')",
				"INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, SHIPMENT_NO, SHIPNODE_KEY) VALUES ('DPS2', 'DP2', 'DPN1')");
		YCPContext ctx = new YCPContext("test", "test");
		Document out = invoke(ctx, "getPlannedDemandSummary", "<PlannedDemand><Shipment ShipNode=\"DPN1\"/>"
				+ "<GroupByAttributes><GroupByAttribute Name=\"ShipNode\"/></GroupByAttributes></PlannedDemand>");
		ctx.close();
		YFCElement root = YFCDocument.getDocumentFor(out).getDocumentElement();
		List<YFCElement> demands = new ArrayList<>();
		root.getChildren("Demand").forEach(demands::add);
		assertEquals(1, demands.size());
		assertEquals("DPN1", demands.get(0).getAttribute("ShipNode"));
		// NumberOfDemands counts the shipments in the group: DPS1 and DPS2 make 2.
		assertEquals("2", demands.get(0).getAttribute("NumberOfDemands"));
		int n = 0;
		for (YFCElement s : demands.get(0).getChildren("Shipment")) {
			n++;
		}
		assertEquals(2, n);
	}
}
