/*
 * Seeds one enterprise, two ship nodes, and two data security groups: one with access mode 03 that
 * lists both nodes, and one with mode 01. It also seeds three users, then asks
 * YCPUserAccesibleShipNodesFilter for each user's node list. A returned list names the only nodes
 * visible to the user, while null means every node is.
 */
package com.pelmevel.ycp.business.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.TreeSet;

/** The ship nodes a user may see through data security. */
class YCPUserAccesibleShipNodesFilterTest {

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_ENTERPRISE) VALUES ('DSE1', 'DSE1', 'Y')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE) VALUES ('DSN1', 'DSN1')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE) VALUES ('DSN2', 'DSN2')",
				"INSERT INTO YFS_DATA_SECURITY_GROUP (DATA_SECURITY_GROUP_KEY, DATA_SECURITY_GROUP_ID, ORGANIZATION_CODE, SHIP_NODE_ACCESS_MODE) VALUES ('DSG3', 'LISTED', 'DSE1', '03')",
				"INSERT INTO YFS_DATA_SECURITY_GROUP (DATA_SECURITY_GROUP_KEY, DATA_SECURITY_GROUP_ID, ORGANIZATION_CODE, SHIP_NODE_ACCESS_MODE) VALUES ('DSG1', 'ALL', 'DSE1', '01')",
				"INSERT INTO YFS_DATA_SECURITY_NODES (DATA_SECURITY_NODES_KEY, DATA_SECURITY_GROUP_KEY, SHIPNODE_KEY) VALUES ('DSGN1', 'DSG3', 'DSN1')",
				"INSERT INTO YFS_DATA_SECURITY_NODES (DATA_SECURITY_NODES_KEY, DATA_SECURITY_GROUP_KEY, SHIPNODE_KEY) VALUES ('DSGN2', 'DSG3', 'DSN2')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY, DATA_SECURITY_GROUP_ID) VALUES ('DSU3', 'DSU3', 'DSE1', 'LISTED')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY, DATA_SECURITY_GROUP_ID) VALUES ('DSU1', 'DSU1', 'DSE1', 'ALL')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID, ORGANIZATION_KEY, DATA_SECURITY_GROUP_ID) VALUES ('DSU0', 'DSU0', 'DEFAULT', 'LISTED')");
	}

	/**
	 * Opens a context under the given login id, which is how the filter learns the user. A null
	 * mode selects the one-argument overload. The context is closed in finally even when the
	 * filter throws.
	 */
	static List<String> nodes(String user, String mode) {
		YCPContext ctx = new YCPContext(user, "test");
		try {
			return mode == null ? YCPUserAccesibleShipNodesFilter.getDataSecurityNodeList(ctx)
					: YCPUserAccesibleShipNodesFilter.getDataSecurityNodeList(ctx, mode);
		} finally {
			ctx.close();
		}
	}

	@Test
	void listedAllAndHub() {
		// DSU3's group LISTED links to DSN1 and DSN2. The TreeSet sorts them, so the order the
		// filter returns does not matter.
		assertEquals("[DSN1, DSN2]", new TreeSet<String>(nodes("DSU3", null)).toString());
		// Access mode 01 asked by the caller, a group of mode 01, and a hub user: all nodes.
		assertNull(nodes("DSU3", "01"));
		assertNull(nodes("DSU1", null));
		// DSU0 has the same group id LISTED as DSU3, so only its organization key DEFAULT
		// separates the two results.
		assertNull(nodes("DSU0", null));
	}
}
