package com.pelmevel.tools.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class YSCSQLMigratorTest {

	@Test
	void sqlRunsOncePerConnectionAndRecordsEveryColony() throws Exception {
		System.setProperty("yfs.multischema.enabled", "Y");
		TestDB.init();
		String same = "<jdbc><param name=\"url\" value=\"jdbc:derby:memory:yfstest\"/><param name=\"user\" value=\"app\"/><param name=\"schema\" value=\"APP\"/></jdbc>";
		TestDB.sql("CREATE TABLE MIGRATED (N INT)",
				"INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K1', 'C1', '10.0')",
				"INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K2', 'C2', '10.0')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('P1', '" + same + "')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('P2', '" + same + "')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP1', 'K1', 'TRANSACTION', 'P1')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP2', 'K2', 'TRANSACTION', 'P2')");
		YFCElement restart = YFCDocument.getDocumentFor("<RestartInfo><SQLMigrateList><SQLMigrate>"
				+ "<TableTypeList><TableType Name=\"TRANSACTION\"/></TableTypeList><SQL>INSERT INTO MIGRATED VALUES (1)</SQL>"
				+ "</SQLMigrate></SQLMigrateList></RestartInfo>").getDocumentElement();

		YCPContext ctx = new YCPContext("test", "test");
		new YSCSQLMigrator().migrate(ctx, restart);
		ctx.close();

		assertEquals(List.of("1"), TestDB.column("SELECT COUNT(*) FROM MIGRATED"));
		List<String> colonies = new ArrayList<>();
		for (YFCElement c : restart.getElementsByTagName("ColonyId")) {
			colonies.add(c.getAttribute("Name") + c.getAttribute("MigrationStatus"));
		}
		assertEquals(List.of("C1Y", "C2Y"), colonies);
		assertEquals("Y", restart.getAttribute("MigrationStatus"));
	}
}
