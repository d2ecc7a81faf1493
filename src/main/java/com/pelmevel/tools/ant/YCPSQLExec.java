package com.pelmevel.tools.ant;

import com.pelmevel.yfc.core.YFCObject;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;

/**
 * The yantrasql task: Ant's SQL task with a trace level. With a trace level set, the
 * statements and results that SQLExec reports at verbose level are written at info level.
 */
public class YCPSQLExec extends SQLExec {

	/**
	 * Null or void leaves every message at its own level.
	 */
	private String traceLevel;

	/**
	 * Sets the trace level; void turns tracing off.
	 */
	public void setTraceLevel(String traceLevel) {
		this.traceLevel = traceLevel;
	}

	public void log(String msg, int msgLevel) {
		// Covers both verbose and debug messages; errors, warnings and info pass through
		// unchanged.
		if (!YFCObject.isVoid(traceLevel) && msgLevel >= Project.MSG_VERBOSE) {
			msgLevel = Project.MSG_INFO;
		}
		super.log(msg, msgLevel);
	}
}
