/*
 * Calls a test API through the local API invoker with the input and output extension points
 * registered once for the class, and checks what they did to the input the API received and to the
 * output returned. Services.echo saves its input in a static field, so each test reads it straight
 * after its own call. The tests cover removal of a UserOverride element and its caching for a
 * permitted user only, user exits named by system properties, a FactOverride turned into a Store
 * fact, and a colony filter that drops enterprises of other colonies.
 */
package com.pelmevel.ysc.ep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_EnterpriseDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise;
import com.pelmevel.shared.ysc.YSCAccessPolicyOverrideStruct;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.japi.ue.YCPMassageApiInputUE;
import com.pelmevel.ycp.japi.ue.YCPMassageApiOutputUE;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyCacheContainer;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyEnterpriseFilterContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The API input and output extension points, registered as the entity initializer does, run
 * through the local API dispatcher; the colony filter through its extension point.
 */
class MassageAPIEPTest {

	/**
	 * Overwritten by every call and never reset, so it only describes the most recent invocation.
	 */
	static Document received;

	/** The API the tests call. */
	public static class Services {
		public Document echo(YFSEnvironment env, Document in) {
			received = in;
			return YFCDocument.createDocument("Out").getDocument();
		}
	}

	/** Returns a new input: a copy of the input with X="1". */
	public static class InputUE implements YCPMassageApiInputUE {
		/**
		 * Serializing to a string and parsing back gives a separate document, so the attribute is
		 * set there and the caller's input document is left as it was.
		 */
		public Document massageInputBeforeApiCall(YFSEnvironment env, Document input, String apiName) {
			YFCDocument copy = YFCDocument.getDocumentFor(YFCDocument.getDocumentFor(input).getString());
			copy.getDocumentElement().setAttribute("X", "1");
			return copy.getDocument();
		}
	}

	/** Returns a new output naming the API. */
	public static class OutputUE implements YCPMassageApiOutputUE {
		public Document massageApiOutputBeforeReturning(YFSEnvironment env, Document output, Document input, String apiName) {
			YFCDocument d = YFCDocument.getDocumentFor(output);
			d.getDocumentElement().createChild("Added").setAttribute("Api", apiName);
			return d.getDocument();
		}
	}

	@BeforeAll
	static void register() {
		TestDB.init();
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		// Three implementations share the input point and every test runs with all of them, so
		// each asserted result is their combined effect.
		epr.registerExtension("YCP_HANDLE_API_INPUT_EP", new MassageAPIInputEPImpl());
		epr.registerExtension("YCP_HANDLE_API_INPUT_EP", new GenericMassageAPIInputEPImpl());
		epr.registerExtension("YCP_HANDLE_API_OUTPUT_EP", new MassageAPIOutputEPImpl());
		epr.registerExtension("YCP_HANDLE_API_INPUT_EP", new MassageFactAPIInputEPImpl());
		epr.registerExtension(ColonyEnterpriseFilterContext.EP_COLONY_ENTERPRISE_FILTER, new YSCAgentColonyFilterEP());
	}

