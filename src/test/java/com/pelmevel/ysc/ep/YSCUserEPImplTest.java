/*
 * Registers the user extension points on the shared registry, seeds users with delegates and
 * customer contacts, and checks three rules through entity calls. An update is refused for two
 * users who delegate to each other and for a user with two primary delegates. Reading user XML
 * drops IsCustomer when the login has no customer contact, and login is denied for a contact whose
 * AGG_STATUS is 30.
 */
package com.pelmevel.ysc.ep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class YSCUserEPImplTest {

	@BeforeAll
	static void data() throws Exception {
		TestDB.init();
		// Each point gets a separate instance, and all four are in place before any test loads a
		// user.
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		// what YSCEntityInitializer registers
		epr.registerExtension("dbclasses.YFS_User.BEFORE_INSERT", new YSCUserEPImpl());
		epr.registerExtension("dbclasses.YFS_User.BEFORE_UPDATE", new YSCUserEPImpl());
		epr.registerExtension("dbclasses.YFS_User.AFTER_READ_XML", new YSCUserEPImpl());
		epr.registerExtension(YFS_UserImpl.EP_USER_ALLOW_LOGIN, new YSCUserEPImpl());
		// FU_D1 and FU_D2 make FU_U1 and FU_U2 delegates of each other; FU_D3 and FU_D4 give FU_U3
		// two primary delegates; FU_U5 and FU_U6 are contacts of customer FU_CU1 with AGG_STATUS
		// 30 and 10.
		TestDB.sql("INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FU_U1', 'FU_U1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FU_U2', 'FU_U2')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FU_U3', 'FU_U3')",
				"INSERT INTO YFS_USER_DELEGATE (USER_DELEGATE_KEY, USER_KEY, DELEGATE_USER_KEY) VALUES ('FU_D1', 'FU_U1', 'FU_U2')",
				"INSERT INTO YFS_USER_DELEGATE (USER_DELEGATE_KEY, USER_KEY, DELEGATE_USER_KEY) VALUES ('FU_D2', 'FU_U2', 'FU_U1')",
				"INSERT INTO YFS_USER_DELEGATE (USER_DELEGATE_KEY, USER_KEY, DELEGATE_USER_KEY, IS_PRIMARY) VALUES ('FU_D3', 'FU_U3', 'FU_U1', 'Y')",
				"INSERT INTO YFS_USER_DELEGATE (USER_DELEGATE_KEY, USER_KEY, DELEGATE_USER_KEY, IS_PRIMARY) VALUES ('FU_D4', 'FU_U3', 'FU_U2', 'Y')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('FU_ENT', 'FU_ENT', 'FU_ENT')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY, IS_CUSTOMER) VALUES ('FU_U5', 'FU_U5', 'FU_ENT', 'Y')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY, IS_CUSTOMER) VALUES ('FU_U6', 'FU_U6', 'FU_ENT', 'Y')",
				"INSERT INTO YFS_CUSTOMER (CUSTOMER_KEY, CUSTOMER_ID, ORGANIZATION_CODE) VALUES ('FU_CU1', 'FU_CU1', 'FU_ENT')",
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, USER_ID, AGG_STATUS) VALUES ('FU_CC5', 'FU_CU1', 'FU_U5', '30')",
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, USER_ID, AGG_STATUS) VALUES ('FU_CC6', 'FU_CU1', 'FU_U6', '10')");
	}

	@Test
	void delegatesAreCheckedBeforeUpdate() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// Nothing is changed before update, yet the update check still rejects the mutual pair
		// with YCP0410.
		YFCException cycle = assertThrows(YFCException.class, () -> YFS_UserDBHome.getInstance().selectWithPK(ctx, "FU_U1").update());
		assertEquals("YCP0410", cycle.getErrorCode());
		YFCException primaries = assertThrows(YFCException.class, () -> YFS_UserDBHome.getInstance().selectWithPK(ctx, "FU_U3").update());
		assertEquals("YCP0411", primaries.getErrorCode());
		// Rollback before close discards whatever the refused updates left in the transaction.
		ctx.rollback();
		ctx.close();
	}

	@Test
	void customerFlagClearedWithoutContact() {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_User user = YFS_User.newInstance(ctx);
		user.readXML(YFCDocument.getDocumentFor("<User Loginid=\"FU_NOCONTACT\" IsCustomer=\"Y\"/>").getDocumentElement());
		// FU_NOCONTACT has no customer contact row, so the flag read from XML is expected to be
		// cleared to null.
		assertNull(user.getIs_Customer());
		YFS_User contactUser = YFS_User.newInstance(ctx);
		contactUser.readXML(YFCDocument.getDocumentFor("<User Loginid=\"FU_U6\" IsCustomer=\"Y\"/>").getDocumentElement());
		// The contact row stores USER_ID FU_U6, which is both the login id and the user key here,
		// so this case does not show which one is matched.
		assertEquals("Y", contactUser.getIs_Customer());
		ctx.close();
	}

	@Test
	void loginDeniedForContactInStatus30() {
		YCPContext ctx = new YCPContext("test", "test");
		// The two users differ only in their contact's AGG_STATUS, 30 for FU_U5 and 10 for FU_U6.
		assertFalse(((YFS_UserImpl) YFS_UserDBHome.getInstance().selectWithPK(ctx, "FU_U5")).isLoginAllowed());
		assertTrue(((YFS_UserImpl) YFS_UserDBHome.getInstance().selectWithPK(ctx, "FU_U6")).isLoginAllowed());
		ctx.close();
	}
}
