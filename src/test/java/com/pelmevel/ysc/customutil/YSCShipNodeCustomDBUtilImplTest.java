/*
 * Checks that a ship node's minimum notification time comes from the user exit class named by a
 * system property, and that the answer is kept on the node as an attribute. The property is set
 * before the call and cleared in a finally block so later tests run without this exit.
 */
package com.pelmevel.ysc.customutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.japi.ue.YCPGetNodeMinimumNotificationTimeUE;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Minimum notification time of a node as answered by the user exit.
 */
public class YSCShipNodeCustomDBUtilImplTest {

	/** Answers 48 for node FSHIP_N1, 0 otherwise. */
	public static class MinUE implements YCPGetNodeMinimumNotificationTimeUE {
		public Document getNodeMinimumNotificationTime(YFSEnvironment env, Document inDoc) {
			YFCDocument doc = YFCDocument.getDocumentFor(inDoc);
			// Only the ShipNode attribute of the input root decides the answer, and the time is
			// written onto the same document that is returned.
			boolean n1 = "FSHIP_N1".equals(doc.getDocumentElement().getAttribute("ShipNode"));
			doc.getDocumentElement().setAttribute("MinimumNotificationTime", n1 ? 48L : 0L);
			return doc.getDocument();
		}
	}

	@Test
	public void userExitAnswerIsReturnedAndCachedOnTheNode() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, NODE_ORG_CODE) VALUES ('FSHIP_N1', 'FSHIP_N1', 'FSHIP_ORG')");
		String key = "yfs.ue.getNodeMinimumNotificationTime.class";
		System.setProperty(key, MinUE.class.getName());
		try {
			YCPContext ctx = new YCPContext("test", "test");
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("SHIP_NODE", "=", "FSHIP_N1");
			YFS_Ship_Node node = YFS_Ship_NodeDBHome.getInstance().selectWithWhere(ctx, qb);
			assertEquals(48L, node.getMinNotificationTime(ctx, "FSHIP_ORG", "O1", null, YDate.newDate()));
			// The property name plus Results is the attribute key under which the node keeps the
			// exit's answer.
			assertNotNull(node.getAttribute(key + "Results"));
		} finally {
			System.clearProperty(key);
		}
	}
}