	/**
	 * The API runs under the given context; the two override runs below differ only in the
	 * context's user.
	 */
	private static Document call(YCPContext ctx, String xml) throws Exception {
		return YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "MassageTestEcho", YFCDocument.getDocumentFor(xml).getDocument());
	}

	@Test
	void userOverrideCachedForPermittedUserAndAlwaysRemoved() throws Exception {
		// The same resource key is also seeded elsewhere in the shared database, so the row is
		// inserted only when absent.
		if (TestDB.column("SELECT RESOURCE_KEY FROM YFS_RESOURCE WHERE RESOURCE_KEY = 'YFSSYS00004O09'").isEmpty()) {
			TestDB.sql("INSERT INTO YFS_RESOURCE (RESOURCE_KEY, RESOURCE_ID) VALUES ('YFSSYS00004O09', 'YFSSYS00004O09')");
		}
		// fepuser1 gets the permission through group FEP_GRP; fepuser2 has no group, the only
		// difference between the two runs.
		TestDB.sql("INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FEP_U1', 'fepuser1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FEP_U2', 'fepuser2')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('FEP_UGL9', 'FEP_U1', 'FEP_GRP')",
				"INSERT INTO YFS_RESOURCE_PERMISSION (RESOURCE_PERMISSION_KEY, USERGROUP_KEY, RESOURCE_KEY) VALUES ('FEP_RP1', 'FEP_GRP', 'YFSSYS00004O09')");
		// EnterpriseCode and BillToID are expected to map to the ENTERPRISE_KEY and BILL_TO_ID
		// columns; OrderNo ends up in neither map.
		String in = "<In><UserOverride><Order_Header EnterpriseCode=\"E1\" BillToID=\"C1\" OrderNo=\"O1\"/></UserOverride></In>";
		YCPContext ctx = new YCPContext("fepuser1", "test");
		try {
			call(ctx, in);
			assertNull(YFCDocument.getDocumentFor(received).getDocumentElement().getChildElement("UserOverride"));
			// The cache is read per context; its UserOverrideInfo map is keyed by the element name
			// Order_Header.
			Map<?, ?> info = (Map<?, ?>) YSCDataAccessPolicyCacheContainer.getInstance(ctx).get("UserOverrideInfo");
			YSCAccessPolicyOverrideStruct s = (YSCAccessPolicyOverrideStruct) info.get("Order_Header");
			assertEquals(Map.of("ENTERPRISE_KEY", "E1"), s.entityEnterpriseColumns);
			assertEquals(Map.of("BILL_TO_ID", "C1"), s.entityCustomerColumns);
		} finally {
			ctx.close();
		}
		YCPContext other = new YCPContext("fepuser2", "test");
		try {
			call(other, in);
			// For the user without permission the element is still removed, but nothing is cached.
			assertNull(YFCDocument.getDocumentFor(received).getDocumentElement().getChildElement("UserOverride"));
			assertNull(YSCDataAccessPolicyCacheContainer.getInstance(other).get("UserOverrideInfo"));
		} finally {
			other.close();
		}
	}

	@Test
	void userExitsChangeInputAndOutputAndFactOverrideBecomesStoreFact() throws Exception {
		System.setProperty("yfs.ue.massageInputBeforeApiCall.class", InputUE.class.getName());
		System.setProperty("yfs.ue.massageApiOutputBeforeReturning.class", OutputUE.class.getName());
		YCPContext ctx = new YCPContext("test", "test");
		try {
			Document out = call(ctx, "<In><Override><FactOverride StoreReference=\"S9\"/></Override></In>");
			// X on the received input shows the API got the document the input exit returned, not
			// the original.
			assertEquals("1", received.getDocumentElement().getAttribute("X"));
			assertNull(YFCDocument.getDocumentFor(received).getDocumentElement().getChildElement("Override"));
			// StoreReference S9 becomes the context's Store fact, and the Override element was
			// stripped from the input.
			assertEquals("S9", ctx.getPoolResolver().getFact("Store"));
			// The output exit was given the API name MassageTestEcho, and its Added child reached
			// the caller.
			assertEquals("MassageTestEcho", YFCDocument.getDocumentFor(out).getDocumentElement().getChildElement("Added").getAttribute("Api"));
		} finally {
			System.clearProperty("yfs.ue.massageInputBeforeApiCall.class");
			System.clearProperty("yfs.ue.massageApiOutputBeforeReturning.class");
			ctx.close();
		}
	}

	@Test
	void enterprisesOfOtherColoniesFilteredOut() throws Exception {
		// Two enterprises whose organizations sit in colonies C1 and C2; only the one in C1 should
		// survive the filter.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, ASSIGNED_COLONY_ID) VALUES ('FEP_E1', 'FEP_E1', 'C1')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, ASSIGNED_COLONY_ID) VALUES ('FEP_E2', 'FEP_E2', 'C2')",
				"INSERT INTO YFS_ENTERPRISE (ENTERPRISE_KEY, ENTERPRISECODE) VALUES ('FEP_E1', 'FEP_E1')",
				"INSERT INTO YFS_ENTERPRISE (ENTERPRISE_KEY, ENTERPRISECODE) VALUES ('FEP_E2', 'FEP_E2')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			// In SQL LIKE the underscore also matches any single character, so codes such as FEPX1
			// would be listed too.
			qb.append("ENTERPRISECODE LIKE 'FEP_%'");
			ColonyEnterpriseFilterContext filter = new ColonyEnterpriseFilterContext(
					YFS_EnterpriseDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE), "C1");
			// The extension works on the filter context itself; the test then reads the reduced
			// enterpriseList from it.
			YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, ColonyEnterpriseFilterContext.EP_COLONY_ENTERPRISE_FILTER, filter);
			List<String> kept = new ArrayList<String>();
			for (Object e : filter.enterpriseList) {
				kept.add(((YFS_Enterprise) e).getEnterprisecode());
			}
			assertEquals(List.of("FEP_E1"), kept);
		} finally {
			ctx.close();
		}
	}
}
