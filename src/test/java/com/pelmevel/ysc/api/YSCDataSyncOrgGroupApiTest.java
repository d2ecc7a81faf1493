/*
 * Drives the data sync and organization group override APIs through the local API client against
 * the test database, then checks their XML output and the rows they store. Each test gets a fresh
 * context from open, and close rolls it back and closes it, so rows inserted over JDBC and rows
 * the APIs write stay within one test. The api helpers turn an XML string or document into the
 * root element of the output, and links flattens the subscription list into subscription ID plus
 * profile ID strings. List assertions reuse YSCTransformationUploadApiTest.values to collect one
 * attribute from each child of a list's root.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Data sync profile, subscription and import lists, organization group
 * overrides, by API name.
 */
class YSCDataSyncOrgGroupApiTest {

	/**
	 * One context per test, shared by the JDBC inserts and every API call, so the APIs see the
	 * uncommitted seed rows.
	 */
	YCPContext ctx;

	@BeforeEach
	void open() {
		TestDB.init();
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		// Rolling back before closing discards both the seeded rows and whatever the APIs wrote,
		// so the next test's fixed keys such as HESE1 do not collide.
		ctx.rollback();
		ctx.close();
	}

	/**
	 * Passes the same document object the caller holds, so a caller can inspect how the API
	 * changed its input afterwards, as the subscription test does.
	 */
	YFCElement api(String name, YFCDocument in) throws Exception {
		return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, name, in.getDocument())).getDocumentElement();
	}

	YFCElement api(String name, String xml) throws Exception {
		return api(name, YFCDocument.getDocumentFor(xml));
	}

	/** Each subscription of HESE1 with each of its profiles, as subscription ID + profile ID, in list order. */
	List<String> links() throws Exception {
		List<String> links = new java.util.ArrayList<String>();
		// Lists every subscription of HESE1, then walks the SyncProfile elements nested at any
		// depth under each one.
		for (YFCElement s : api("getSyncSubscriptionList", "<SyncSubscription OrganizationCode='HESE1'/>").getChildren()) {
			for (YFCElement p : s.getElementsByTagName("SyncProfile")) {
				// IDs are joined with no separator, so subscription S1 with profile P1 gives S1P1.
				links.add(s.getAttribute("SyncSubscriptionID") + p.getAttribute("SyncProfileID"));
			}
		}
		return links;
	}

	@Test
	void syncProfilesSubscriptionsAndImportsAreListed() throws Exception {
		try (java.sql.Statement st = ctx.getConnection().createStatement()) {
			// The organization is its own primary enterprise, and both profiles and the import
			// below belong to it.
			st.execute("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('HESE1', 'HESE1', 'HESE1')");
			st.execute("INSERT INTO YFS_SYNC_PROFILE (SYNC_PROFILE_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE) VALUES ('HESP1', 'P1', 'HESE1')");
			st.execute("INSERT INTO YFS_SYNC_PROFILE (SYNC_PROFILE_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE) VALUES ('HESP2', 'P2', 'HESE1')");
			// Table group HESTG is registered as a DEFAULT common code so that the new profile P3
			// created later can name it.
			st.execute("INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('HESTG', 'DEFAULT', 'TABLE_GROUP', 'HESTG')");
			st.execute("INSERT INTO YFS_SYNC_DB_IMPORT (SYNC_DB_IMPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE) VALUES ('HEDI1', 'P1', 'HESE1')");
		}
		YFCElement profiles = api("getSyncProfileList", "<SyncProfile OrganizationCode='HESE1'/>");
		// Both seeded profiles come back, P1 before P2.
		assertEquals(List.of("P1", "P2"), YSCTransformationUploadApiTest.values(profiles, "SyncProfileID"));
		// Each subscription is saved with its profile; the list shows them.
		api("manageSyncSubscription", "<SyncSubscription SyncSubscriptionID='S1' OrganizationCode='HESE1'><SyncProfileList><SyncProfile SyncProfileKey='HESP1'/></SyncProfileList></SyncSubscription>");
		api("manageSyncSubscription", "<SyncSubscription SyncSubscriptionID='S2' OrganizationCode='HESE1'><SyncProfileList><SyncProfile SyncProfileKey='HESP2'/></SyncProfileList></SyncSubscription>");
		// Each subscription shows exactly the one profile it was saved with: S1 with P1, S2 with
		// P2.
		assertEquals(List.of("S1P1", "S2P2"), links());

		// The subscription input's SyncProfileList is rewritten before the query; only S1 has P1.
		YFCDocument in = YFCDocument.getDocumentFor("<SyncSubscription OrganizationCode='HESE1'><SyncProfileList><SyncProfile SyncProfileKey='HESP1'/></SyncProfileList></SyncSubscription>");
		// Filtering by profile key HESP1 matches S1 only, since S2 links to HESP2.
		YFCElement subs = api("getSyncSubscriptionList", in);
		assertEquals(List.of("S1"), YSCTransformationUploadApiTest.values(subs, "SyncSubscriptionID"));
		// The call leaves its mark on the caller's document: SyncProfileList is gone, and the next
		// check finds the key moved under SyncProfileSubscriptionList.
		assertNull(in.getDocumentElement().getChildElement("SyncProfileList"));
		assertEquals("HESP1", in.getDocumentElement().getChildElement("SyncProfileSubscriptionList").getChildElement("SyncProfileSubscription").getAttribute("SyncProfileKey"));

		// Profiles named by ID and organization are linked by their key, a new one (with its table
		// group) is created first; S2 managed again is modified, its link kept once.
		api("manageSyncSubscription", "<SyncSubscription SyncSubscriptionID='S3' OrganizationCode='HESE1'><SyncProfileList><SyncProfile SyncProfileID='P1' OrganizationCode='HESE1'/>"
				+ "<SyncProfile SyncProfileID='P3' OrganizationCode='HESE1' TableGroup='HESTG'/></SyncProfileList></SyncSubscription>");
		// S2 already exists, so this call updates it; the links check below expects S2P2 only
		// once.
		api("manageSyncSubscription", "<SyncSubscription SyncSubscriptionID='S2' OrganizationCode='HESE1' Description='again'><SyncProfileList><SyncProfile SyncProfileKey='HESP2'/></SyncProfileList></SyncSubscription>");
		List<String> links = links();
		// Sorted so the check does not hang on the order the list API returns subscriptions in.
		java.util.Collections.sort(links);
		// S3 gains P1 by ID plus organization and the newly created P3, making four links in all.
		assertEquals(List.of("S1P1", "S2P2", "S3P1", "S3P3"), links);
		// Filtering by profile ID and organization rather than by key finds both subscriptions
		// linked to P1.
		assertEquals(List.of("S1", "S3"), YSCTransformationUploadApiTest.values(api("getSyncSubscriptionList",
				"<SyncSubscription OrganizationCode='HESE1'><SyncProfileList><SyncProfile SyncProfileID='P1' OrganizationCode='HESE1'/></SyncProfileList></SyncSubscription>"), "SyncSubscriptionID"));

		YFCElement imports = api("getSyncDBImportList", "<SyncDBImport OrganizationCode='HESE1'/>");
		// The import row seeded directly over JDBC is found by its organization.
		assertEquals(List.of("HEDI1"), YSCTransformationUploadApiTest.values(imports, "SyncDBImportKey"));
	}

	@Test
	void orgGroupOverridesAreManagedAndListed() throws Exception {
		// No key is passed in, and the key the API returns is used to read the stored row back.
		String key = api("manageOrgGroupOverride", "<OrgGroupOverride OrganizationCode='HESE1' OrgGroupCode='OG1'/>").getAttribute("OrgGroupOverrideKey");
		assertEquals(List.of("HESE1"), TestDB.column(ctx, "SELECT ORGANIZATION_CODE FROM YFS_ORG_GROUP_OVERRIDE WHERE ORG_GROUP_OVERRIDE_KEY = '" + key + "'"));
		YFCElement list = api("getOrgGroupOverrideList", "<OrgGroupOverride OrgGroupCode='OG1'/>");
		// Listing by group code OG1 returns just the override created above.
		assertEquals(List.of(key), YSCTransformationUploadApiTest.values(list, "OrgGroupOverrideKey"));
	}
}
