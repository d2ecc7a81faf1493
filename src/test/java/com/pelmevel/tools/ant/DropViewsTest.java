/*
 * Checks that the dropViews target drops only views whose names appear in the comma-separated
 * viewsToDrop list. V_A is listed and dropped. V_C is listed but was never created. V_B and V are
 * not listed and must remain.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.AntRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeSet;

class DropViewsTest {

	@Test
	void dropsOnlyListedViews() throws Exception {
		TestDB.init();
		TestDB.sql("CREATE TABLE T (X INT)", "CREATE VIEW V_A AS SELECT X FROM T", "CREATE VIEW V_B AS SELECT X FROM T", "CREATE VIEW V AS SELECT X FROM T");

		// Naming the missing V_C must not keep V_A from being dropped.
		String log = AntRun.run("dropViews", Map.of("viewsToDrop", "V_A,V_C"));

		assertTrue(log.contains("view dropped: V_A"), log);
		// The TreeSet sorts the remaining view names so they can be compared as one fixed string.
		TreeSet<String> views = new TreeSet<String>();
		YCPContext ctx = new YCPContext("test", "test");
		try (ResultSet rs = ctx.getConnection().getMetaData().getTables(null, "APP", null, new String[] { "VIEW" })) {
			while (rs.next()) {
				views.add(rs.getString("TABLE_NAME"));
			}
		} finally {
			ctx.close();
		}
		// V is part of the list's text but not a name in it
		assertEquals("[V, V_B]", views.toString());
	}
}
