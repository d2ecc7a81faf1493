/*
 * Exercises the Lucene-backed search helpers on small indexes written under a per-test temporary
 * directory. build writes two documents through YCPIndexSetBuilder. The tests then check the
 * document count after a merge and a term search through YCPSearchIndexManager's collector. They
 * also check the text of merged queries, the error codes of the query manager and builder, and the
 * bit sets the filter manager gives for AND and NOT filters. Each test builds its own index under
 * its own subfolder name.
 */
package com.pelmevel.ycp.business.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.OpenBitSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YCPSearchIndexTest {

	/**
	 * Passed as a class name; the builder and the query manager create the analyzer from it.
	 */
	static final String ANALYZER = "org.apache.lucene.analysis.standard.StandardAnalyzer";

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/** Builds an index of two documents: Name=first, Price=3 and Name=second, Price=7. */
	String build(String name, String first, String second) {
		String path = dir.resolve(name).toString();
		YCPIndexSetBuilder builder = new YCPIndexSetBuilder(path, ANALYZER, 1000, 10);
		String[][] docs = {{first, "3"}, {second, "7"}};
		for (String[] d : docs) {
			Document doc = new Document();
			// The tests match on Name by term and read Price through range queries and filters.
			doc.add(builder.createIndexField("Name", d[0], true, "ANALYZED"));
			doc.add(builder.createIndexField("Price", d[1], false, null));
			builder.addDocumentToIndex(doc);
		}
		// Readers open the path only after this call.
		builder.finalizeIndexSet();
		return path;
	}

	/**
	 * Opens the index at path and returns its live document count, closing the reader again.
	 */
	static int numDocs(String path) throws Exception {
		try (IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(path)))) {
			return reader.numDocs();
		}
	}

	@Test
	void buildAndMerge() throws Exception {
		String a = build("a", "abc", "xyz");
		assertEquals(2, numDocs(a));
		String b = build("b", "def", "ghi");
		String dest = dir.resolve("merged").toString();
		// Two indexes of 2 documents each merge into one of 2 + 2 = 4.
		YCPIndexBuildUtility.mergeIndexSets(dest, List.of(a, b));
		assertEquals(4, numDocs(dest));
	}

	@Test
	void searchWithCollector() {
		String path = build("s", "abc", "xyz");
		YSCCollector collector = YCPSearchIndexManager.executeSearch(YCPSearchIndexManager.getSearcher(path),
				new TermQuery(new Term("Name", "abc")), null, 10, null, null);
		assertEquals(1, collector.topDocs().totalHits);
		assertEquals(1, collector.getOpenBitSet().cardinality());
		assertEquals(true, collector.getOpenBitSet().get(0));
	}

	@Test
	void queryStrings() {
		// The query parser, like the analyzer, is named by class.
		YCPSearchIndexQueryManager qm = new YCPSearchIndexQueryManager(ANALYZER, "org.apache.lucene.queryparser.classic.QueryParser");
		// createQuery wraps the parsed query in a one-clause BooleanQuery, hence the parentheses.
		assertEquals("+(Name:abc) +Price:[1 TO 5]", qm.mergeQueryListAND(List.of(qm.createQuery("Name", "abc"), qm.getRangeQuery("Price", "1", "5", true))).toString());
		// A third argument of OFTEN is rejected with YCP85_0004.
		assertEquals("YCP85_0004", assertThrows(YFCException.class, () -> qm.createQuery("Name", "abc", "OFTEN")).getErrorCode());
		// A class that is not an analyzer is refused with YCP85_0010.
		assertEquals("YCP85_0010", assertThrows(YFCException.class, () -> YCPIndexSetBuilder.newAnalyzerInstance("java.lang.Object")).getErrorCode());
	}

	@Test
	void filterBitSet() throws Exception {
		// Both documents are named abc; their prices are 3 and 7.
		String path = build("f", "abc", "abc");
		YCPSearchIndexFilterManager fm = new YCPSearchIndexFilterManager();
		// The term filter keeps documents 0 and 1, and the inclusive range 1 to 5 keeps only price
		// 3, so the AND leaves document 0.
		Filter and = fm.andFilters(List.of(fm.getTermFilter("Name", "abc"), fm.getRangeFilter("Price", "1", "5", true)));
		try (IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(path)))) {
			OpenBitSet bits = fm.getOpenBitSet(and, reader);
			assertEquals(1, bits.cardinality());
			assertEquals(true, bits.get(0));
		}
	}

	@Test
	void notFilterOfOne() throws Exception {
		String path = build("n", "abc", "xyz");
		YCPSearchIndexFilterManager fm = new YCPSearchIndexFilterManager();
		try (IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(path)))) {
			// The xyz term matches document 1; negating it over the two documents leaves only
			// document 0.
			OpenBitSet bits = fm.getOpenBitSet(fm.notFilters(List.of(fm.getTermFilter("Name", "xyz"))), reader);
			assertEquals(1, bits.cardinality());
			assertEquals(true, bits.get(0));
		}
	}
}
