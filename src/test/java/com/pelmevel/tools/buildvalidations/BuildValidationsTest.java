/*
 * Exercises the build validation tools on files written into a per-test temporary directory. Some
 * run as Ant targets through AntRun, others as main programs through MainRun. Most checks are fed
 * one input they accept and one they reject. A rejection shows as a BuildException from a target,
 * or as exit code 1 from a program, with a message the test looks for.
 */
package com.pelmevel.tools.buildvalidations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.AntRun;
import com.pelmevel.testutil.MainRun;
import com.pelmevel.tools.buildvalidations.factorysetup.ValidateDuplicateFactorySetupPKeys;
import com.pelmevel.tools.buildvalidations.legacy.JavaCodeSummary;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

class BuildValidationsTest {

	@TempDir
	Path dir;

	/**
	 * Creates parent directories first, so names may contain subfolders. Returns the written
	 * file's path.
	 */
	Path write(String name, String text) throws Exception {
		Path f = dir.resolve(name);
		Files.createDirectories(f.getParent());
		Files.writeString(f, text);
		return f;
	}

	@Test
	void copyrightChecker() throws Exception {
		write("src/A.java", "// Copyright 2024 Example Corp.\nclass A {}\n");
		AntRun.run("copyrightCheck", Map.of("year", "2024", "dir", dir.resolve("src").toString()));

		write("src/B.java", "class B {}\n");
		BuildException e = assertThrows(BuildException.class,
				() -> AntRun.run("copyrightCheck", Map.of("year", "2024", "dir", dir.resolve("src").toString())));
		assertTrue(e.getMessage().contains("Copyright Missing"));
	}

	@Test
	void devXMLChecker() throws Exception {
		// An attribute with DTDOccurrence "Required", a DTDType and OrderKey "required" is
		// rejected. The accepted file uses "REQUIRED" and OrderKey "K" with no DTDType.
		write("dev/E.xml", "<E><A DTDOccurrence=\"Required\" DTDType=\"x\" OrderKey=\"required\"/></E>");
		BuildException e = assertThrows(BuildException.class,
				() -> AntRun.run("devXMLCheck", Map.of("dir", dir.resolve("dev").toString())));
		assertTrue(e.getMessage().contains("DevXML Problems"));

		write("ok/E.xml", "<E><A DTDOccurrence=\"REQUIRED\" OrderKey=\"K\"/></E>");
		AntRun.run("devXMLCheck", Map.of("dir", dir.resolve("ok").toString()));
	}

	@Test
	void xmlValidator() throws Exception {
		// A DOCTYPE naming a DTD file that does not exist still passes.
		write("good/a.xml", "<!DOCTYPE html SYSTEM \"missing.dtd\"><html/>");
		AntRun.run("xmlValidate", Map.of("dir", dir.resolve("good").toString()));

		// Mismatched tags make the document not well-formed, so parsing fails.
		write("bad/a.xml", "<a><b></a>");
		BuildException e = assertThrows(BuildException.class,
				() -> AntRun.run("xmlValidate", Map.of("dir", dir.resolve("bad").toString())));
		assertTrue(e.getMessage().contains("XML Parsing failed"));
	}

	@Test
	void dropValidator() throws Exception {
		// Both release folders get a DONE compile status and JUnit stats with zero failures and
		// errors. The run points at the "10.0 SP0" folders.
		for (String release : new String[] { "10.0", "10.0 SP0" }) {
			write("b/" + release + "/st/compile", "name=Compile\nstatus=DONE\n");
			write("b/" + release + "/stats/JUnitTests", "Failures=0\nErrors=0\nTestCases=5\n");
		}
		Path html = dir.resolve("summary.html");
		Map<String, String> props = new HashMap<String, String>();
		props.put("output", html.toString());
		props.put("buildStatusDir", dir.resolve("b/10.0 SP0/st").toString());
		props.put("statDir", dir.resolve("b/10.0 SP0/stats").toString());
		props.put("buildno", "10.0 SP0");
		props.put("buildno.release", "10.0 SP0");
		props.put("ymonitor.buildstatus.url", "http://localhost/status/");
		AntRun.run("dropValidate", props);
		String text = Files.readString(html);
		// The page title shows 10.0 although buildno is "10.0 SP0", and no status is marked in
		// red.
		assertTrue(text.contains("<title>Build Summary for 10.0</title></head>"), text);
		assertFalse(text.contains("RED"), text);

		// A FAILED compile status makes the target throw, but the summary page is still written,
		// with the status in red.
		write("b/10.0 SP0/st/compile", "name=Compile\nstatus=FAILED\n");
		assertThrows(BuildException.class, () -> AntRun.run("dropValidate", props));
		assertTrue(Files.readString(html).contains("<font color='RED'>FAILED</font>"));
	}

	@Test
	void javaCodeSummaryTaskAndMain() throws Exception {
		// Two lines where only the first counts as code: a line holding just a closing brace
		// counts toward Lines but not CodeLines.
		write("src/A.java", "class A {\n}\n");
		Path out = dir.resolve("stats.xml");
		AntRun.run("javaCodeSummary", Map.of("dir", dir.resolve("src").toString(), "output", out.toString()));
		String xml = Files.readString(out);
		assertTrue(xml.contains("CodeLines=\"1\"") && xml.contains("Lines=\"2\"") && xml.contains("A.java"), xml);

		// The main program runs with dir as MainRun's first argument and writes outputtest.xml
		// there. The source file sits under a C:/Columbia path below dir. Its three lines include
		// two that count as code.
		write("C:/Columbia/x/com/B.java", "class B {\n  int i;\n}\n");
		MainRun.run(dir.toFile(), JavaCodeSummary.class);
		xml = Files.readString(dir.resolve("outputtest.xml"));
		assertTrue(xml.contains("B.java") && xml.contains("CodeLines=\"2\"") && xml.contains("Lines=\"3\""), xml);
	}

	@Test
	void validateDuplicateFactorySetupPKeys() throws Exception {
		// Two Item rows share ItemKey K1, giving one duplicate pair and exit code 1. Distinct keys
		// give exit code 0.
		write("fs/comp/XMLS/YFS_ITEM.xml", "<Items><Item ItemKey=\"K1\" ItemID=\"A\"/><Item ItemKey=\"K1\" ItemID=\"B\"/></Items>");
		MainRun run = MainRun.run(dir.toFile(), ValidateDuplicateFactorySetupPKeys.class, "-FSRootDir", dir.resolve("fs").toString());
		assertEquals(1, run.exitCode);
		assertTrue(run.output.contains("Validation Failed!") && run.output.contains("[ 1 ] record pairs"), run.output);

		write("fs/comp/XMLS/YFS_ITEM.xml", "<Items><Item ItemKey=\"K1\" ItemID=\"A\"/><Item ItemKey=\"K2\" ItemID=\"B\"/></Items>");
		run = MainRun.run(dir.toFile(), ValidateDuplicateFactorySetupPKeys.class, "-FSRootDir", dir.resolve("fs").toString());
		assertEquals(0, run.exitCode);
		assertTrue(run.output.contains("Validation Passed!"), run.output);

		// Without -FSRootDir the program also exits with 1.
		assertEquals(1, MainRun.run(dir.toFile(), ValidateDuplicateFactorySetupPKeys.class).exitCode, "FSRootDir is required");
	}
}
