/*
 * Runs searches against the index for an InputContext. It builds a provider query either from a
 * structured QueryContext or from an entity XML element, then runs it through the index manager.
 * The query type selects the path. If neither path applies, or its input is null or empty, the
 * result is null. When a query does run, executeQuery makes sure the result list is non-null.
 */
package com.pelmevel.ssi.core.searcher;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.QuerierException;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.search.InputContext;
import com.pelmevel.ssi.provider.search.QueryContext;
import com.pelmevel.ssi.provider.search.QueryType;
import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;

public class DocumentSearcher {
    private static final YFCLogCategory logger = YFCLogCategory
            .instance(DocumentSearcher.class);

    public static SearchResultStruct search(YFSContext ctx,
            InputContext inputContext) {
        SearchResultStruct response = null;
        // Standard queries need a QueryContext and EntityXML queries need query XML; any other
        // type, or a null input for the chosen type, leaves the response null.
        if (inputContext.getQueryType().equals(QueryType.Standard)
                && inputContext.getQueryContext() != null) {

            response = DocumentSearcher.search(ctx, inputContext,
                    inputContext.getQueryContext());

        } else if (inputContext.getQueryType().equals(QueryType.EntityXML)
                && inputContext.getQueryXML() != null) {

            response = DocumentSearcher.search(ctx, inputContext,
                    inputContext.getQueryXML());
        }

        return response;
    }

    public static SearchResultStruct search(YFSContext ctx,
            InputContext inputContext, QueryContext queryContext) {

        // With a null QueryContext no query is built, so executeQuery returns null.
        Doc query = null;
        if (queryContext != null) {
            query = getQuery(inputContext, queryContext);
        }

        SearchResultStruct response = executeQuery(ctx,
                inputContext.getIndexName(),
                inputContext.getIndexOrganizationCode(), query);

        return response;
    }

    public static SearchResultStruct search(YFSContext ctx,
            InputContext inputContext, YFCElement queryXML) {
        Doc query = null;

        // Empty query XML builds no query, so the result is null rather than an empty result list.
        if (!XMLHelper.isXMLEmpty(queryXML)) {
            query = getQuery(inputContext, queryXML);
        }

        SearchResultStruct response = executeQuery(ctx,
                inputContext.getIndexName(),
                inputContext.getIndexOrganizationCode(), query);

        return response;
    }

    /**
     * If parsing throws a QuerierException, it is printed and null is returned, which makes
     * executeQuery return null.
     */
    public static Doc getQuery(InputContext inputContext,
            QueryContext queryContext) {

        Doc query = null;
        try {
            query = IndexManager.getInstance().parseContext(
                    inputContext.getIndexName(), inputContext.getIndexTypeName(),
                    inputContext.explainSearchHit(), inputContext.getFrom(),
                    inputContext.getSize(), inputContext.getReturnFields(),
                    queryContext.getQueryStringQueries(),
                    queryContext.getQueryFilters(),
                    queryContext.getResultFilters(), queryContext.getSorts(),
                    queryContext.getFacets(), queryContext.getRawQuery());

        } catch (QuerierException e) {
            e.printStackTrace();
        }

        return query;
    }

    /**
     * Unlike the QueryContext variant, a parse failure here is rethrown as a YFCException with the
     * message "Query Formation Failure."
     */
    public static Doc getQuery(InputContext inputContext, YFCElement queryXML) {

        Doc query = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("EntityXML Query : " + queryXML);
            }

            query = IndexManager.getInstance().parseApi(
                    inputContext.getIndexName(), inputContext.getIndexTypeName(),
                    inputContext.explainSearchHit(), inputContext.getFrom(),
                    inputContext.getSize(), inputContext.getReturnFields(),
                    queryXML);

            return query;

        } catch (QuerierException e) {
            throw new YFCException(e, "Query Formation Failure.");
        }
    }

    /**
     * The tenant is the index organization code from the InputContext; a null query returns null
     * without calling the index manager.
     */
    public static SearchResultStruct executeQuery(YFSContext ctx,
            String indexName, String tenant, Doc query) {

        SearchResultStruct response = null;

        if (query != null) {
            response = IndexManager.getInstance().search(ctx, indexName, tenant,
                    query);

            // A missing result list is replaced with an empty ArrayList, so callers can iterate
            // the results of any query that ran.
            if (response.getSearchResults() == null) {
                if (logger.isVerboseEnabled()) {
                    logger.verbose("NO RESULTS");
                }

                response.setSearchResults(new ArrayList<>());
            }
        }
        return response;
    }
}
