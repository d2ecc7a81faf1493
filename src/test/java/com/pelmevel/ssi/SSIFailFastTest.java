/*
 * Checks fail-fast switching for the Order index. The properties must be set before
 * SSITestEnv.start boots the platform. After the search server stops, two failed adds must flip
 * YFS_INDEX_STATUS.INDEX_WORKING for Order from Y to N. The next add must then be refused with
 * IndexNotWorkingException.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.wrapper.IndexNotWorkingException;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

/** With fail-fast on, indexing failures past the threshold switch the index off. */
class SSIFailFastTest {

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("yfs.ssi.fail.fast", "true");
		System.setProperty("yfs.ssi.fail.fast.enabled.indexes", "Order");
		System.setProperty("yfs.ssi.fail.fast.index.min.sample.count", "2");
		// With a minimum of 2 samples and both failing, the failure rate is 100 percent, above 50.
		// So the second failure is the first point at which the switch can trip.
		System.setProperty("yfs.ssi.fail.fast.index.threshold.percent", "50");
		SSITestEnv.start(true);
	}

	@Test
	void failuresPastTheThresholdMarkTheIndexNotWorking() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
		order.readXML(YFCDocument.getDocumentFor("<Order OrderNo=\"O1\" EnterpriseCode=\"E1\"/>").getDocumentElement());
		order.insert();
		IndexManager im = IndexManager.getInstance();
		// The document is parsed once while the server is up and then reused for every add, so
		// only the add itself is exercised below.
		Doc doc = im.parseEntity(order);
		String working = "SELECT INDEX_WORKING FROM YFS_INDEX_STATUS WHERE INDEX_NAME = 'Order'";
		assertEquals(List.of("Y"), TestDB.column(working));

		SSITestEnv.es.stop();
		// Exactly two calls are made. Each one must throw ClientException, and the status row is
		// checked only after both.
		for (int i = 0; i < 2; i++) {
			assertThrows(ClientException.class, () -> im.addToIndex(ctx, "Order", "E1", doc, im.getDocVersion(1L)));
		}
		assertEquals(List.of("N"), TestDB.column(working));
		assertThrows(IndexNotWorkingException.class, () -> im.addToIndex(ctx, "Order", "E1", doc, im.getDocVersion(1L)));
		// Rolling back discards the inserted order row.
		ctx.rollback();
		ctx.close();
	}
}
