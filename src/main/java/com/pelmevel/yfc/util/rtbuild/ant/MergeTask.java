package com.pelmevel.yfc.util.rtbuild.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Base of the runtime-build merge tasks: execute runs executeTask and fails the build with
 * whatever it throws.
 */
public abstract class MergeTask extends Task {

	/**
	 * The work of the task.
	 */
	protected abstract void executeTask() throws Exception;

	public void execute() throws BuildException {
		try {
			executeTask();
		} catch (BuildException e) {
			throw e;
		} catch (Exception e) {
			throw new BuildException(e.getMessage(), e, getLocation());
		}
	}
}
