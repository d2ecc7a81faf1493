/*
 * Seeds the test database with two colonies, DEFAULT and EU, both at version 10.0, along with
 * their pool rows and the links that map each colony's table types to a pool. load first calls
 * TestDB.init, so every caller starts from the same rows. config builds the JDBC XML stored as
 * each pool's configuration. EU_METADATA gets exactly the same configuration text as DEFAULT's two
 * pools, while EU's configuration and transaction pools point to a second in-memory database.
 */
package com.pelmevel.tools.ant;

import com.pelmevel.testutil.TestDB;

/**
 * Colonies DEFAULT and EU of version 10.0. EU's METADATA pool points at DEFAULT's connection,
 * its CONFIGURATION pool at another database.
 */
class ColonyPoolsFixture {

	/**
	 * Values go into the XML as given, and the result is later placed inside single-quoted SQL
	 * literals, so the XML uses only double quotes.
	 */
	static String config(String url, String user, String schema) {
		return "<jdbc><param name=\"url\" value=\"" + url + "\"/><param name=\"user\" value=\"" + user
				+ "\"/><param name=\"password\" value=\"pw\"/><param name=\"schema\" value=\"" + schema + "\"/></jdbc>";
	}

	static void load() throws Exception {
		TestDB.init();
		// main backs DEFAULT_METADATA, DEFAULT_CONFIGURATION_95 and EU_METADATA; other backs
		// EU_CONFIGURATION_95 and EU_TRANSACTION_95.
		String main = config("jdbc:derby:memory:main", "app", "APP");
		String other = config("jdbc:derby:memory:eu", "eu", "EU");
		// Links CP1 to CP5 refer to colonies by DB_COLONY_KEY (K_DEF, K_EU), not by COLONY_ID.
		// Each link maps one table type of a colony to a POOL_ID.
		TestDB.sql("INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K_DEF', 'DEFAULT', '10.0')",
				"INSERT INTO PLT_DB_COLONY (DB_COLONY_KEY, COLONY_ID, COLONY_VERSION) VALUES ('K_EU', 'EU', '10.0')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('DEFAULT_METADATA', '" + main + "')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('DEFAULT_CONFIGURATION_95', '" + main + "')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('EU_METADATA', '" + main + "')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('EU_CONFIGURATION_95', '" + other + "')",
				"INSERT INTO PLT_DB_POOL (POOL_ID, POOL_CONFIG) VALUES ('EU_TRANSACTION_95', '" + other + "')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP1', 'K_DEF', 'METADATA', 'DEFAULT_METADATA')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP2', 'K_DEF', 'CONFIGURATION', 'DEFAULT_CONFIGURATION_95')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP3', 'K_EU', 'METADATA', 'EU_METADATA')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP4', 'K_EU', 'CONFIGURATION', 'EU_CONFIGURATION_95')",
				"INSERT INTO PLT_DB_COLONY_POOL (DB_COLONY_POOL_KEY, COLONY_KEY, TABLE_TYPE, POOL_ID) VALUES ('CP5', 'K_EU', 'TRANSACTION', 'EU_TRANSACTION_95')");
	}
}
