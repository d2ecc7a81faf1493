/*
 * Checks that the viewsComparator target compares the view scripts of an old and a new runtime and
 * writes out only the statements that are new. Both runtimes hold v.sql under
 * database/<dbType>/scripts/CustomDBViews/TRANSACTION. The new copy adds V2 after the V1 statement
 * that both copies share.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.AntRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

class ViewsComparatorTest {

	@Test
	void writesOnlyNewViews(@TempDir Path dir) throws Exception {
		Path oldViews = dir.resolve("old/database/db2/scripts/CustomDBViews/TRANSACTION");
		Path newViews = dir.resolve("new/database/db2/scripts/CustomDBViews/TRANSACTION");
		Files.createDirectories(oldViews);
		Files.createDirectories(newViews);
		// The test creates Migration/scratch in the new runtime beforehand. The target writes into
		// a subfolder named after the table type.
		Files.createDirectories(dir.resolve("new/Migration/scratch"));
		Files.writeString(oldViews.resolve("v.sql"), "CREATE VIEW V1 AS SELECT 1 FROM T;\n");
		Files.writeString(newViews.resolve("v.sql"), "CREATE VIEW V1 AS SELECT 1 FROM T;\nCREATE VIEW V2 AS SELECT 2 FROM T;\n");

		AntRun.run("viewsComparator", Map.of("dbType", "db2", "oldRuntime", dir.resolve("old").toString(),
				"runtime", dir.resolve("new").toString()));

		// trim ignores surrounding whitespace. V1 appears in both runtimes, so only V2's statement
		// is expected.
		assertEquals("CREATE VIEW V2 AS SELECT 2 FROM T;",
				Files.readString(dir.resolve("new/Migration/scratch/TRANSACTION/Queries_To_Run.sql")).trim());
	}
}
