package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.japi.ue.YCPBeforePurgeUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

import java.util.Iterator;
import java.util.List;

/**
 * A purge agent: getPurgeJobs finds the records its criteria select that are older than the
 * retention period, purge deletes the record of one message. The criteria give RetentionDays
 * (records last modified more than that many days before the database date are purged; 0 when
 * not given), Live (N runs a test purge that deletes nothing) and PurgeCode (the root name of the
 * messages; the agent's class name when not given). A message that is itself criteria (it has
 * the criteria's root element, as an agent's per-organization messages have) is run as a purge
 * of its own with those criteria.
 */
public abstract class YCPAbstractPurgeAgent extends YCPAbstractAgent implements YCPPurgeConstants {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPAbstractPurgeAgent.class);

	/** The user exit called before each record is purged. */
	public static final String BEFORE_PURGE_UE = "ycp.ue.beforePurge.class";

	private int retentionDays;
	private boolean liveMode = true;
	private String apiName;
	private String criteriaRootName;

	/**
	 * The next purge messages for the criteria; lastMessageCreated is the last message of the
	 * previous call, or null. Null or an empty list when nothing is left.
	 */
	public abstract List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated);

	/**
	 * Purges the records of one message.
	 */
	public abstract void purge(YFSEnvironment env, Document executionMessage);

	/**
	 * Reads the retention period and mode from the criteria, then asks getPurgeJobs.
	 */
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) {
		// The criteria are read again on every call, since a nested purge in executeJob may have
		// replaced the retention, mode and PurgeCode.
		readCriteria(criteria);
		return getPurgeJobs(env, criteria, lastMessageCreated);
	}

	private void readCriteria(Document criteria) {
		YFCElement elem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
		criteriaRootName = elem.getNodeName();
		// With 0 the purge-until date is the database date itself.
		retentionDays = elem.getIntAttribute(RETENTION_DAYS, 0);
		// Only exactly N makes a test purge; any other value, or none, runs live.
		liveMode = !"N".equals(elem.getAttribute(LIVE, "Y"));
		apiName = elem.getAttribute("PurgeCode");
		if (YFCObject.isVoid(apiName)) {
			apiName = getClass().getSimpleName();
		}
	}

	/**
	 * Purges the records of the message; a message holding criteria is run as a purge of its
	 * own: its messages are found and purged until none is left.
	 */
	public void executeJob(YFSEnvironment env, Document executionMessage) {
		YFCElement elem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
		// Before getJobs has run, criteriaRootName is null and every message is purged as a
		// record.
		if (criteriaRootName == null || !criteriaRootName.equals(elem.getNodeName())) {
			purge(env, executionMessage);
			return;
		}
		// The nested criteria replace this agent's retention, mode, PurgeCode and root name, and
		// they stay in effect after it returns until getJobs reads the outer criteria again.
		readCriteria(executionMessage);
		Document last = null;
		while (true) {
			List jobs = getPurgeJobs(env, executionMessage, last);
			if (jobs == null || jobs.isEmpty()) {
				return;
			}
			for (Iterator i = jobs.iterator(); i.hasNext();) {
				last = (Document) i.next();
				// Recursive: a message that again has the criteria's root opens a further nested
				// purge.
				executeJob(env, last);
			}
		}
	}

	/**
	 * The date before which records were last modified to be purged: the database date less the
	 * retention days of the criteria.
	 */
	public YFCDate getPurgeUntilDate(YFSContext ctx) {
		YFCDate date = new YFCDate(ctx.getDBDate());
		// The database date is used rather than the local clock; with RetentionDays 30 the date is
		// 30 days before it.
		date.changeDate(-retentionDays);
		return date;
	}

	/**
	 * The root name of the purge messages: the criteria's PurgeCode, else the agent's class name.
	 */
	public String getApiName() {
		// apiName is null until criteria have been read.
		return apiName == null ? getClass().getSimpleName() : apiName;
	}

	/**
	 * Tells whether the purge runs live (deleting) rather than as a test.
	 */
	public boolean isLiveMode() {
		return liveMode;
	}

	/**
	 * Tells whether the purge runs for the whole installation rather than one enterprise.
	 */
	public boolean isPurgeForNetMarket() {
		return false;
	}

	/**
	 * Calls the user exit ycp.ue.beforePurge.class, when one is set, for the record about to be
	 * purged.
	 */
	public void PrgCallUE(YFSContext ctx, String tableCode, String key) {
		YCPBeforePurgeUE ue = (YCPBeforePurgeUE) YFSUserExitHelper.getUserExit(ctx, null, BEFORE_PURGE_UE);
		if (ue == null) {
			return;
		}
		try {
			ue.beforePurge(ctx, tableCode, key);
		} catch (YFSUserExitException e) {
			// The checked user exit exception is wrapped, so it fails the job and the runner rolls
			// that job back.
			throw new YFCException(e);
		}
	}

	/**
	 * Purges each entity of the list.
	 */
	public void purge(YFSEnvironment env, List records) {
		if (records == null) {
			return;
		}
		for (Iterator i = records.iterator(); i.hasNext();) {
			purge(env, (YFCEntity) i.next());
		}
	}

	/**
	 * Deletes the entity's row; a test purge only logs it.
	 */
	public void purge(YFSEnvironment env, YFCEntity record) {
		if (record == null) {
			return;
		}
		// A test purge returns before the entity's context is touched, so nothing is deleted.
		if (!liveMode) {
			cat.debug("Test purge, not deleted: " + record.getTableName() + " " + record.getPrimaryKey());
			return;
		}
		// An entity without a context gets the environment's, which this cast requires to be a
		// YFSContext.
		if (record.getDBContext() == null) {
			record.setDBContext((YFSContext) env);
		}
		record.delete();
	}

	/**
	 * How many records are waiting to be purged for the criteria; none by default.
	 */
	public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria) {
		return 0;
	}
}
