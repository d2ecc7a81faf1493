/*
 * Ant task that writes an HTML table summarizing build statuses and test statistics, to the output
 * file if set or else to standard output. execute prints two sections: the first reads the status
 * and stats directories with " SP0" removed from their paths, the second reads them as given. Each
 * file read is a Java properties file; bad rows are shown in red, and after the footer a
 * BuildException is thrown if any row was bad.
 */
package com.pelmevel.tools.buildvalidations.legacy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Based on a number of property values
 * compose an HTML file that summarizes the
 * build status and test statistics.
 */
public class DropValidator extends Task {

	public DropValidator() { }

	private File outFile = null;

	public void setOutput(File f) {
		outFile = f;
	}

	private String buildstatusdir = null;

	public void setBuildStatusDir(String s) {
		buildstatusdir = s;
	}

	/**
	 * Returns the attribute value when it is nonblank, else the nonblank project property; if both
	 * are null or blank the build fails naming the property.
	 */
	private final String getProperty(String val, String propName) {
		if ( val != null && !"".equals(val.trim()) )
			return val;
		String prop = getProject().getProperty(propName);
		if ( prop != null && !"".equals(prop.trim()) )
			return prop;
		throw new BuildException("Missing property: "+propName); 
	}
	
	private final String getBuildStatusDir() {
		return getProperty(buildstatusdir, "buildstatusdir");
	}

	private String statdir = null;

	public void setStatDir(String s) {
		statdir = s;
	}
	
	private final String getStatDir() {
		return getProperty(statdir, "statdir");
	}
	
	/**
	 * Removes the first " SP0" wherever it sits: "R9 SP0" gives "R9", and "dir/R9 SP0/stat" gives
	 * "dir/R9/stat", since start+4 skips the marker. A string without the marker is returned
	 * unchanged.
	 */
	private String getBase(String path) {
		int start = path.indexOf(" SP0");
		if (start < 0) {
			return path;
		}
		if (path.endsWith(" SP0")) {
			return path.substring(0,start);
		}
		return path.substring(0,start)+path.substring(start+" SP0".length());
	}
	
	private String getStatusURL(boolean isBase) {
		String baseURL = getProject().getProperty("ymonitor.buildstatus.url");
		String releaseNo = getBase(getProject().getProperty("buildno.release"));
		// The release number was already stripped of " SP0", so the non-base URL ends in exactly
		// one " SP0"; e.g. "R9" gives the base URL plus "R9/" or "R9 SP0/".
		if (!isBase)
			releaseNo += " SP0";
		
		return baseURL+releaseNo+"/";
	}
	

	private String getTitle() {
		String version = getBase(getProject().getProperty("buildno"));		
		return "Build Summary for "+version;
	}
	
	private PrintStream out = null; 

