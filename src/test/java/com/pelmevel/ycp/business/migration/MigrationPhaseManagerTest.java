/*
 * Calls MigrationPhaseManager.manageMigrationPhase directly with no template. Beginning
 * propagation for a lowercase table name should come back upper-cased and be recorded in
 * YFS_COMPONENT_STATUS under domain Migrate. Asking to begin verification while the sync status is
 * still NOT_STARTED should then be refused.
 */
package com.pelmevel.ycp.business.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

import java.util.List;

class MigrationPhaseManagerTest {

	@Test
	void propagationStartsThenVerificationBeforeCompleteIsRefused() throws Exception {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		YFCDocument out = MigrationPhaseManager.manageMigrationPhase(ctx,
				YFCDocument.getDocumentFor("<MigrationPhase TableName=\"yfs_sync_profile\" Phase=\"begin_propagation\"/>"), null);
		// The status row is committed here and nothing later in this test rolls it back.
		ctx.commit();
		assertEquals("YFS_SYNC_PROFILE", out.getDocumentElement().getAttribute("TableName"));
		assertEquals("BEGIN_PROPAGATION", out.getDocumentElement().getAttribute("Phase"));
		// The query concatenates SYNC_MODIFICATIONS, START_SYNC and SYNC_STATUS, so
		// Y/N/NOT_STARTED means modifications are synced, sync has not started, and the status is
		// NOT_STARTED.
		assertEquals(List.of("Y/N/NOT_STARTED"), TestDB.column(ctx, "SELECT SYNC_MODIFICATIONS || '/' || START_SYNC || '/' || SYNC_STATUS FROM YFS_COMPONENT_STATUS WHERE NAME = 'YFS_SYNC_PROFILE' AND DOMAIN = 'Migrate'"));

		YFCException e = assertThrows(YFCException.class, () -> MigrationPhaseManager.manageMigrationPhase(ctx,
				YFCDocument.getDocumentFor("<MigrationPhase TableName=\"YFS_SYNC_PROFILE\" Phase=\"BEGIN_VERIFICATION\"/>"), null));
		assertEquals("YSC95_IA005", e.getErrorCode());
		// The refusal carries the current status as its SyncStatus attribute.
		assertEquals("NOT_STARTED", e.getAttribute("SyncStatus"));
		ctx.close();
	}
}
