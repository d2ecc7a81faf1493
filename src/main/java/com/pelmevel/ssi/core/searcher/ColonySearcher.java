/*
 * Decides which colonies an API call should run in, from an index name and the call's input
 * document. It returns null when the input is void, indexing is disabled, or the index is not
 * available. Otherwise it runs an aggregation search on shard-identification fields, or falls back
 * to the colonies of the enterprise read from the input. Several of the fallbacks end in the empty
 * list from allColonies.
 */
package com.pelmevel.ssi.core.searcher;

import com.ibm.sterling.afc.colony.indexer.PLTIndexingService;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.QuerierException;
import com.pelmevel.ssi.provider.SearchResultStruct;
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
 * Finds the list of colonies where the API needs to be executed, using the
 * Sterling Search Index when the input can be searched on it, and falling
 * back to the enterprise's colonies otherwise.
 */
public class ColonySearcher implements PLTIndexingService {
    private static final YFCLogCategory logger = YFCLogCategory
            .instance(ColonySearcher.class);

    /**
     * Get the list of colonies to execute the API Refer interface
     * PLTIndexingService doc for more details.
     * 
     * @return Collection<String> colonies
     */
    public Collection<String> getColoniesForExecution(YFSEnvironment env,
            String indexName, YFCDocument indexDoc) {

        if (YFCCommon.isVoid(indexDoc)) {
            return null;
        }

        if (!Utils.IsSSIEnabled()) {
            return null;
        }

        // When the input cannot be searched accurately on this index, the index is skipped
        // entirely and the enterprise colonies, or an empty list, are returned.
        if (!SCUtils.canApiSearchOnIndex(indexName, indexDoc)) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Search on '" + indexName
                                + "' index doesn't give accurate"
                                + " results for this input. So proceeding "
                                + "without index.");
            }

            return getColoniesWithOutIndex(getContext(env), indexName,
                    indexDoc);
        }

        // The available index list is read from the context; a null index name, or one not in the
        // list, yields null.
        List<String> indices = Utils.getAvailableIndexes(getContext(env));
        if ((null == indexName) || (indices.contains(indexName) == false)) {
            return null;
        }

        boolean searchOnAllEnterpriseShards = false;
        // When this attribute is true, the index search is skipped and every colony of the input's
        // enterprise is returned; it defaults to false.
        searchOnAllEnterpriseShards = indexDoc.getDocumentElement()
                .getBooleanAttribute("SearchOnAllEnterpriseShards",
                        false);

        if (searchOnAllEnterpriseShards) {
            String enterpriseCode = getEnterpriseCode(getContext(env),
                    indexName, indexDoc);
            return getColoniesForEnterprise(getContext(env), enterpriseCode);
        } else {
            // Keeps only the index-relevant part of the input; if nothing indexable remains, the
            // result is an empty list rather than null.
            YFCDocument indexInp = XMLHelper.getIndexXML(indexName, indexDoc);

            if (indexInp == null
                    || XMLHelper.isXMLEmpty(indexInp.getDocumentElement())) {
                if (logger.isDebugEnabled()) {
                    logger.debug("No indexable attributes are present in the i/p"
                            + " for '" + indexName + "' index."
                            + " So proceeding without index.");
                }
                return Collections.emptyList();
            } else {
                return getColoniesFromIndex(getContext(env), indexName,
                        indexInp.getOwnerDocument());
            }
        }
    }

    /**
     * Runs an aggregation search on the index to find the colonies; falls
     * back to the enterprise's colonies when the search fails.
     */
    private Collection<String> getColoniesFromIndex(YFSContext ctx,
            String indexName, YFCDocument indexDoc) {

        IndexManager indexMgr = IndexManager.getInstance();
        Doc doc = null;

        try {
            // The shard-identification fields are passed as aggregation fields, so the search
            // yields colony IDs rather than documents.
            String[] aggregationfields = SCUtils
                    .getFieldsForShardIdentificationSearch();

            doc = indexMgr.parseApiForAggregation(indexName,
                    "details", aggregationfields, false, null,
                    indexDoc.getDocumentElement());

            if (logger.isVerboseEnabled()) {
                logger.verbose("Tentative query for search is " + doc);
            }

            String enterpriseCode = getEnterpriseCode(ctx, indexName, indexDoc);
            SearchResultStruct queryresults = indexMgr.aggregationSearch(ctx,
                    indexName, enterpriseCode, doc);

            // A missing response or missing result list returns null, which differs from the
            // empty-list outcomes elsewhere.
            if (queryresults == null
                    || queryresults.getSearchResults() == null) {
                return null;
            }

            List<String> colonies = new ArrayList<String>();

            // Aggregation results may be absent even when search results exist; colonies then
            // stays empty and goes to the fallback below.
            if (queryresults.getAggregationResults() != null) {
                colonies.addAll(
                        queryresults.getAggregationResults().getColonyIds());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Colonies retrieved from '" + indexName
                        + "' index: " + colonies);
            }

            // Example: if the aggregation finds no colonies and the input carries an enterprise
            // code, that enterprise's colonies are returned instead.
            if (colonies.isEmpty()
                    && !YFCCommon.isStringVoid(enterpriseCode)) {
                colonies.addAll(getColoniesForEnterprise(ctx, enterpriseCode));
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Final: Returning colonies " + colonies);
            }
            return colonies;

        } catch (QuerierException e) {
            e.printStackTrace();
            return getColoniesWithOutIndex(ctx, indexName, indexDoc);
        } catch (Exception e) {
            e.printStackTrace();
            return getColoniesWithOutIndex(ctx, indexName, indexDoc);
        }
    }

    /**
     * Returns the enterprise's colonies if the input carries an enterprise code; otherwise it
     * returns the empty list from allColonies.
     */
    private Collection<String> getColoniesWithOutIndex(YFSContext ctx,
            String indexName, YFCDocument indexDoc) {

        String enterpriseCode = getEnterpriseCode(ctx, indexName, indexDoc);
        if (!YFCCommon.isStringVoid(enterpriseCode)) {
            return getColoniesForEnterprise(ctx, enterpriseCode);
        } else {
            return allColonies();
        }
    }

    /**
     * Collections.emptyList is immutable, so callers cannot add to this result.
     */
    private Collection<String> allColonies() {
        return Collections.emptyList();
    }

    /**
     * Reads the input attribute whose name the index's DB home reports as the enterprise column;
     * returns null when no DB home exists for the index.
     */
    private String getEnterpriseCode(YFSContext ctx, String indexName,
            YFCDocument indexDoc) {

        String enterpriseCode = null;

        YFCEntityDBHome dbHome = Utils.getDBHomeForIndex(indexName);
        if (dbHome != null) {
            enterpriseCode = indexDoc.getDocumentElement()
                    .getAttribute(dbHome.getEnterpriseColXMLName());
        }

        if (YFCCommon.isStringVoid(enterpriseCode)) {

        }

        return enterpriseCode;
    }

    /**
     * A void code or a lookup exception, which is only logged as a warning, ends in the empty list
     * from allColonies.
     */
    private Collection<String> getColoniesForEnterprise(YFSContext ctx,
            String enterpriseCode) {
        Collection<String> colonyList = null;

        try {
            if (!YFCCommon.isStringVoid(enterpriseCode)) {

                colonyList = YSCMultiColonyHelper.getColonies(ctx,
                        enterpriseCode);

                if (logger.isDebugEnabled()) {
                    logger.debug("Returning Enterprise colonies : " + colonyList);
                }

                return colonyList;
            }
        } catch (Exception e) {
            logger.warn("Error on getting colonies for enterprise");
        }
        return allColonies();
    }

    /**
     * Returns null for an environment that is not a YFSContext; that null context is then passed
     * to every downstream call.
     */
    private YFSContext getContext(YFSEnvironment env) {

        if (env instanceof YFSContext) {
            return (YFSContext) env;
        }

        return null;
    }
}
