/*
 * Registers the Validation and ValidationRule entity APIs one test at a time and calls them by
 * name through YCPEntityApi. The first test stores a validation with a nested Greex rule and
 * checks that the column holds XML text that is read back as elements, and that reference names
 * are split into primary and informational. The second test counts refreshes of an external cache
 * region while yfs.inappserver and yfs.cache.external are set. It checks that a rule write
 * refreshes the region only after commit and only while VAL_RULES is listed as external, and that
 * a rule's Region is resolved through its RegionKey.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_RuleDBHome;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;

import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The validation and validation rule beans through the entity APIs, registered as
 * YSCEntityInitializer registers them.
 */
class ValidationBeansTest {

	private static YFCDocument call(YCPContext ctx, String api, String xml, String template) throws Exception {
		// A null template string becomes a null output template; otherwise the template's root
		// element shapes the output.
		return YCPEntityApi.getInstance().invoke(ctx, api, YFCDocument.parse(xml),
				template == null ? null : YFCDocument.parse(template).getDocumentElement());
	}

	@Test
	void storedRuleXmlIsReturnedAsXml() throws Exception {
		TestDB.init();
		YCPEntityApi.addEntityApis(Map.of("Validation", new YFCEntityApiImpl(YFS_ValidationDBHome.getInstance(), YFS_ValidationImpl.class)));
		// Both references belong to FVALV2 before the validation row itself exists; the manage
		// call creates that row with this key.
		TestDB.sql("INSERT INTO YFS_VALIDATION_REFERENCE (VALIDATION_REFERENCE_KEY, VALIDATION_KEY, REFERENCE_NAME, IS_PRIMARY_REFERENCE) VALUES ('FVALR1', 'FVALV2', 'OrderHeaderKey', 'Y')",
				"INSERT INTO YFS_VALIDATION_REFERENCE (VALIDATION_REFERENCE_KEY, VALIDATION_KEY, REFERENCE_NAME) VALUES ('FVALR2', 'FVALV2', 'ItemID')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			call(ctx, "manageValidation", "<Validation ValidationKey='FVALV2' OrganizationCode='FVALORG' ValidationID='FVALV2' Domain='D'>"
					+ "<PreDefinedGreexRule><Greex Op='gt' Value='100'/></PreDefinedGreexRule></Validation>", null);
			assertEquals("Op=\"gt\"", TestDB.column(ctx, "SELECT PRE_DEFINED_GREEX_RULE FROM YFS_VALIDATION WHERE VALIDATION_KEY = 'FVALV2'")
					.get(0).replaceAll("(?s).*<Greex (Op=\"gt\").*", "$1"));
			YFCElement v = call(ctx, "listValidation", "<Validation ValidationKey='FVALV2'/>",
					"<ValidationList><Validation ValidationID=''><PreDefinedGreexRule/></Validation></ValidationList>")
					.getDocumentElement().getChildElement("Validation");
			assertEquals("100", v.getChildElement("PreDefinedGreexRule").getChildElement("Greex").getAttribute("Value"));
			YFS_ValidationImpl bean = (YFS_ValidationImpl) YFS_ValidationDBHome.getInstance().selectWithPK(ctx, "FVALV2");
			// OrderHeaderKey, flagged IS_PRIMARY_REFERENCE Y, is primary; ItemID, with no flag, is
			// informational. Each list prints in brackets.
			assertEquals("[OrderHeaderKey] [ItemID]", bean.getPrimaryReferenceNames() + " " + bean.getInformationalReferenceNames());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	@Test
	void ruleWriteRefreshesExternalCacheInAppServerAndShowsRegion() throws Exception {
		TestDB.init();
		YCPEntityApi.addEntityApis(Map.of("ValidationRule", new YFCEntityApiImpl(YFS_Validation_RuleDBHome.getInstance(), YFS_Validation_RuleImpl.class)));
		AtomicInteger refreshes = new AtomicInteger();
		// The lambda stands in for the VAL_RULES refresh handler and only counts how often it
		// runs.
		CacheUtil.getInstance().registerCache("VAL_RULES", (name, k1, k2, k3) -> refreshes.incrementAndGet());
		TestDB.sql("INSERT INTO YFS_REGION (REGION_KEY, REGION_NAME) VALUES ('FVALREG1', 'North')",
				"INSERT INTO YFS_VALIDATION (VALIDATION_KEY, ORGANIZATION_CODE, VALIDATION_ID, DOMAIN) VALUES ('FVALV3', 'FVALORG', 'FVALV3', 'D')");
		System.setProperty("yfs.inappserver", "Y");
		// The value is a comma-and-space separated list of region names, and VAL_RULES is the
		// second entry.
		System.setProperty("yfs.cache.external", "YFS_OTHER, VAL_RULES");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			call(ctx, "manageValidationRule", "<ValidationRule ValidationRuleKey='FVALVR9' ValidationKey='FVALV3' ValidationRuleID='FVR9' RegionKey='FVALREG1'/>", null);
			// refreshed once, when the insert commits
			assertEquals(0, refreshes.get());
			ctx.commit();
			assertEquals(1, refreshes.get());
			// not when the cache is local
			System.setProperty("yfs.cache.external", "YFS_OTHER");
			// With VAL_RULES no longer in the external list, a modify by key followed by a commit
			// leaves the count at 1.
			call(ctx, "manageValidationRule", "<ValidationRule ValidationRuleKey='FVALVR9' Channel='WEB'/>", null);
			ctx.commit();
			assertEquals(1, refreshes.get());
			// The template asks for a Region child with RegionName, which is expected to come from
			// the region row FVALREG1.
			YFCElement rule = call(ctx, "getValidationRule", "<ValidationRule ValidationRuleKey='FVALVR9'/>",
					"<ValidationRule RegionKey=''><Region RegionName=''/></ValidationRule>").getDocumentElement();
			assertEquals("North", rule.getChildElement("Region").getAttribute("RegionName"));
		} finally {
			// The system properties are process wide, so they are cleared before anything else
			// runs.
			System.clearProperty("yfs.inappserver");
			System.clearProperty("yfs.cache.external");
			ctx.rollback();
			ctx.close();
		}
	}
}
