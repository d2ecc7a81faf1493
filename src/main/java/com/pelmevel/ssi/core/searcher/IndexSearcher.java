/*
 * Decides which colonies a search should run against by consulting the search index before the
 * database. getColoniesForExecution checks that the input is present and indexing is enabled. It
 * then either asks IndexManager for the distinct ColonyId values of matching index entries, or,
 * when the input is not suited to an index search, derives colonies from the enterprise code in
 * the input. Both paths fall back to the enterprise's colonies and then to an empty list, and an
 * error during the index search falls back to the enterprise path.
 */
package com.pelmevel.ssi.core.searcher;

import com.ibm.sterling.afc.colony.indexer.PLTIndexingService;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.QuerierException;
import com.pelmevel.ssi.provider.SearchResultDoc;
import com.pelmevel.ssi.utils.SCUtils;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Search on Index to search colony wise.
 */
public class IndexSearcher implements PLTIndexingService {
	private final static YFCLogCategory logger = YFCLogCategory.instance(IndexSearcher.class);

	/**
	 * returns List of colonies where the search has to be executed.
	 */
	@SuppressWarnings("unchecked")
	public Collection<String> getColoniesForExecution(YFSEnvironment env, String indexName, YFCDocument indexDoc) {
		if (YFCCommon.isVoid(indexDoc)) {
			return null;
		}

		// Index-based colony routing is switched off entirely unless the search index is enabled.
		if (!Utils.IsSSIEnabled()) {
			return null;
		}

		if (!SCUtils.canApiSearchOnIndex(indexName, indexDoc)) {
			logger.debug("For this i/p, search on index is not correct. Proceeding without index.");
			// The raw input is not suited to the index, so colonies come from its enterprise code
			// alone.
			return getColoniesWithOutIndex(getContext(env), indexName, indexDoc);
		} else {
			List<String> indices = Utils.getAvailableIndexes(getContext(env));
			// Only index names listed by Utils.getAvailableIndexes are searched; an unknown or
			// null name falls through to the null returned at the end.
			if (indexName != null && indices.contains(indexName)) {

				YFCDocument indexInp = XMLHelper.getIndexXML(indexName, indexDoc);

				if (indexInp == null || XMLHelper.isXMLEmpty(indexInp.getDocumentElement())) {
					logger.debug("No indexable attributes are present in the i/p. Proceeding without index.");
					// An empty list, not null, is returned when the reduced index XML has nothing
					// to search on.
					return (List<String>) Collections.EMPTY_LIST;
				} else {
					// The reduced index XML is passed on, so the enterprise code is read from it
					// rather than from the raw input.
					return getColoniesFromIndex(getContext(env), indexName, indexInp.getOwnerDocument());
				}
			}
		}
		return null;
	}

	private Collection<String> getColoniesFromIndex(YFSContext ctx, String indexName, YFCDocument indexDoc) {
		IndexManager indexMgr = IndexManager.getInstance();
		Doc doc = null;

		try {
			doc = indexMgr.parseApi(indexName, indexDoc);
			logger.verbose("Searching on index : " + doc);
			String enterpriseCode = getEnterpriseCode(ctx, indexName, indexDoc);
			List<SearchResultDoc> results = indexMgr.search(ctx, indexName, enterpriseCode, doc).getSearchResults();
			if (results == null) {
				return null;
			} else {
				// Collects distinct ColonyId values in first-seen order, e.g. hits with A, B, A
				// give [A, B].
				List<String> colonies = new ArrayList<String>();
				for (SearchResultDoc res : results) {
					if (!colonies.contains((String) res.getFields().get("ColonyId"))) {
						colonies.add((String) res.getFields().get("ColonyId"));
					}
				}

				// When nothing was hit, falls back to the enterprise's colonies if the input
				// carries an enterprise code.
				if (colonies.isEmpty()) {
					if (!YFCCommon.isStringVoid(enterpriseCode)) {
						colonies.addAll(getColoniesForEnterprise(ctx, enterpriseCode));
					}
				}
				logger.debug("Returning colonies : " + colonies);
				return colonies;
			}
		} catch (QuerierException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the search threw; the input is then routed as if it were not suited to
		// the index.
		return getColoniesWithOutIndex(ctx, indexName, indexDoc);
	}

	private Collection<String> getColoniesWithOutIndex(YFSContext ctx, String indexName, YFCDocument indexDoc) {
		String enterpriseCode = getEnterpriseCode(ctx, indexName, indexDoc);
		if (!YFCCommon.isStringVoid(enterpriseCode)) {
			return getColoniesForEnterprise(ctx, enterpriseCode);
		}
		// Without an enterprise code the result is the empty list from allColonies.
		return allColonies();
	}

	private Collection<String> allColonies() {
		return (List<String>) Collections.EMPTY_LIST;
	}

	private String getEnterpriseCode(YFSContext ctx, String indexName, YFCDocument indexDoc) {
		String enterpriseCode = null;
		YFCEntityDBHome dbHome = Utils.getDBHomeForIndex(indexName);
		if (dbHome != null) {
			// Reads the root attribute whose name the index's DB home gives for the enterprise
			// column; stays null when the index has no DB home.
			enterpriseCode = indexDoc.getDocumentElement().getAttribute(dbHome.getEnterpriseColXMLName());
		}
		if (YFCCommon.isStringVoid(enterpriseCode)) {
		}
		return enterpriseCode;
	}

	private Collection<String> getColoniesForEnterprise(YFSContext ctx, String enterpriseCode) {
		Collection<String> colonyList = null;
		try {
			if (!YFCCommon.isStringVoid(enterpriseCode)) {
				colonyList = YSCMultiColonyHelper.getColonies(ctx, enterpriseCode);
				logger.debug("Returning Enterprise colonies : " + colonyList);
				return colonyList;
			}
		} catch (Exception e) {
			// A lookup failure is only logged, and the empty list is returned instead.
			logger.warn("Error on getting colonies for enterprise");
		}
		return allColonies();
	}

	private YFSContext getContext(YFSEnvironment env) {
		if (env instanceof YFSContext) {
			return (YFSContext) env;
		}
		return null;
	}
}
