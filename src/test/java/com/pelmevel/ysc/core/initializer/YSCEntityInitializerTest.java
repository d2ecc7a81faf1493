/*
 * Checks what the entity initializer sets up at platform start. It registers the ComponentStatus
 * entity with its manage and list APIs and its custom bean. It registers a user extension point
 * that a repeated initialize does not add twice. It also sets up the Store organization level,
 * which resolves configuration through store config organizations.
 */
package com.pelmevel.ysc.core.initializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.common.YCPOrgConfiguration;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.customdb.YFS_Component_StatusImpl;
import com.pelmevel.ysc.ep.YSCUserEPImpl;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class YSCEntityInitializerTest {

	/**
	 * The platform start runs the initializer; ComponentStatus rows come back as the custom
	 * bean, the user EP is registered, and a second initialize() adds nothing.
	 */
	@Test
	void platformStartRegistersEntitiesAndExtensions() throws Exception {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// Creates a ComponentStatus row in domain GINIT through the generic entity API and
			// reads back its generated key.
			YFCDocument out = YCPEntityApi.getInstance().invoke(ctx, "manageComponentStatus",
					YFCDocument.getDocumentFor("<ComponentStatus Name=\"GINIT_T1\" Domain=\"GINIT\"/>"), null);
			String key = out.getDocumentElement().getAttribute("ComponentStatusKey");
			// Reading the row by key through the entity's DB home yields the custom bean class.
			Object bean = YCPEntityApi.getEntityApi("ComponentStatus").getDBHome().selectWithPK(ctx, key);
			assertTrue(bean instanceof YFS_Component_StatusImpl);
			YFCDocument list = YCPEntityApi.getInstance().invoke(ctx, "listComponentStatus",
					YFCDocument.getDocumentFor("<ComponentStatus Domain=\"GINIT\"/>"), null);
			// The loop only counts ComponentStatus children; exactly one is expected, the row just
			// created.
			int rows = 0;
			for (Object row : list.getDocumentElement().getChildren("ComponentStatus")) {
				rows++;
			}
			assertEquals(1, rows);
		} finally {
			// Rolls back the created row.
			ctx.rollback();
			ctx.close();
		}
		String ep = "dbclasses.YFS_User.BEFORE_INSERT";
		List<YCPExtension> exts = YCPExtensionPointRegistry.getInstance().getExtensions(ep);
		assertTrue(exts.stream().anyMatch(e -> e instanceof YSCUserEPImpl));
		// Records the extension count before a second initialize, which must leave the count
		// unchanged.
		int n = exts.size();
		new YSCEntityInitializer().initialize();
		assertEquals(n, YCPExtensionPointRegistry.getInstance().getExtensions(ep).size());
	}

	/**
	 * The Store level as registered: for X whose store config organization is S, with override
	 * mode 02 the chain S to T (T its own) gives S, T, then DEFAULT; a plain organization with
	 * neither store config nor primary enterprise is refused with YCP921_0003.
	 */
	@Test
	void storeLevelFollowsTheStoreConfigChain() throws Exception {
		TestDB.init();
		// X points to S, S points to T, and T points to itself, which ends the chain. P has no
		// store config organization. DEFAULT is inserted only if it is missing.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, STORE_CONFIG_ORGANIZATION_CODE) VALUES ('GINIT_X', 'GINIT_X', 'GINIT_S')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, STORE_CONFIG_ORGANIZATION_CODE) VALUES ('GINIT_S', 'GINIT_S', 'GINIT_T')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, STORE_CONFIG_ORGANIZATION_CODE) VALUES ('GINIT_T', 'GINIT_T', 'GINIT_T')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('GINIT_P', 'GINIT_P')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) SELECT 'DEFAULT', 'DEFAULT' FROM SYSIBM.SYSDUMMY1"
						+ " WHERE NOT EXISTS (SELECT 1 FROM YFS_ORGANIZATION WHERE ORGANIZATION_CODE = 'DEFAULT')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YCPConfigurationManager.OrgLevelConfig store = YCPConfigurationManager.getOrganizationLevel("Store");
			YCPOrgConfiguration conf = new YCPOrgConfiguration();
			// This is the inheritable, override-mode 02 configuration under which the expected
			// list holds the chain plus DEFAULT.
			conf.setInheritable("Y");
			conf.setOverrideMode("02");
			store.setOrganizationForLevel(ctx, conf, "GINIT_X");
			List<String> codes = new ArrayList<String>();
			for (Object o : conf.getOrgList()) {
				codes.add(((YFS_Organization) o).getOrganization_Code());
			}
			// X itself is absent because the list starts at its store config organization S. T
			// appears once although it points to itself, and DEFAULT comes last.
			assertEquals(List.of("GINIT_S", "GINIT_T", "DEFAULT"), codes);
			// A fresh configuration for GINIT_P, which has neither a store config organization nor
			// a primary enterprise, is refused.
			YFCException ex = assertThrows(YFCException.class, () -> store.setOrganizationForLevel(ctx, new YCPOrgConfiguration(), "GINIT_P"));
			assertEquals("YCP921_0003", ex.getErrorCode());
		} finally {
			ctx.close();
		}
	}
}
