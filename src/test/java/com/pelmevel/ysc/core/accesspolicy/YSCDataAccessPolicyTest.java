/*
 * Checks data access policies enforced by the DB layer. A user in a seller organization may update
 * only orders that organization sells. A user in the policy's anonymous group reads no orders and
 * may not insert one, yet may insert a credit card transaction. Setup writes the tables and policy
 * rows before starting the platform, then asserts the data security extension is on. Both tests
 * commit and then verify with queries made without the context.
 */
package com.pelmevel.ysc.core.accesspolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Credit_Card_TransactionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Credit_Card_Transaction;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Write checks by role and the remember-me web policy, through the DB layer with data
 * security turned on at platform start.
 */
public class YSCDataAccessPolicyTest {

	@BeforeAll
	static void data() throws Exception {
		// The tables first, then the policy rules, so that the platform start finds them.
		YFSInitializer.initializeDatabase();
		// Policy rules for DEFAULT name GAP_ANON as the anonymous group. GAP_U1 belongs to seller
		// GAP_S1, and GAP_U2 belongs to buyer GAP_B1 and to GAP_ANON. GAP_O1 is sold by GAP_S1 and
		// GAP_O2 by GAP_S2, and GAP_B1 buys both.
		TestDB.sql("INSERT INTO YFS_DATA_ACCESS_POLICY_RULES (DATA_ACCESS_POLICY_RULES_KEY, ORGANIZATION_CODE) VALUES ('GAP_R', 'DEFAULT')",
				"INSERT INTO YFS_DATA_ACCESS_POLICY_OVERRIDE (DATA_ACCESS_POLICY_OVERRIDE_KEY, DATA_ACCESS_POLICY_RULES_KEY, ANONYMOUS_GROUP_KEY) VALUES ('GAP_PO', 'GAP_R', 'GAP_ANON')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_SELLER, IS_BUYER, IS_ENTERPRISE) VALUES ('GAP_S1', 'GAP_S1', 'Y', 'N', 'N')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_SELLER, IS_BUYER, IS_ENTERPRISE) VALUES ('GAP_B1', 'GAP_B1', 'N', 'Y', 'N')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('GAP_U1', 'GAP_U1', 'GAP_S1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('GAP_U2', 'GAP_U2', 'GAP_B1')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('GAP_UG', 'GAP_U2', 'GAP_ANON')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, SELLER_ORGANIZATION_CODE, BUYER_ORGANIZATION_CODE) VALUES ('GAP_O1', 'GAP_O1', 'GAP_S1', 'GAP_B1')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, SELLER_ORGANIZATION_CODE, BUYER_ORGANIZATION_CODE) VALUES ('GAP_O2', 'GAP_O2', 'GAP_S2', 'GAP_B1')");
		// Starts the platform only after the rows above exist.
		TestDB.init();
		assertTrue(PLTDataSecurityUtil.getInstance().isDataSecurityExtensionEnabled());
	}

	private static PLTQueryBuilder gapOrders() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Limits lists and counts to this test's orders.
		qb.appendString("ORDER_NO", "LIKE", "GAP_%");
		return qb;
	}

	@Test
	void sellerUserMayUpdateOnlyOrdersItSells() throws Exception {
		YCPContext ctx = new YCPContext("GAP_U1", "test");
		try {
			YFS_Order_HeaderDBHome home = YFS_Order_HeaderDBHome.getInstance();
			// The seller user reads both orders, including GAP_O2 sold by another organization;
			// only the write below is refused.
			assertEquals(2, home.listWithWhere(ctx, gapOrders(), 0).size());
			YFS_Order_Header own = home.selectWithPK(ctx, "GAP_O1");
			own.setColumnValue("ORDER_NAME", "mine");
			home.update(ctx, own);
			YFS_Order_Header other = home.selectWithPK(ctx, "GAP_O2");
			other.setColumnValue("ORDER_NAME", "theirs");
			// Updating GAP_O2, sold by GAP_S2, fails with YFC0009, while the update of GAP_O1
			// above went through.
			assertEquals("YFC0009", assertThrows(YFCException.class, () -> home.update(ctx, other)).getErrorCode());
			// Commits the one allowed update.
			ctx.commit();
		} finally {
			ctx.close();
		}
		// GAP_O1 now has the name mine and GAP_O2 has none.
		assertEquals("[mine, null]", TestDB.column("SELECT ORDER_NAME FROM YFS_ORDER_HEADER WHERE ORDER_NO LIKE 'GAP_%' ORDER BY ORDER_NO").toString());
	}

	@Test
	void rememberMeUserSeesNoOrdersAndWritesOnlyCardTransactions() throws Exception {
		YCPContext ctx = new YCPContext("GAP_U2", "test");
		try {
			YFS_Order_HeaderDBHome home = YFS_Order_HeaderDBHome.getInstance();
			// The anonymous-group member gets nothing from either list or count, although its
			// organization buys both orders.
			assertEquals(0, home.listWithWhere(ctx, gapOrders(), 0).size());
			assertEquals(0, home.countWithWhere(ctx, gapOrders()));
			YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().newEntityInstance(ctx);
			order.setColumnValue("ORDER_NO", "GAP_O3");
			// Inserting a new order is refused with the same code.
			assertEquals("YFC0009", assertThrows(YFCException.class, () -> home.insert(ctx, order)).getErrorCode());

			YFS_Credit_Card_Transaction cc = YFS_Credit_Card_TransactionDBHome.getInstance().newEntityInstance(ctx);
			cc.setColumnValue("CREDIT_CARD_TRANSACTION_KEY", "GAP_CC");
			// The same user is allowed to insert a credit card transaction.
			YFS_Credit_Card_TransactionDBHome.getInstance().insert(ctx, cc);
			ctx.commit();
		} finally {
			ctx.close();
		}
		assertEquals("[GAP_CC]", TestDB.column("SELECT CREDIT_CARD_TRANSACTION_KEY FROM YFS_CREDIT_CARD_TRANSACTION").toString());
		// The refused insert added no GAP_O3, so only the two fixture orders remain.
		assertEquals("[GAP_O1, GAP_O2]", TestDB.column("SELECT ORDER_NO FROM YFS_ORDER_HEADER WHERE ORDER_NO LIKE 'GAP_%' ORDER BY ORDER_NO").toString());
	}
}
