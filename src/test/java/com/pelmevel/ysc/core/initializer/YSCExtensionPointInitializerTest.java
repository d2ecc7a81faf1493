/*
 * Checks what the extension point initializer registers at platform start and when run again. GDPR
 * handlers depend on the gdpr.enabled property at the time of the run. The entity change handler
 * attaches to some DB homes but not to the entity change home. A BIUsers metric is collected. Ship
 * node, common code and change project rules take effect. The property is N at start and Y only
 * during the second, explicit initialize, and the second test rolls back each context it uses.
 */
package com.pelmevel.ysc.core.initializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtensionRegistry;
import com.ibm.sterling.afc.services.provider.success360.struct.Metric;
import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code_Attribute;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCGDPRRestrictionHandlerEP;
import com.pelmevel.ysc.ep.changeproject.YSCEntityChangeEP;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The extension point initializer, run by the platform start (yfs.module.initializers).
 */
public class YSCExtensionPointInitializerTest {

	@BeforeAll
	static void boot() {
		// Set before TestDB.init so that the platform start runs with GDPR off.
		System.setProperty("gdpr.enabled", "N");
		TestDB.init();
	}

	/**
	 * Returns true if any extension registered at the point is an instance of the class.
	 */
	private static boolean has(String point, Class<?> cls) {
		for (YCPExtension e : YCPExtensionPointRegistry.getInstance().getExtensions(point)) {
			if (cls.isInstance(e)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void platformStartRegistersExtensionsAndGdprOnlyWhenEnabled() throws Exception {
		String gdprPoint = "dbclasses.YFS_Person_Info.AFTER_GET_XML";
		assertFalse(has(gdprPoint, YSCGDPRRestrictionHandlerEP.class));
		assertTrue(has("dbclasses.YFS_RegionDBHome.AFTER_DB_UPDATE", YSCEntityChangeEP.class));
		// The entity change handler is not registered on the entity change home itself.
		assertFalse(has("dbclasses.YFS_Entity_ChangeDBHome.AFTER_DB_INSERT", YSCEntityChangeEP.class));
		YCPContext ctx = new YCPContext("test", "test");
		try {
			boolean bi = false;
			for (Metric m : MetricExtractionExtensionRegistry.getInstance().collectMetrics(ctx, YDate.newDate()).getMetrics()) {
				// Becomes true once any collected metric is named BIUsers.
				bi |= "BIUsers".equals(m.getName());
			}
			assertTrue(bi);
		} finally {
			ctx.close();
		}
		// A second run with gdpr.enabled set to Y adds the GDPR handler. The finally block clears
		// the property even if the run fails.
		System.setProperty("gdpr.enabled", "Y");
		try {
			new YSCExtensionPointInitializer().initialize();
		} finally {
			System.clearProperty("gdpr.enabled");
		}
		assertTrue(has(gdprPoint, YSCGDPRRestrictionHandlerEP.class));
		// The same handler is also registered before deletes of auth answers.
		assertTrue(has("dbclasses.PLT_Auth_AnswerDBHome.BEFORE_DB_DELETE", YSCGDPRRestrictionHandlerEP.class));
	}

	@Test
	void shipNodeAndCommonCodeRules() throws Exception {
		// Organization GEP_N1 starts with IS_NODE N and owns common code GEP_CC1.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_NODE) VALUES ('GEP_N1', 'GEP_N1', 'N')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('GEP_CC1', 'GEP_N1', 'T', 'V1')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Ship_Node node = YFS_Ship_Node.newInstance(ctx);
			node.setColumnValue("SHIP_NODE", "GEP_N1");
			node.insert();
			// Inserting a ship node for the organization sets its IS_NODE to Y within the same
			// transaction.
			assertEquals(List.of("Y"), TestDB.column(ctx, "SELECT IS_NODE FROM YFS_ORGANIZATION WHERE ORGANIZATION_CODE = 'GEP_N1'"));

			YFS_Common_Code_Attribute orphan = YFS_Common_Code_Attribute.newInstance(ctx);
			orphan.setCommon_Code_Key("GEP_NONE");
			orphan.setName("A");
			// An attribute for a common code key that does not exist is refused with YFS10137.
			assertEquals("YFS10137", assertThrows(YFCException.class, orphan::insert).getErrorCode());
			YFS_Common_Code_Attribute attr = YFS_Common_Code_Attribute.newInstance(ctx);
			attr.setCommon_Code_Key("GEP_CC1");
			attr.setName("A");
			attr.insert();
			// Deleting a common code that still has an attribute is refused with YFS10139. Once
			// the attribute is deleted, the code can be deleted.
			assertEquals("YFS10139", assertThrows(YFCException.class,
					() -> YFS_Common_CodeDBHome.getInstance().selectWithPK(ctx, "GEP_CC1").delete()).getErrorCode());
			attr.delete();
			YFS_Common_CodeDBHome.getInstance().selectWithPK(ctx, "GEP_CC1").delete();
			assertEquals(List.of(), TestDB.column(ctx, "SELECT CODE_VALUE FROM YFS_COMMON_CODE WHERE COMMON_CODE_KEY = 'GEP_CC1'"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
		// With change projects on, the post-initialization hook makes the default project.
		YCPContext ctx2 = new YCPContext("test", "test");
		try {
			// Turns change project management on for DEFAULT with plain JDBC on the context's own
			// connection, so the rollback below removes it.
			ctx2.getConnection().createStatement().executeUpdate("INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('GEP_RULE1', 'DEFAULT', 'CHANGE_PROJECT_MANAGEMENT_ENABLED', 'Y')");
			YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx2, "POST_INITIALIZATION_EP", null);
			// Project DEFAULT is expected with status 1100.
			assertEquals(List.of("1100"), TestDB.column(ctx2, "SELECT STATUS FROM YFS_CHANGE_PROJECT WHERE CHANGE_PROJECT_KEY = 'DEFAULT'"));
		} finally {
			ctx2.rollback();
			ctx2.close();
		}
	}
}
