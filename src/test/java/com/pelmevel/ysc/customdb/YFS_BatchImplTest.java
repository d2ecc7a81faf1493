/*
 * Reads a seeded batch through its DB home and checks two computed values. The first is its
 * template-driven XML, where the status description comes from the DEFAULT organization's
 * BATCH_STATUS common code and the node comes from the batch organization's ship node. The second
 * is getRemaining_Minutes, whose effort is supplied by an extension point registered for the test.
 * Two reads of remaining minutes with one extension call show that the value is computed once and
 * then kept on the bean.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbclasses.YFS_BatchDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.ysc.struct.YSCEffortCalculationStruct;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

class YFS_BatchImplTest {

	@Test
	void batchXMLAndRemainingMinutes() throws Exception {
		TestDB.init();
		// The common code row belongs to organization DEFAULT, not FU_BORG, and maps FU_OPEN to
		// "Open for count"; the ship node FU_N1 belongs to FU_BORG.
		TestDB.sql("INSERT INTO YFS_BATCH (BATCH_KEY, BATCH_NO, ORGANIZATION_CODE, STATUS) VALUES ('FU_B1', 'FU_B1', 'FU_BORG', 'FU_OPEN')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE, CODE_SHORT_DESCRIPTION) VALUES ('FU_CC1', 'DEFAULT', 'BATCH_STATUS', 'FU_OPEN', 'Open for count')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, NODE_ORG_CODE) VALUES ('FU_N1', 'FU_N1', 'FU_BORG')");
		AtomicInteger calls = new AtomicInteger();
		// The extension sets the effort to 42 on the struct it receives and counts how many times
		// it runs.
		YCPExtensionPointRegistry.getInstance().registerExtension("com.pelmevel.ysc.ep.beforeGetRemainingMinsComputeEffortEP",
				(ctx, ep, struct) -> {
					calls.incrementAndGet();
					((YSCEffortCalculationStruct) struct).setEffort(42);
				});
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Batch batch = YFS_BatchDBHome.getInstance().selectWithPK(ctx, "FU_B1");
		// Neither BatchStatusDesc nor Node is a column of YFS_BATCH, so both must be derived when
		// the XML is built.
		YFCElement template = YFCDocument.getDocumentFor("<Batch BatchNo=\"\" BatchStatusDesc=\"\" Node=\"\"/>").getDocumentElement();
		YFCElement xml = batch.getXML(YFCDocument.createDocument("Batch"), template, "Batch");
		assertEquals("Open for count", xml.getAttribute("BatchStatusDesc"));
		assertEquals("FU_N1", xml.getAttribute("Node"));
		assertEquals(Long.valueOf(42), batch.getRemaining_Minutes());
		// The second read must not run the extension again, as the call count below shows.
		assertEquals(Long.valueOf(42), batch.getRemaining_Minutes());
		assertEquals(1, calls.get());
		ctx.close();
	}
}
