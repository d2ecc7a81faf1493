package com.pelmevel.ysc.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.agent.server.YCPRunAgent;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The recycle agent, run through YCPRunAgent for one enterprise, clears the columns of its
 * inactive custom attributes in batches (Derby takes the DB2 statement) and then deletes the
 * attributes.
 */
class YSCRecycleEntityCustomAttributeAgentTest {

	/**
	 * LOCKID starts at 0, so an updated row shows 1 if it was touched exactly once. TEXT_2 belongs
	 * to an active attribute and must keep its value.
	 */
	private static String ext(String key, String org, String text1) {
		return "INSERT INTO YFS_ORDER_HEADER_EXTENSION (ORDER_HEADER_KEY, ORGANIZATION_CODE, DOCUMENT_TYPE, TEXT_1, TEXT_2, LOCKID) VALUES ('" + key + "', '" + org
				+ "', '0001', '" + text1 + "', 'keep', 0)";
	}

	@Test
	void clearsInactiveColumnsAndDeletesTheAttribute() throws Exception {
		TestDB.init();
		// The entity API the attribute manager deletes through, registered as YSCEntityInitializer does.
		Map<String, YFCEntityApiImpl> apis = new HashMap<String, YFCEntityApiImpl>();
		// Registered before the run, because the agent deletes attributes through this entity API.
		apis.put("EntityCustomAttribute", new YFCEntityApiImpl(YFS_Entity_Custom_AttributeDBHome.getInstance(), null));
		YCPEntityApi.addEntityApis(apis);
		// NumRecordsToBuffer 2 makes the three GMUORG rows need more than one batch. GMUOH4
		// belongs to GMUOTHER and must stay untouched.
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('GMURC1', 'GMURECYCLE', '<Criteria EnterpriseCode=\"GMUORG\" NumRecordsToBuffer=\"2\"/>')",
				"INSERT INTO YFS_ENTITY_ATTRIBUTE_DOMAIN (ENTITY_ATTRIBUTE_DOMAIN_KEY, ORGANIZATION_CODE, TABLE_NAME, DOCUMENT_TYPE) VALUES ('GMUDOM', 'GMUORG', 'YFS_ORDER_HEADER', '0001')",
				"INSERT INTO YFS_ENTITY_CUSTOM_ATTRIBUTE (ENTITY_CUSTOM_ATTRIBUTE_KEY, ENTITY_ATTRIBUTE_DOMAIN_KEY, ORGANIZATION_CODE, ATTRIBUTE_ID, COLUMN_NAME, STATUS) VALUES ('GMUCA1', 'GMUDOM', 'GMUORG', 'A1', 'TEXT_1', 'INACTIVE')",
				"INSERT INTO YFS_ENTITY_CUSTOM_ATTRIBUTE (ENTITY_CUSTOM_ATTRIBUTE_KEY, ENTITY_ATTRIBUTE_DOMAIN_KEY, ORGANIZATION_CODE, ATTRIBUTE_ID, COLUMN_NAME, STATUS) VALUES ('GMUCA2', 'GMUDOM', 'GMUORG', 'A2', 'TEXT_2', 'ACTIVE')",
				ext("GMUOH1", "GMUORG", "a"), ext("GMUOH2", "GMUORG", "b"), ext("GMUOH3", "GMUORG", "c"), ext("GMUOH4", "GMUOTHER", "d"));

		// The criteria row supplies the enterprise and batch size, so only the criteria id and
		// class are passed.
		YCPRunAgent.run(new String[] { "-criteriaId", "GMURECYCLE", "-className", YSCRecycleEntityCustomAttributeAgent.class.getName() });

		// Three rows in batches of 2: two updates, then one, then none; each row touched once.
		assertEquals("GMUOH1 null keep 1|GMUOH2 null keep 1|GMUOH3 null keep 1|GMUOH4 d keep 0", String.join("|", TestDB.column(
				"SELECT ORDER_HEADER_KEY || ' ' || COALESCE(TEXT_1, 'null') || ' ' || TEXT_2 || ' ' || TRIM(CHAR(LOCKID)) FROM YFS_ORDER_HEADER_EXTENSION WHERE ORDER_HEADER_KEY LIKE 'GMUOH%' ORDER BY ORDER_HEADER_KEY")));
		// Only the inactive attribute GMUCA1 is deleted. The active GMUCA2 remains.
		assertEquals("GMUCA2", String.join("|", TestDB.column("SELECT ENTITY_CUSTOM_ATTRIBUTE_KEY FROM YFS_ENTITY_CUSTOM_ATTRIBUTE WHERE ENTITY_CUSTOM_ATTRIBUTE_KEY LIKE 'GMUCA%'")));
	}
}
