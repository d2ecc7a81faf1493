/*
 * Runs the pre-install migration three times on one database and checks the colony and pool rows
 * after each run. The first run creates colony DEFAULT at version 10.0 with pool ids suffixed _100
 * and marks the restart element done. A rerun with that element changes nothing. A run with the
 * product version at 10.1 and multischema on renames the CONFIGURATION pool to _101, the version
 * with its dot dropped.
 */
package com.pelmevel.ysc.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pre-install migration step creates the DEFAULT colony, its pools and the pool
 * masters; with colonies on it moves the pool ids to the current version.
 */
public class YSCPreInstallMetadataCreatorTest {

	@Test
	public void createsTheDefaultColonyOnceThenRenamesPoolsWithColoniesOn() throws Exception {
		TestDB.init();
		// Carries the step's progress: after a run MigrationStatus is Y, and passing the element
		// again makes the step a no-op.
		YFCElement restart = YFCDocument.createDocument("Migrate").getDocumentElement();
		YCPContext ctx = new YCPContext("test", "test");
		new YSCPreInstallMetadataCreator().migrate(ctx, restart);
		ctx.close();
		assertEquals("Y", restart.getAttribute("MigrationStatus"));
		assertEquals(List.of("10.0"), TestDB.column("SELECT COLONY_VERSION FROM PLT_DB_COLONY WHERE COLONY_ID = 'DEFAULT'"));
		List<String> pools = TestDB.column("SELECT POOL_ID FROM PLT_DB_COLONY_POOL ORDER BY POOL_ID");
		assertTrue(pools.containsAll(List.of("DEFAULT_CONFIGURATION_100", "DEFAULT_MASTER_100", "DEFAULT_METADATA", "DEFAULT_TRANSACTION_100")), pools.toString());
		assertEquals(pools, TestDB.column("SELECT POOL_ID FROM PLT_DB_POOL ORDER BY POOL_ID"));
		String config = TestDB.column("SELECT POOL_CONFIG FROM PLT_DB_POOL WHERE POOL_ID = 'DEFAULT_MASTER_100'").get(0);
		// The created pool's JDBC config takes its url from the yfs.db.url system property.
		assertTrue(config.contains("name=\"url\" value=\"" + System.getProperty("yfs.db.url") + "\""), config);

		// a done step is skipped
		TestDB.sql("DELETE FROM PLT_DB_POOL");
		// Pool rows were deleted just above, so any row recreated by this run would show up in the
		// next check.
		new YSCPreInstallMetadataCreator().migrate(new YCPContext("test", "test"), restart);
		assertEquals(List.of(), TestDB.column("SELECT POOL_ID FROM PLT_DB_POOL"));

		// Puts back only the old CONFIGURATION pool row, so the rename has exactly one row to move
		// in PLT_DB_POOL.
		TestDB.sql("UPDATE PLT_DB_COLONY SET COLONY_VERSION = '10.1'",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('DEFAULT_CONFIGURATION_100', '<jdbc/>')");
		System.setProperty("STERLING_FOUNDATION_PRODUCT_VERSION", "10.1");
		System.setProperty("yfs.multischema.enabled", "Y");
		ctx = new YCPContext("test", "test");
		// A fresh element without MigrationStatus lets the step run again.
		new YSCPreInstallMetadataCreator().migrate(ctx, YFCDocument.createDocument("Migrate").getDocumentElement());
		ctx.close();
		assertEquals(List.of("DEFAULT_CONFIGURATION_101"), TestDB.column("SELECT POOL_ID FROM PLT_DB_COLONY_POOL WHERE TABLE_TYPE = 'CONFIGURATION'"));
		assertEquals(List.of("DEFAULT_CONFIGURATION_101"), TestDB.column("SELECT POOL_ID FROM PLT_DB_POOL"));
		// The MASTER pool is expected to keep its _100 id, so only the CONFIGURATION pool is
		// renamed here.
		assertEquals(1, TestDB.column("SELECT POOL_ID FROM PLT_DB_COLONY_POOL WHERE POOL_ID = 'DEFAULT_MASTER_100'").size());
	}
}
