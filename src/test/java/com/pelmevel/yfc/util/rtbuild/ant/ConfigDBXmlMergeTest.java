/*
 * Runs the configDBXmlMerge Ant target with a source directory of package folders and a
 * destination directory, then checks the resulting files. X.xml exists in both places with
 * overlapping E elements keyed by K, while New.xml exists only in the source.
 */
package com.pelmevel.yfc.util.rtbuild.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.AntRun;
import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

class ConfigDBXmlMergeTest {

	@Test
	void mergesPackagesIntoDestination(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("src/p1"));
		Files.createDirectories(dir.resolve("dest"));
		Files.writeString(dir.resolve("src/p1/X.xml"), "<R><E K=\"1\"><S A=\"1\"/></E><E K=\"3\"/></R>");
		Files.writeString(dir.resolve("src/p1/New.xml"), "<N/>");
		Files.writeString(dir.resolve("dest/X.xml"), "<R><E K=\"1\"/><E K=\"2\"/></R>");

		AntRun.run("configDBXmlMerge", Map.of("sourceDir", dir.resolve("src").toString(), "destDir", dir.resolve("dest").toString()));

		// Removes whitespace between tags so that the target's formatting does not affect the
		// comparison.
		String merged = YFCDocument.getDocumentFor(dir.resolve("dest/X.xml").toFile()).getString().replaceAll(">\\s+<", "><").trim();
		// E K=1 gains the source's child S, E K=2 is kept from the destination, and E K=3 is
		// appended from the source, giving the order 1, 2, 3.
		assertEquals("<R><E K=\"1\"><S A=\"1\"/></E><E K=\"2\"/><E K=\"3\"/></R>", merged);
		// A file missing from the destination is read back raw, so its content must match the
		// source exactly.
		assertEquals("<N/>", Files.readString(dir.resolve("dest/New.xml")));
	}
}