	public void execute() throws BuildException {
		boolean isOk = true;
		try {
			if (outFile != null) {
				out = new PrintStream(outFile);
			} else {
				out = System.out;
			}
			
			try {
				printHeader();
				printDivRow("Base Tests",true);
				// The &= form runs every check even after a failure, so the whole table is written
				// before the build fails.
				isOk &= checkStatusDir(getBase(getBuildStatusDir()));
				isOk &= checkStats(getBase(getStatDir()));
				printDivRow("SSCAP Tests",false);
				isOk &= checkStatusDir(getBuildStatusDir());
				isOk &= checkStats(getStatDir());
				printFooter();
				
				if (!isOk)
					throw new BuildException("Errors found during validation");
			} catch (BuildException e) {
				// Rethrown unchanged so that the validation failure is not wrapped again by the
				// generic handler below.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new BuildException(e);
			} finally {
				// Standard output is left open; only a stream this task opened is closed.
				if (outFile != null)
					out.close();
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}
	
	private void printHeader() {
		out.println("<html>");
		out.println("<head><title>"+getTitle()+"</title></head>");
		out.println("<body>");
		out.println("<table>");
		out.println("<tr>");
		out.println("<td colspan='2'><strong>"+getTitle()+"</strong></td>"); 
		out.println("</tr>");
	}
	
	private void printDivRow(String text, boolean isBase) {
		String href = "<a href=\""+getStatusURL(isBase)+"\">"; 
		out.println("<tr>");
		out.println("<td colspan='2'><strong>"+href+text+"</a></strong></td>"); 
		out.println("</tr>");
	}

	private boolean printRow(String name, String status, boolean isOk) {
		out.println("<tr>");
		out.print("<td>"+name+"</td><td>");
		if (!isOk)
			out.print("<font color='RED'>");
		out.print(status);
		if (!isOk)
			out.print("</font>");
		out.println("</td>");
		out.println("</tr>");
		return isOk;
	}

	private void printFooter() {
		out.println("</table>");
		out.println("</body>");
		out.println("</html>");
	};
	
	private boolean checkStatusDir(String dirName) {
		boolean isOk = true;
		
		File dir = new File(dirName);
		if (!dir.exists() || !dir.isDirectory()) {
			throw new BuildException("Directory not found: "+dir);
		}
		
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Subdirectories and hidden files are skipped; each remaining file is loaded as
				// properties.
				return f.isFile() && !f.isHidden();
			}
		});
		
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			
			Properties p;
			try {
				InputStream in = new FileInputStream(f);
				p = new Properties();
				p.load(in);
				in.close();
			} catch (IOException e) {
				throw new BuildException(e);
			}
			
			String status = p.getProperty("status");
			String name   = p.getProperty("name");
			// A file with no name property is only echoed to standard error and adds no row, so it
			// cannot fail the check.
			if (name == null) {
				System.err.println("===="+f);
			} else {
				// drop validation and drop creation entries are not reported
				if (!name.contains("Drop Validat") && !name.contains("Drop Creat")) {
					// A row is good only when status is exactly "DONE"; a missing status is
					// printed as "null" in red.
					isOk &= printRow(name,status,"DONE".equals(status));
				}
			}
			
		}
		
		return isOk;
		
		
	}
	
	private boolean checkStats(String dirName) {
		boolean isOk = true;
		
		File dir = new File(dirName);
		if (!dir.exists() || !dir.isDirectory()) {
			throw new BuildException("Directory not found: "+dir);
		}
		
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && !f.isHidden();
			}
		});
		
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			
			Properties p;
			try {
				InputStream in = new FileInputStream(f);
				p = new Properties();
				p.load(in);
				in.close();
			} catch (IOException e) {
				throw new BuildException(e);
			}
			
			if ("JUnitTests".equals(f.getName())) {
				String failures = p.getProperty("Failures");
				String errors   = p.getProperty("Errors");
				String testCases = p.getProperty("TestCases");
				// A missing or non-numeric TestCases value throws NumberFormatException here,
				// which execute wraps in a BuildException.
				int numTestCases = Integer.valueOf(testCases).intValue();
				
				isOk &= printRow("JUnitTests.Failures",failures,"0".equals(failures));
				isOk &= printRow("JUnitTests.Errors",  errors,  "0".equals(errors));
				// Zero test cases counts as a failure even when Failures and Errors are "0".
				isOk &= printRow("JUnitTests.TestCases",testCases, numTestCases > 0);
			} else if (f.getName().startsWith("FunctionalTests_")) {
				// The suffix names the rows: a file "FunctionalTests_UI" gives "UITests.Failures"
				// and "UITests.TestCases". Files matching neither name add no rows.
				String type = f.getName().substring("FunctionalTests_".length());
				
				String failures = p.getProperty("Failures");
				String testCases = p.getProperty("TestCases");
				int numTestCases = Integer.valueOf(testCases).intValue();
				
				isOk &= printRow(type+"Tests.Failures",failures,"0".equals(failures));
				isOk &= printRow(type+"Tests.TestCases",testCases, numTestCases > 0);
			}
			
		}
		
		return isOk;
		
		
	}
	
}
