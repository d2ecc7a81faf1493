/*
 * Runs the command-line mains of the search tooling in child JVMs through MainRun and checks their
 * exit codes and printed output. The mapping generator works on a file under INSTALL_DIR in a temp
 * folder. It first writes index field definitions, then validates them, and refuses another engine
 * name. XMLHelper and the two query builders read the files of a folder that start with the given
 * index name. XMLHelper prints the index input, and each builder prints an Elasticsearch bool
 * query. assertQuery holds the query shape both builders share.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.ssi.provider.elasticsearch.query.ESQueryBuilder;
import com.pelmevel.ssi.provider.elasticsearch.query.ESXAPIQueryBuilder;
import com.pelmevel.ssi.tools.index.mapping.IndexFieldMappingGeneratorTool;
import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.testutil.MainRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main() programs of the search subsystem, each run in its own JVM.
 */
class SSIToolsTest {

	/**
	 * One order with two values, so the query must hold two query_string clauses.
	 */
	private static final String ORDER_QUERY = "<Order EnterpriseCode=\"E1\" OrderNo=\"O1\"/>";

	/** The generateXML then validate steps under INSTALL_DIR; any engine but elasticsearch is refused. */
	@Test
	void indexFieldMappingGeneratorTool(@TempDir Path dir) throws Exception {
		// The definitions file lives at this fixed path under INSTALL_DIR. A bare root element is
		// written for generateXML to fill.
		Path defn = dir.resolve("repository/xapi/template/merged/resource/indexconfig/elasticsearch/indexConfigProperties.xml");
		Files.createDirectories(defn.getParent());
		Files.writeString(defn, "<IndexConfigProperties/>");
		Map<String, String> es = Map.of("INSTALL_DIR", dir.toString());

		// Both steps use the same folder and INSTALL_DIR, so validate checks the very file
		// generateXML wrote.
		MainRun gen = MainRun.run(dir.toFile(), es, IndexFieldMappingGeneratorTool.class, "generateXML");
		assertEquals(0, gen.exitCode, gen.output);
		String xml = Files.readString(defn);
		assertTrue(xml.contains("<Index Name=\"order\">") && xml.contains("Name=\"OrderNo\""), xml);

		MainRun validate = MainRun.run(dir.toFile(), es, IndexFieldMappingGeneratorTool.class, "validate");
		assertEquals(0, validate.exitCode, validate.output);

		// Only the engine property differs. Exit code 1 and the message in the output show the
		// refusal.
		MainRun dummy = MainRun.run(dir.toFile(),
				Map.of("INSTALL_DIR", dir.toString(), "yfs.ssi.search.engine.name", "dummy"),
				IndexFieldMappingGeneratorTool.class, "validate");
		assertEquals(1, dummy.exitCode, dummy.output);
		assertTrue(dummy.output.contains("Only the elasticsearch search engine is supported"), dummy.output);
	}

	/** The order XML is printed as the Order index template shapes it. */
	@Test
	void xmlHelperMain(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("order_1.xml"),
				"<Order OrderNo=\"1\"><OrderLines><OrderLine ItemID=\"I1\"/></OrderLines></Order>");
		// other_1.xml does not start with order, so its name must not appear in the output.
		Files.writeString(dir.resolve("other_1.xml"), "<Order OrderNo=\"2\"/>");
		MainRun r = MainRun.run(dir.toFile(), XMLHelper.class, dir.toString(), "order");
		assertEquals(0, r.exitCode, r.output);
		assertTrue(r.output.contains("====== order_1.xml") && !r.output.contains("other_1.xml"), r.output);
		// Everything after the input marker is checked. It must begin with the order root and keep
		// the order lines nested.
		String index = r.output.substring(r.output.indexOf("i/p to index : "));
		assertTrue(index.startsWith("i/p to index : <Order OrderNo=\"1\">"), r.output);
		assertTrue(index.contains("<OrderLines>") && index.contains("<OrderLine ItemID=\"I1\"/>"), r.output);
	}

	/** Index XML, a bool query with both values and the curl line. */
	@Test
	void esXapiQueryBuilderMain(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("order_1.xml"), ORDER_QUERY);
		MainRun r = MainRun.run(dir.toFile(), ESXAPIQueryBuilder.class, dir.toString(), "order");
		assertEquals(0, r.exitCode, r.output);
		assertTrue(r.output.contains("i/p to index : " + ORDER_QUERY), r.output);
		assertQuery(r.output);
		assertTrue(r.output.contains("curl -XGET 'http://localhost:9200/order/details/_search?pretty=true' -d '{\"query\" : {\"bool\""),
				r.output);
	}

	/** The legacy builder, ported to Elasticsearch 1.7, prints the same query. */
	@Test
	void esQueryBuilderMain(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("order_1.xml"), ORDER_QUERY);
		MainRun r = MainRun.run(dir.toFile(), ESQueryBuilder.class, dir.toString(), "order");
		assertEquals(0, r.exitCode, r.output);
		assertQuery(r.output);
	}

	/**
	 * Matches the compact JSON both builders print: a must list with one query_string per
	 * attribute, whose query is the value and whose single field is the attribute name.
	 */
	private static void assertQuery(String out) {
		assertTrue(out.contains("{\"bool\":{\"must\":["), out);
		assertTrue(out.contains("{\"query_string\":{\"query\":\"E1\",\"fields\":[\"EnterpriseCode\"]}}"), out);
		assertTrue(out.contains("{\"query_string\":{\"query\":\"O1\",\"fields\":[\"OrderNo\"]}}"), out);
	}
}
