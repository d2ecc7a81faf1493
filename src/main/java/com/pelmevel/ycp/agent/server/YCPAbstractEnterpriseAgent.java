package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_EnterpriseDBHome;
import com.pelmevel.shared.dbi.YFS_Enterprise;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyEnterpriseFilterContext;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent that runs once for each enterprise: the criteria's EnterpriseCode, else every
 * YFS_ENTERPRISE row that the extension point EP_COLONY_ENTERPRISE_FILTER keeps for the
 * criteria's ColonyId. getJobs asks getJobsForEnterprise for the jobs of the current enterprise
 * and moves to the next one when it has none left.
 */
public abstract class YCPAbstractEnterpriseAgent extends YCPAbstractAgent {

	private List<String> enterprises;
	private int current;

	/**
	 * The enterprise the jobs are being found and run for.
	 */
	public String getEnterpriseCode() {
		return enterprises == null || current >= enterprises.size() ? null : enterprises.get(current);
	}

	/**
	 * The next jobs of the current enterprise; lastMessageCreated is the last job of the previous
	 * call for it, or null.
	 */
	public abstract List<Document> getJobsForEnterprise(YFSEnvironment env, Document criteria, Document lastMessageCreated)
			throws Exception;

	/**
	 * Each call returns the jobs of one enterprise only; the caller passes back its last job,
	 * which belongs to the current enterprise.
	 */
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		// A null lastMessageCreated marks a fresh run, so the enterprise list is read again and
		// the walk restarts at the first enterprise.
		if (enterprises == null || lastMessageCreated == null) {
			enterprises = getEnterprises((YFSContext) env, YFCDocument.getDocumentFor(criteria).getDocumentElement());
			current = 0;
		}
		Document last = lastMessageCreated;
		while (current < enterprises.size()) {
			List<Document> jobs = getJobsForEnterprise(env, criteria, last);
			if (jobs != null && !jobs.isEmpty()) {
				return jobs;
			}
			current++;
			// The last job belonged to the enterprise just finished, so the next enterprise starts
			// with null.
			last = null;
		}
		// Null only once every enterprise has run out of jobs.
		return null;
	}

	private List<String> getEnterprises(YFSContext ctx, YFCElement criteria) {
		List<String> codes = new ArrayList<String>();
		// An EnterpriseCode in the criteria limits the run to that one enterprise, without reading
		// YFS_ENTERPRISE or the colony filter.
		if (!YFCObject.isVoid(criteria.getAttribute("EnterpriseCode"))) {
			codes.add(criteria.getAttribute("EnterpriseCode"));
			return codes;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendOrderBy("ENTERPRISECODE");
		ColonyEnterpriseFilterContext filter = new ColonyEnterpriseFilterContext(
				YFS_EnterpriseDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE), criteria.getAttribute("ColonyId"));
		// The extension point may trim filter.enterpriseList, so the codes are read only after it
		// ran.
		YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, ColonyEnterpriseFilterContext.EP_COLONY_ENTERPRISE_FILTER, filter);
		for (Object e : filter.enterpriseList) {
			codes.add(((YFS_Enterprise) e).getEnterprisecode());
		}
		return codes;
	}
}
