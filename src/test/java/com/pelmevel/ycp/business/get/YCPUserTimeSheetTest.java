/*
 * Builds one node whose calendar has two shifts, 08:00 to 12:00 and 13:00 to 17:00, along with a
 * PICK task type, its productivity type and its activity group. It adds three tasks for user TSU1
 * on one day and one login audit row, then calls getUserTimeSheet for that day. The test checks
 * the utilization and the activity rows in the order returned.
 */
package com.pelmevel.ycp.business.get;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/** The getUserTimeSheet API, called by name. */
class YCPUserTimeSheetTest {

	@Test
	void twoTasksLoginAndCalendarGap() throws Exception {
		TestDB.init();
		// Running inside the test rather than in a class setup, the seeding happens just before
		// the single call that uses it.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_NODE, BUSINESS_CALENDAR_KEY) VALUES ('TSN1', 'TSN1', 'Y', 'TSCAL1')",
				"INSERT INTO YFS_CALENDAR (CALENDAR_KEY, CALENDAR_ID, ORGANIZATION_CODE) VALUES ('TSCAL1', 'TSC', 'TSN1')",
				"INSERT INTO YFS_CALENDAR_SHIFT (CALENDAR_SHIFT_KEY, CALENDAR_KEY, SHIFT_NAME, SHIFT_START_TIME, SHIFT_END_TIME) VALUES ('TSS1', 'TSCAL1', 'AM', '08:00:00', '12:00:00')",
				"INSERT INTO YFS_CALENDAR_SHIFT (CALENDAR_SHIFT_KEY, CALENDAR_KEY, SHIFT_NAME, SHIFT_START_TIME, SHIFT_END_TIME) VALUES ('TSS2', 'TSCAL1', 'PM', '13:00:00', '17:00:00')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, DEFAULT_PERSON_DAY_HOURS) VALUES ('TSN1', 'TSN1', 8)",
				"INSERT INTO YFS_TASK_TYPE (TASK_TYPE_KEY, ORGANIZATION_CODE, TASK_TYPE, ACTIVITY_CODE, ACTIVITY_GROUP_ID, PRODUCTIVITY_TYPE) VALUES ('TSTT1', 'TSN1', 'PICK', 'PICKING', 'TSG1', 'TSPT')",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, MAX_IDLE_TIME_BETWEEN_TASKS) VALUES ('TSPT1', 'TSN1', 'TSPT', 5)",
				"INSERT INTO YFS_BASE_ACTIVITY_GROUP (BASE_ACTIVITY_GROUP_KEY, ACTIVITY_GROUP_ID, BASE_ACTIVITY_GROUP_COLOR) VALUES ('TSG1', 'TSG1', 'Green')",
				"INSERT INTO YFS_TASK (TASK_KEY, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, ASSIGNED_TO_USER_ID, IS_SUMMARY_TASK, START_TIME_STAMP, END_TIME_STAMP) VALUES ('TST1', 'TSN1', 'PICK', '2000', 'TSU1', 'N', '2026-03-02 09:00:00', '2026-03-02 10:00:00')",
				"INSERT INTO YFS_TASK (TASK_KEY, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, ASSIGNED_TO_USER_ID, IS_SUMMARY_TASK, START_TIME_STAMP, END_TIME_STAMP) VALUES ('TST2', 'TSN1', 'PICK', '2000', 'TSU1', ' ', '2026-03-02 10:30:00', '2026-03-02 11:30:00')",
				// Not completed: left out.
				"INSERT INTO YFS_TASK (TASK_KEY, ORGANIZATION_CODE, TASK_TYPE, TASK_STATUS, ASSIGNED_TO_USER_ID, IS_SUMMARY_TASK, START_TIME_STAMP, END_TIME_STAMP) VALUES ('TST3', 'TSN1', 'PICK', '1100', 'TSU1', 'N', '2026-03-02 14:00:00', '2026-03-02 15:00:00')",
				"INSERT INTO YFS_USER_ACT_AUDIT (USER_ACT_AUDIT_KEY, USER_ID, LOGIN_TIME, LOGOUT_TYPE) VALUES ('TSA1', 'TSU1', '2026-03-02 08:05:00', 'N')");
		// Everything this context writes is rolled back in finally.
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument out = YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "getUserTimeSheet", YFCDocument.getDocumentFor(
					"<UserTimeSheet UserId=\"TSU1\" OrganizationCode=\"TSN1\" StartDate=\"2026-03-02\" EndDate=\"2026-03-02\"/>").getDocument()));
			YFCElement users = out.getDocumentElement().getChildElement("Users");
			YFCElement activities = users.getChildElement("User").getChildElement("Activities");
			assertEquals("TSU1", users.getChildElement("User").getAttribute("UserId"));
			assertEquals("2026-03-02", activities.getAttribute("Date"));
			// Dropping a trailing dot and zeros lets "25", "25.0" or "25.00" pass. The two
			// completed hours are 25 percent of eight hours, which is both the node's person-day
			// hours and the two shifts' total.
			assertEquals("25", activities.getAttribute("UtilizationPercent").replaceAll("\\.0*$", ""));
			List<String> rows = new ArrayList<String>();
			for (YFCElement a : activities.getChildren()) {
				// Absent attributes are expected to come back as empty strings, which is why the
				// Login and Logout rows end with two spaces.
				rows.add(a.getAttribute("ActivityCode") + " " + a.getAttribute("StartTime") + "-" + a.getAttribute("EndTime") + " "
						+ a.getAttribute("ActivityGroupColor") + " " + a.getAttribute("ProductivityType"));
			}
			// TST3, with status 1100, gets no row. The calendar's 12:00 to 13:00 gap appears in
			// Black, and the logout is expected at 13:00.
			assertEquals(List.of("Login 08:05:00-08:05:00  ", "PICKING 09:00:00-10:00:00 Green TSPT", "PICKING 10:30:00-11:30:00 Green TSPT",
					"UnavailableDueToCalendar 12:00:00-13:00:00 Black ", "Logout 13:00:00-13:00:00  "), rows);
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
