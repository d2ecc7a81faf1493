/*
 * Exercises YSCStatusModification's static checks against one order, one receipt, a user in two
 * groups and three status modification rules of process type CAP_PT. The condition XML is built
 * first and later passed to areModificationsValid. The validity calls compare the rules for all
 * groups (null group) with the rule for the user's primary group CAPG2, with the override flag on
 * or off. All rows are inserted within the test and read through a context whose user is CAPU1.
 */
package com.pelmevel.ycp.wf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Receipt_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Release_Status;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * Status-modification checks on an order, with the condition XML built from its template and
 * the user's primary group.
 */
public class YSCStatusModificationTest {

	/**
	 * Column prefix for the rule rows; each value tuple gives key, process type, organization,
	 * level, modification type, status, user group (NULL for all groups), allow flag and
	 * allow-in-override flag.
	 */
	private static final String RULE = "INSERT INTO YFS_STATUS_MODIFICATION (STATUS_MODIFICATION_KEY, PROCESS_TYPE_KEY, ORGANIZATION_CODE, MODIFICATION_LEVEL, MODIFICATION_TYPE, STATUS, USERGROUP_ID, ALLOW_MODIFICATION, ALLOW_MODIFICATION_IN_OVERRIDE) VALUES ";

	/**
	 * Builds an unsaved release status carrying only a status code.
	 */
	private static YFS_Order_Release_Status status(String s) {
		YFS_Order_Release_Status st = new YFS_Order_Release_Status();
		st.setStatus(s);
		return st;
	}

	@Test
	public void orderConditionAndModificationRules() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('CAPUK1', 'CAPU1')",
				"INSERT INTO YFS_USER_GROUP (USERGROUP_KEY, USERGROUP_ID) VALUES ('CAPGK1', 'CAPG1')",
				"INSERT INTO YFS_USER_GROUP (USERGROUP_KEY, USERGROUP_ID) VALUES ('CAPGK2', 'CAPG2')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY, IS_PRIMARY) VALUES ('CAPUGL1', 'CAPUK1', 'CAPGK1', 'N')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY, IS_PRIMARY) VALUES ('CAPUGL2', 'CAPUK1', 'CAPGK2', 'Y')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, ENTERPRISE_KEY, DOCUMENT_TYPE, TOTAL_AMOUNT) VALUES ('CAPOH1', 'CAPO1', 'CAPE', '0001', 5)",
				"INSERT INTO YFS_RECEIPT_HEADER (RECEIPT_HEADER_KEY, RECEIPT_NO, ENTERPRISE_CODE, DOCUMENT_TYPE) VALUES ('CAPRH1', 'CAPR1', 'CAPE', '0005')",
				"INSERT INTO YFS_PROCESS_TYPE (PROCESS_TYPE_KEY, DOCUMENT_TYPE, BASE_PROCESS_TYPE) VALUES ('CAP_PT', '0001', 'ORDER_FULFILLMENT')",
				RULE + "('CAPSM1', 'CAP_PT', 'CAPE', 'ORDER', 'CHANGE_DATE', '1100', NULL, 'N', 'Y')",
				RULE + "('CAPSM2', 'CAP_PT', 'CAPE', 'ORDER', 'CHANGE_DATE', '1100', 'CAPG2', 'Y', 'Y')",
				RULE + "('CAPSM3', 'CAP_PT', 'CAPE', 'ORDER', 'CANCEL', '1100', NULL, 'N', 'N')");
		// The user id CAPU1 ties the context to CAPUK1, whose primary group (IS_PRIMARY 'Y') is
		// CAPG2; CAPG1 is a non-primary membership.
		YCPContext ctx = new YCPContext("CAPU1", "test");
		try {
			YFS_Order_Header order = YFS_Order_HeaderDBHome.getInstance().selectWithPK(ctx, "CAPOH1");
			YFCElement cond = YSCStatusModification.loadConditionXMLforStatusMod(ctx, order).getDocumentElement();
			assertEquals("Order", cond.getTagName());
			assertEquals("CAPO1", cond.getAttribute("OrderNo"));
			assertEquals("CAPG2", cond.getAttribute("CurrentUserRole"));
			// TOTAL_AMOUNT is 5 in the row yet absent here, so the condition carries only the
			// template's attributes, not every column.
			assertFalse(cond.hasAttribute("TotalAmount"));
			// a receipt's condition comes from its own template, RECEIPT_STATUS_MOD_CONDITION
			YFCElement receipt = YSCStatusModification.loadConditionXMLforStatusMod(ctx, YFS_Receipt_HeaderDBHome.getInstance().selectWithPK(ctx, "CAPRH1")).getDocumentElement();
			assertEquals("Receipt CAPR1 0005 CAPG2", receipt.getTagName() + " " + receipt.getAttribute("ReceiptNo") + " " + receipt.getAttribute("DocumentType") + " " + receipt.getAttribute("CurrentUserRole"));

			// the rule of the user's primary group wins over the rule for all groups
			assertTrue(YSCStatusModification.isModificationValidForStatus(ctx, "CHANGE_DATE", "ORDER", "CAPE", "0001", "ORDER_FULFILLMENT", "1100", false, order));
			// This overload takes the process type key CAP_PT instead of document type and base
			// process type. CAPSM3 denies CANCEL at 1100 both normally and in override, so passing
			// override true still fails.
			assertFalse(YSCStatusModification.isModificationValidForStatus(ctx, "CANCEL", "ORDER", "CAPE", "CAP_PT", "1100", true, order));
			// No rule covers status 1200, so CANCEL is allowed there.
			assertTrue(YSCStatusModification.isModificationValidForStatus(ctx, "CANCEL", "ORDER", "CAPE", "CAP_PT", "1200", false, order));

			List<YFS_Order_Release_Status> sts = Arrays.asList(status("1100"), status("1200"));
			Map bad = YSCStatusModification.areModificationsValid(ctx, Arrays.asList("CHANGE_DATE", "CANCEL"), "ORDER", "CAPE", "0001", "ORDER_FULFILLMENT", sts, false, cond);
			assertEquals(1, bad.size());
			// The map is keyed by modification type and holds the failing statuses: CANCEL fails
			// only at 1100 (CAPSM3), and CHANGE_DATE passes at both statuses, so it has no entry.
			assertEquals(Arrays.asList(sts.get(0)), bad.get("CANCEL"));
			// without the group, only the override lets the date change
			Map byGroups = YSCStatusModification.areModificationsValidForApplicableGroupsByEnterprise(ctx, Arrays.asList("CHANGE_DATE"), "ORDER", "CAPE", "CAP_PT", sts, true, Map.of("CAPE", Arrays.asList("CAPG1")));
			// With CAPG1, the all-groups rule CAPSM1 denies normally but allows in override, and
			// override is true, so nothing fails.
			assertTrue(byGroups.isEmpty());
			Map types = YSCStatusModification.getAllowedModificationTypesMap(ctx, "ORDER", "CAPE", "CAP_PT", sts, order);
			// CHANGE_DATE is Y through the CAPG2 rule; CANCEL is N because CAPSM3 denies it at
			// 1100, even though 1200 has no rule.
			assertEquals(Map.of("CHANGE_DATE", "Y", "CANCEL", "N"), types);
		} finally {
			ctx.close();
		}
	}
}
