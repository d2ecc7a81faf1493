package com.pelmevel.testutil;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;

/**
 * Runs a target of the project's build.xml in Ant, as the command line does, and returns what
 * Ant logged at info level.
 */
public class AntRun {

	public static String run(String target, Map<String, String> props) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Project p = new Project();
		DefaultLogger logger = new DefaultLogger();
		// Output and error go to the same buffer, so the returned text keeps their order.
		logger.setOutputPrintStream(new PrintStream(out, true));
		logger.setErrorPrintStream(new PrintStream(out, true));
		logger.setMessageOutputLevel(Project.MSG_INFO);
		p.addBuildListener(logger);
		p.init();
		// User properties are set before the build file is read, so the file's own property
		// definitions cannot override them.
		props.forEach(p::setUserProperty);
		// Without basedir, build.xml is taken from the parent of the working folder.
		File buildFile = new File(System.getProperty("basedir", ".."), "build.xml");
		ProjectHelper.configureProject(p, buildFile);
		try {
			p.executeTarget(target);
		} finally {
			// The log is printed even when the target fails.
			System.out.print(out);
		}
		return out.toString();
	}
}
