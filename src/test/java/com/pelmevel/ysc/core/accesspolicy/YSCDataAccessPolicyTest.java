package com.pelmevel.ysc.core.accesspolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Credit_Card_TransactionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * G-03 (write checks by role) and G-04 (remember-me web policy).
 */
public class YSCDataAccessPolicyTest {

	@BeforeAll
	static void data() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_DATA_ACCESS_POLICY_RULES (DATA_ACCESS_POLICY_RULES_KEY, ORGANIZATION_CODE) VALUES ('GAP_R', 'DEFAULT')",
				"INSERT INTO YFS_DATA_ACCESS_POLICY_OVERRIDE (DATA_ACCESS_POLICY_OVERRIDE_KEY, DATA_ACCESS_POLICY_RULES_KEY, ANONYMOUS_GROUP_KEY) VALUES ('GAP_PO', 'GAP_R', 'GAP_ANON')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_SELLER, IS_BUYER, IS_ENTERPRISE) VALUES ('GAP_S1', 'GAP_S1', 'Y', 'N', 'N')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_SELLER, IS_BUYER, IS_ENTERPRISE) VALUES ('GAP_B1', 'GAP_B1', 'N', 'Y', 'N')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('GAP_U1', 'GAP_U1', 'GAP_S1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('GAP_U2', 'GAP_U2', 'GAP_B1')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('GAP_UG', 'GAP_U2', 'GAP_ANON')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, SELLER_ORGANIZATION_CODE, BUYER_ORGANIZATION_CODE) VALUES ('GAP_O1', 'GAP_O1', 'GAP_S1', 'GAP_B1')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, SELLER_ORGANIZATION_CODE, BUYER_ORGANIZATION_CODE) VALUES ('GAP_O2', 'GAP_O2', 'GAP_S2', 'GAP_B1')");
	}

	@Test
	void sellerUserMayWriteOnlyOrdersItSells() throws Exception {
		YCPContext ctx = new YCPContext("GAP_U1", "test");
		try {
			YSCDataAccessBeforeDBUpdateImpl ds = new YSCDataAccessBeforeDBUpdateImpl();
			YFS_Order_Header own = YFS_Order_HeaderDBHome.getInstance().selectWithPK(ctx, "GAP_O1");
			YFS_Order_Header other = YFS_Order_HeaderDBHome.getInstance().selectWithPK(ctx, "GAP_O2");
			assertTrue(ds.applyDSBeforeDBUpdate(ctx, own, "UPDATE"));
			assertFalse(ds.applyDSBeforeDBUpdate(ctx, other, "UPDATE"));
		} finally {
			ctx.close();
		}
	}

	@Test
	void rememberMeUserSeesNoOrdersAndWritesOnlyCardTransactions() throws Exception {
		YCPContext ctx = new YCPContext("GAP_U2", "test");
		try {
			Entity order = YFCEntityRepositoryImpl.getInstance().getEntityFromTableName("YFS_ORDER_HEADER");
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORDER_NO", "LIKE", "GAP_%");
			assertEquals(2, YFS_Order_HeaderDBHome.getInstance().listWithWhere(ctx, new PLTQueryBuilder(qb), 0).size());
			assertTrue(YSCDataAccessWebChannelRememberMePolicy.addRestrictedFilterToQB(ctx, order, qb, true,
					YSCDataAccessPolicyUtil.getInstance(ctx)));
			assertTrue(qb.getWhereClause().contains("1=2"));
			assertEquals(0, YFS_Order_HeaderDBHome.getInstance().listWithWhere(ctx, qb, 0).size());

			YSCDataAccessBeforeDBUpdateImpl ds = new YSCDataAccessBeforeDBUpdateImpl();
			assertTrue(ds.applyDSBeforeDBUpdate(ctx, YFS_Credit_Card_TransactionDBHome.getInstance().newEntityInstance(ctx), "INSERT"));
			assertFalse(ds.applyDSBeforeDBUpdate(ctx, YFS_Order_HeaderDBHome.getInstance().selectWithPK(ctx, "GAP_O1"), "UPDATE"));
		} finally {
			ctx.close();
		}
	}
}
