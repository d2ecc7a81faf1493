package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_Agent_CriteriaDBHome;
import com.pelmevel.shared.dbi.YFS_Agent_Criteria;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an agent: YCPRunAgent -criteriaId ID -className CLASS. The criteria are the
 * YFS_AGENT_CRITERIA row with that CRITERIA_ID, given to the agent as an AgentCriteria element
 * with CriteriaId, OrganizationCode, AgentCriteriaGroup and the attributes of its
 * CRITERIA_PARAMETERS. The agent's getJobs is called until it returns no job; each job is
 * executed and committed, a failed one rolled back and handed to handlePostRollback.
 */
public class YCPRunAgent {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPRunAgent.class);

	/**
	 * Runs the agent of the arguments until it has no job left, then ends the process (the
	 * runtime shutdown closes what the modules keep open, such as search clients): with 0, or
	 * with 1 when the agent failed.
	 */
	public static void main(String[] args) throws Exception {
		try {
			run(args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// Reached only when run returned normally; a failure has already exited with 1.
		System.exit(0);
	}

	/**
	 * Runs the agent of the arguments (-criteriaId, -className) until it has no job left.
	 */
	public static void run(String[] args) throws Exception {
		String criteriaId = new ArgumentParser(args).getOptions().get("criteriaId");
		String className = new ArgumentParser(args).getOptions().get("className");
		// Both options are required and checked before the platform is initialized, so a usage
		// error fails without starting anything.
		if (YFCObject.isVoid(criteriaId) || YFCObject.isVoid(className)) {
			throw new YFCException("YCP0353", "Usage: YCPRunAgent -criteriaId <id> -className <class>");
		}
		YFSInitializer.initialize();
		YCPAbstractAgent agent = (YCPAbstractAgent) Class.forName(className).getDeclaredConstructor().newInstance();
		YCPContext ctx = new YCPContext(criteriaId, agent.getClass().getSimpleName());
		try {
			runJobs(ctx, agent, getCriteria(ctx, criteriaId));
		} finally {
			// The context is closed whether the jobs ran through or failed.
			ctx.close();
		}
	}

	/**
	 * The criteria document of a criteria ID.
	 */
	static Document getCriteria(YCPContext ctx, String criteriaId) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("CRITERIA_ID", "=", criteriaId);
		YFS_Agent_Criteria row = YFS_Agent_CriteriaDBHome.getInstance().selectWithWhere(ctx, qb);
		if (row == null) {
			YFCException ex = new YFCException("YCP0045", "Agent criteria not found");
			ex.setAttribute("CriteriaId", criteriaId);
			throw ex;
		}
		YFCDocument doc = YFCDocument.createDocument("AgentCriteria");
		YFCElement root = doc.getDocumentElement();
		if (!YFCObject.isVoid(row.getCriteria_Parameters())) {
			// The parameters are set first, so the CriteriaId, OrganizationCode and
			// AgentCriteriaGroup below replace any parameter of the same name.
			root.setAttributes(YFCDocument.getDocumentFor(row.getCriteria_Parameters()).getDocumentElement());
		}
		root.setAttribute("CriteriaId", criteriaId);
		root.setAttribute("OrganizationCode", row.getOrganization_Code());
		root.setAttribute("AgentCriteriaGroup", row.getAgent_Criteria_Group());
		return doc.getDocument();
	}

	/**
	 * Asks for jobs and executes them until none is left, or until a call hands back the same
	 * jobs as the one before without having done any of them.
	 */
	static void runJobs(YCPContext ctx, YCPAbstractAgent agent, Document criteria) throws Exception {
		Document last = null;
		List<String> previous = null;
		while (true) {
			List<?> jobs = agent.getJobs(ctx, criteria, last);
			// What getJobs did while finding the jobs is committed before any job can roll back.
			ctx.commit();
			if (jobs == null || jobs.isEmpty()) {
				return;
			}
			List<String> texts = new ArrayList<String>();
			for (Object job : jobs) {
				texts.add(YFCDocument.getDocumentFor((Document) job).getString());
			}
			// Jobs are compared by their XML text. Three jobs that all failed and come back
			// unchanged on the next call would otherwise repeat forever.
			if (texts.equals(previous)) {
				cat.warn("The agent handed back the same jobs again; stopping.");
				return;
			}
			int done = 0;
			for (Object job : jobs) {
				Document message = (Document) job;
				try {
					agent.executeJob(ctx, message);
					ctx.commit();
					done++;
				} catch (Exception e) {
					cat.error("Job failed: " + YFCDocument.getDocumentFor(message).getString(), e);
					// The rollback undoes only the failed job's work; handlePostRollback's own
					// work is then committed separately.
					ctx.rollback();
					agent.handlePostRollback(ctx, message);
					ctx.commit();
				}
				// The last job tried, failed or not, is what the next getJobs call continues from.
				last = message;
			}
			// Only a round in which no job succeeded is remembered; after any success the same
			// jobs may come back without stopping the run.
			previous = done == 0 ? texts : null;
		}
	}
}
