package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.ycp.util.YCPStageRolloutUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

import java.util.List;

/**
 * An agent: getJobs finds the jobs its criteria select, executeJob does one of them. The
 * runner (YCPRunAgent) commits after each job; when a job fails it rolls back and calls
 * handlePostRollback with that job.
 */
public abstract class YCPAbstractAgent {

	/**
	 * The jobs to do, read with the criteria.
	 */
	public List getJobs(YFSEnvironment env, Document criteria) throws Exception {
		// The first call, with no previous job.
		return getJobs(env, criteria, null);
	}

	/**
	 * The next jobs to do; lastMessageCreated is the last job of the previous call, or null.
	 * An empty list or null ends the run.
	 */
	public abstract List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception;

	/**
	 * Does one job.
	 */
	public abstract void executeJob(YFSEnvironment env, Document executionMessage) throws Exception;

	/**
	 * Called in a new transaction after a job failed and was rolled back.
	 */
	public void handlePostRollback(YFSEnvironment env, Document executionMessage) {
	}

	/**
	 * The parameters that tell jobs which must not run at the same time apart; none by default.
	 */
	protected String getLockParameters(Document inMessage) {
		return "";
	}

	/**
	 * The lock parameters with the process's rollout version added, so agents of different
	 * rollout versions lock apart; unchanged when no rollout version is set.
	 */
	protected String appendRolloutVersion(String lockParameters) {
		String version = YCPStageRolloutUtils.getRolloutVersion();
		if (YFCObject.isVoid(version)) {
			return lockParameters;
		}
		// "OrgCode=X" and version 5 give "OrgCode=X|RolloutVersion=5"; empty parameters give
		// "RolloutVersion=5".
		return (YFCObject.isVoid(lockParameters) ? "" : lockParameters + "|") + "RolloutVersion=" + version;
	}

	/**
	 * Limits a condition to rows of one rollout version (column ROLLOUT_VERSION): the criteria's
	 * RolloutVersion, else the process's; nothing is added when neither is set. appendAnd puts AND
	 * before the condition.
	 */
	protected void appendRolloutVersionToQueryBuilder(YFCElement criteria, PLTQueryBuilder qb, boolean appendAnd) {
		// The criteria's value wins over the process's.
		String version = criteria == null ? null : criteria.getAttribute("RolloutVersion");
		if (YFCObject.isVoid(version)) {
			version = YCPStageRolloutUtils.getRolloutVersion();
		}
		if (YFCObject.isVoid(version)) {
			return;
		}
		// Pass false when the condition comes first in the query.
		if (appendAnd) {
			qb.appendAND();
		}
		// The version must be a whole number after trimming, or parseLong throws
		// NumberFormatException.
		qb.appendLong("ROLLOUT_VERSION", "=", Long.parseLong(version.trim()));
	}
}
