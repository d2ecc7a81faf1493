/*
 * Checks platform start-up against the test database. Initializing twice leaves the entity
 * repository able to find YFS_AGENT_CRITERIA, and creates PLT_DB_POOL with its leading columns in
 * order. Invoking an API name that the local API does not know fails with error code YCP0048.
 */
package com.pelmevel.yfs.japi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

import java.sql.ResultSet;

class PlatformStartTest {

	@Test
	void initializeCreatesTheSchemaOfTheEntityDefinitions() throws Exception {
		YFSInitializer.initialize();
		// The second call must not throw, even though the first call has already set everything
		// up.
		YFSInitializer.initialize();

		assertNotNull(YFCEntityRepositoryImpl.getInstance().getEntityFromTableName("YFS_AGENT_CRITERIA"));
		YCPContext ctx = new YCPContext("test", "test");
		// JDBC orders getColumns results by ordinal position. Because each name is followed by a
		// space, the prefix check fixes the first four columns and their order.
		try (ResultSet rs = ctx.getConnection().getMetaData().getColumns(null, "APP", "PLT_DB_POOL", null)) {
			StringBuilder cols = new StringBuilder();
			while (rs.next()) {
				cols.append(rs.getString("COLUMN_NAME")).append(' ');
			}
			assertTrue(cols.toString().startsWith("POOL_ID POOL_CONFIG CREATETS MODIFYTS"), cols.toString());
		} finally {
			ctx.close();
		}
	}

	@Test
	void unknownApiIsAnError() throws Exception {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCException e = assertThrows(YFCException.class, () -> YIFClientFactory.getInstance().getLocalApi()
					.invoke(ctx, "noSuchApi", YFCDocument.createDocument("X").getDocument()));
			assertEquals("YCP0048", e.getErrorCode());
		} finally {
			ctx.close();
		}
	}
}
