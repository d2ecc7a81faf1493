package com.pelmevel.testutil;

import com.pelmevel.stubs.elasticsearch.ElasticsearchStandIn;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The search-index test set-up: the Elasticsearch stand-in on a free port, the client pointed
 * at it, the index configuration of Order (version 3) and Shipment, and the platform booted.
 */
public class SSITestEnv {

	public static ElasticsearchStandIn es;

	public static void start(boolean ssiEnabled, String... sql) throws Exception {
		// Port 0 gives a free port, and the client is pointed at the port read back from it.
		es = ElasticsearchStandIn.start(0);
		System.setProperty("yfs.elasticsearch.client.initial.hosts", "127.0.0.1:" + es.getPort());
		System.setProperty("yfs.ssi.enabled", ssiEnabled ? "Y" : "N");
		// The order matters: first the tables, then the config rows and the extra statements, then
		// initialize, which reads them to set up sync rows and hooks.
		YFSInitializer.initializeDatabase();
		TestDB.sql("INSERT INTO PLT_INDEX_CONFIG (INDEX_CONFIG_KEY, INDEX_NAME, INDEX_VERSION) VALUES ('IC1', 'Order', 3)",
				"INSERT INTO PLT_INDEX_CONFIG (INDEX_CONFIG_KEY, INDEX_NAME, INDEX_VERSION) VALUES ('IC2', 'Shipment', 1)",
				"INSERT INTO YFS_ENTERPRISE (ENTERPRISE_KEY, ENTERPRISECODE) VALUES ('EK1', 'E1')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY, IS_ENTERPRISE) VALUES ('OK1', 'E1', 'E1', 'Y')");
		// The extra statements run after the base rows, so they can update them, and before the
		// start, so the start sees them.
		if (sql.length > 0) {
			TestDB.sql(sql);
		}
		YFSInitializer.initialize();
	}

	/** GET on the stand-in: status code and body. */
	public static String get(String path) throws Exception {
		HttpResponse<String> r = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + es.getPort() + path)).GET().build(),
				HttpResponse.BodyHandlers.ofString());
		// The status code comes first, so callers can test startsWith("200") or startsWith("404").
		return r.statusCode() + " " + r.body();
	}
}
