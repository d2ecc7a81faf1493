package com.pelmevel.ysc.ep.changeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.shared.ysc.changedata.YSCContextUtils;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Entity changes recorded per change project in YFS_ENTITY_CHANGE while change project management
 * is on.
 */
class YSCEntityChangeEPTest {

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_REGION (REGION_KEY, REGION_NAME) VALUES ('FEC_R1', 'R1')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FEC_ORG', 'FEC_ORG')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY) VALUES ('FEC_USER', 'fecuser', 'FEC_ORG')");
	}

	/**
	 * With change project management on, region FEC_R1 updated twice in project P1; the second
	 * update merges into the first one's change row. The rule is set in the context's transaction
	 * only, so no other test sees it.
	 */
	private static YFS_Region updateTwiceInP1(YCPContext ctx) throws Exception {
		ctx.getConnection().createStatement().executeUpdate("INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('FEC_RULE1', 'DEFAULT', 'CHANGE_PROJECT_MANAGEMENT_ENABLED', 'Y')");
		// Project and change request must be on the context before the updates, since each update
		// is recorded under the project current at that time.
		YSCContextUtils.setAppContextKeysOnContext(ctx, "P1", "CR1");
		YFS_Region region = YFS_RegionDBHome.getInstance().selectWithPK(ctx, "FEC_R1");
		region.setColumnValue("REGION_DESCRIPTION", "changed");
		region.update();
		region.setColumnValue("REGION_DESCRIPTION", "changed again");
		region.update();
		return region;
	}

	/** With change project management on, updates of a region in project P1 are recorded once; project P2 is refused. */
	@Test
	void updateInProjectIsRecorded() throws Exception {
		YCPContext ctx = new YCPContext("fecuser", "test");
		try {
			YFS_Region region = updateTwiceInP1(ctx);
			// Two updates give one row because the second merges into the first; ORGANIZATION_CODE
			// is the organization of fecuser, FEC_ORG.
			assertEquals(List.of("UPDATE|P1|YFS_REGION|CONFIGURATION|FEC_ORG"), TestDB.column(ctx,
					"SELECT DB_OPERATION || '|' || CHANGE_PROJECT_KEY || '|' || LOCKING_ENTITY || '|' || TABLE_TYPE || '|' || ORGANIZATION_CODE FROM YFS_ENTITY_CHANGE WHERE ENTITY_KEY = 'FEC_R1'"));
			// another project may not change the region while P1 holds it
			YSCContextUtils.setAppContextKeysOnContext(ctx, "P2", "CR2");
			region.setColumnValue("REGION_DESCRIPTION", "changed in P2");
			// YSC91A_0007 is the refusal for P2 while P1 holds the region.
			assertEquals("YSC91A_0007", assertThrows(YFCException.class, region::update).getErrorCode());
		} finally {
			// Rollback removes the rule, the change row and the region edits, so the other test
			// starts with no change row.
			ctx.rollback();
			ctx.close();
		}
	}

	/** A user of no organization records the change under DEFAULT, where the next update finds it. */
	@Test
	void updateWithoutOrganizationIsRecordedUnderDefault() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			updateTwiceInP1(ctx);
			// A second row here would mean the second update did not find the first under DEFAULT.
			assertEquals(List.of("UPDATE|P1|DEFAULT"), TestDB.column(ctx,
					"SELECT DB_OPERATION || '|' || CHANGE_PROJECT_KEY || '|' || ORGANIZATION_CODE FROM YFS_ENTITY_CHANGE WHERE ENTITY_KEY = 'FEC_R1'"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
