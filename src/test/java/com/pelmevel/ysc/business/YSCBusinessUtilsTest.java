/*
 * Checks several business helpers against rows seeded once for the whole class: three
 * organizations, outbound and inbound routing settings, a locale with its currency, an approval
 * plan sequence with a gap, and a customer. Each database-backed test opens its own context and
 * closes it in a finally block, so a failing assertion still releases it. The template-change and
 * effective-period tests use in-memory anonymous implementations and read no table.
 */
package com.pelmevel.ysc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.ysc.util.YSCEffectivePeriod;
import com.pelmevel.shared.ysc.YSCTemplateBasedHasChanged;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.ysc.business.approval.YSCApprovalUtils;
import com.pelmevel.ysc.business.locale.YSCLocaleCodeUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Best-matching effective period, next approval plan sequence, routing-guide value, locale code and default currency, template-based change check.
 */
public class YSCBusinessUtilsTest {

	/**
	 * Runs once before any test, so every test sees the same rows. Only FUS has a locale code,
	 * only FUS has an outbound constraints row and only FUB has an inbound compliance row.
	 */
	@BeforeAll
	static void init() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, LOCALE_CODE) VALUES ('FUS', 'FUS', 'fu_LC')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FUB', 'FUB')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FUX', 'FUX')",
				"INSERT INTO YFS_OUTBOUND_CONSTRAINTS (OUTBOUND_CONSTRAINTS_KEY, ORGANIZATION_CODE, IS_ROUTING_GUIDE_MAINTAINED) VALUES ('FUS', 'FUS', '02')",
				"INSERT INTO YFS_INBOUND_COMPLIANCE (INBOUND_COMPLIANCE_KEY, ORGANIZATION_CODE, IS_ROUTING_GUIDE_MAINTAINED) VALUES ('FUB', 'FUB', '01')",
				"INSERT INTO YFS_LOCALE (LOCALE_KEY, LOCALE_CODE, CURRENCY) VALUES ('FUL', 'fu_LC', 'FUD')",
				"INSERT INTO YFS_APPROVAL_PLAN (APPROVAL_PLAN_KEY, ORGANIZATION_CODE, APPROVAL_GROUP_KEY, SEQUENCE) VALUES ('FUP1', 'FUS', 'FUG', 1), ('FUP2', 'FUS', 'FUG', 2), ('FUP4', 'FUS', 'FUG', 4)",
				"INSERT INTO YFS_CUSTOMER (CUSTOMER_KEY, CUSTOMER_ID, ORGANIZATION_CODE) VALUES ('FUC', 'FUC', 'FUS')");
	}

	@Test
	void routingGuideValue() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YSCOrganizationUtils utils = new YSCOrganizationUtils();
			// a seller with dynamic outbound routing under another enterprise
			assertEquals("02", utils.getRoutingGuideMaintainedValue(ctx, "FUS", "FUX", "FUX"));
			// FUB is the second organization here, and the expected value matches its inbound
			// compliance row.
			assertEquals("01", utils.getRoutingGuideMaintainedValue(ctx, "FUX", "FUB", "FUS"));
			// No seeded row holds '03', so this value comes from the method itself when FUB is
			// first and FUX fills the other two places.
			assertEquals("03", utils.getRoutingGuideMaintainedValue(ctx, "FUB", "FUX", "FUX"));
		} finally {
			ctx.close();
		}
	}

	@Test
	void nextApprovalPlanSequence() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// FUS has sequences 1, 2 and 4 in group FUG. The expected 3 means the method fills the
			// gap rather than returning the highest value plus one, which would be 5.
			assertEquals(3, YSCApprovalUtils.getNextApprovalPlanSequence(ctx, "FUS", "FUG"));
		} finally {
			ctx.close();
		}
	}

	@Test
	void localeCodeAndCurrency() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// The context locale is fr_CA, but only 'fr' passes the known-code test. The expected
			// 'fr' therefore means the lookup falls back to the language part when the full code
			// is not accepted.
			ctx.setDisplayLocalizedFieldInLocale("fr_CA");
			Set<String> known = new HashSet<String>(Arrays.asList("fr"));
			assertEquals("fr", YSCLocaleCodeUtil.getLocaleCode(ctx, known::contains));
			// Customer FUC belongs to FUS, whose locale fu_LC carries currency FUD. The expected
			// currency comes through that chain.
			assertEquals("FUD", YSCLocaleCodeUtil.getDefaultCurrency(ctx, "FUS",
					YFS_CustomerDBHome.getInstance().selectWithPK(ctx, "FUC")));
		} finally {
			ctx.close();
		}
	}

	@Test
	void templateBasedHasChanged() throws Exception {
		// Only getChangedAttributes returns data: it reports OrderName as changed for any
		// checkpoint. The group and related-entity collections are empty, so no nested template is
		// consulted.
		YSCTemplateBasedHasChanged entity = new YSCTemplateBasedHasChanged() {
			public Set getChangedAttributes(String sCheckPointID) {
				return new HashSet<String>(Arrays.asList("OrderName"));
			}

			public Collection<String> getUniqueXMLGroupNames() {
				return Collections.emptyList();
			}

			public Collection getRelatedTemplateBasedHasChangedXMLNames() {
				return Collections.emptyList();
			}

			public Collection getRelatedTemplateBasedHasChangedForXMLName(String sXMLName) {
				return Collections.emptyList();
			}
		};
		// The template names OrderName, which the entity reports as changed, so a change is
		// expected.
		assertTrue(YSCTemplateBasedHasChangedCommonUtil.hasChanged(entity,
				YFCDocument.parse("<Order OrderNo=\"\" OrderName=\"\"/>").getDocumentElement(), "C1"));
		// This template lists only OrderNo, which is not in the changed set, so no change is
		// expected even though the entity has one.
		assertFalse(YSCTemplateBasedHasChangedCommonUtil.hasChanged(entity,
				YFCDocument.parse("<Order OrderNo=\"\"/>").getDocumentElement(), "C1"));
	}

	@Test
	void bestMatchingEffectivePeriod() {
		YSCEffectivePeriod janJun = period("1", "2024-01-01", "2024-06-30");
		YSCEffectivePeriod marDec = period("2", "2024-03-01", "2024-12-31");
		// The April date lies inside both ranges. janJun is expected even though marDec comes
		// first in the list, so the result does not follow list order.
		assertEquals(janJun, YSCEffectivePeriodHelper.getBestMatching(Arrays.asList(marDec, janJun), YDate.newDate("2024-04-01")));
		// The July date lies only inside marDec.
		assertEquals(marDec, YSCEffectivePeriodHelper.getBestMatching(Arrays.asList(marDec, janJun), YDate.newDate("2024-07-01")));
	}

	/**
	 * Builds a period with fixed bounds and key and a null dynamic calendar.
	 */
	private static YSCEffectivePeriod period(String key, String from, String to) {
		return new YSCEffectivePeriod() {
			public YDate getEffective_From_Date() {
				return YDate.newDate(from);
			}

			public YDate getEffective_To_Date() {
				return YDate.newDate(to);
			}

			public String getPrimaryKey() {
				return key;
			}

			public YFS_Calendar getDynamicCalendar(String sType) {
				return null;
			}
		};
	}
}
