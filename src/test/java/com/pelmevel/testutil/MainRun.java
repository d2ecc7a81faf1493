package com.pelmevel.testutil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs a class's main() in its own JVM on the test classpath, as the command line does, and
 * returns its exit code and output.
 */
public class MainRun {

	public final int exitCode;
	public final String output;

	private MainRun(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	public static MainRun run(File workDir, Class<?> mainClass, String... args) throws Exception {
		return run(workDir, Collections.<String, String>emptyMap(), mainClass, args);
	}

	/**
	 * As run(workDir, mainClass, args), with extra system properties (-Dkey=value) for the new JVM.
	 */
	public static MainRun run(File workDir, Map<String, String> sysProps, Class<?> mainClass, String... args)
			throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The child uses the same JDK and classpath as the tests.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// The test's database URL is passed first. A yfs.db.url in sysProps comes later on the
		// command line, and the later -D of the same key takes effect.
		cmd.add("-Dyfs.db.url=" + System.getProperty("yfs.db.url"));
		for (Map.Entry<String, String> p : sysProps.entrySet()) {
			// ProcessBuilder passes each element as one argument with no shell, so values with
			// spaces need no quoting.
			cmd.add("-D" + p.getKey() + "=" + p.getValue());
		}
		cmd.add(mainClass.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		System.out.print(out);
		return new MainRun(p.waitFor(), out);
	}
}
