/*
 * Wraps a search engine client, mapper and querier, forwarding calls to them. For indexes under
 * fail-fast, index, delete, batchIndex and search first ask the EventManager whether the action
 * may proceed, and throw a not-working exception carrying its problem string when it may not.
 * Guarded calls that run then register success or failure events, which feed the manager's later
 * decisions. After shutdown, most client calls throw ShutdownException. Mapper and querier calls
 * pass straight through, and getMapper and getQuerier return this wrapper.
 */
package com.pelmevel.ssi.provider.wrapper;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.BatchResult;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.DocException;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.DocVersion;
import com.pelmevel.ssi.provider.Mapper;
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.provider.Querier;
import com.pelmevel.ssi.provider.QuerierException;
import com.pelmevel.ssi.provider.SearchEngineClient;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.ShutdownException;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.Set;

import org.apache.commons.json.JSONObject;

public class FailFastWrapper implements SearchEngineClient, Mapper, Querier {
    
    private final SearchEngineClient clientDelegate;
    private final Mapper mapperDelegate;
    private final Querier querierDelegate;
    /**
     * Each wrapper creates its own EventManager, so event history is not shared with other wrapper
     * instances.
     */
    private final EventManager eman;
    /**
     * Null means every index uses fail-fast. Otherwise only the listed indexes do.
     */
    private final Set<String> indexes;
    
    public FailFastWrapper(SearchEngineClient delegate, Mapper docHandler, Querier queryHandler, Set<String> indexes) throws Exception {
        this.clientDelegate = delegate;
        this.mapperDelegate = docHandler;
        this.querierDelegate = queryHandler;
        this.eman = new EventManager();
        this.indexes = indexes;
    }
    
    /**
     * Volatile, so a shutdown made on one thread is seen on the next check in other threads.
     * Nothing in this class sets it back to false.
     */
    volatile boolean shutdown = false;
    
    @Override
    public void shutdown(YFSContext ctx) throws ClientException {
        // The flag is set before delegating, so new calls are rejected even if the delegate's
        // shutdown throws.
        shutdown = true;
        clientDelegate.shutdown(ctx);
    }

    /**
     * Only a ClientException is counted as a failure. A runtime exception from the delegate
     * propagates without any event being registered.
     */
    @Override
    public boolean index(YFSContext ctx, String index, String tenant, Doc doc, DocVersion version) throws ClientException, DocException {
        if(shutdown) throw new ShutdownException();
        if(!useFailFast(index)) return clientDelegate.index(ctx, index, tenant, doc, version);
        if(eman.shouldIndex(ctx, index)) {
            try {
                boolean retval = clientDelegate.index(ctx, index, tenant, doc, version);
                eman.registerEvent(ctx, index, Action.INDEX, Event.SUCCESS);
                return retval;
            }
            catch (ClientException e) {
                eman.registerEvent(ctx, index, Action.INDEX, Event.FAILURE);
                throw e;
            }
            catch (DocException e) {
                // A DocException is treated as a data problem, not a failure of the index client.
                eman.registerEvent(ctx, index, Action.INDEX, Event.SUCCESS);
                throw e;
            }
        }
        else {
            throw new IndexNotWorkingException(eman.getProblemString(Action.INDEX, index));
        }
    }

    @Override
    public void addToIndexBatch(YFSContext ctx, String index, String tenant, DocRef ref, Doc doc, DocVersion version) throws ClientException, DocException {
        addToIndexBatch(ctx, null, index, tenant, ref, doc, version);
    }

    /**
     * Adding to a batch registers no events. Outcomes are recorded when batchIndex flushes the
     * batch.
     */
    @Override
    public void addToIndexBatch(YFSContext ctx, Object id, String index, String tenant, DocRef ref, Doc doc, DocVersion version) throws DocException, ClientException {
        if(shutdown) throw new ShutdownException();
        if(!useFailFast(index)) clientDelegate.addToIndexBatch(ctx, id, index, tenant, ref, doc, version);
        else if(!eman.shouldIndex(ctx, index)) {
            throw new IndexNotWorkingException(eman.getProblemString(Action.INDEX, index));
        }
        else {
            clientDelegate.addToIndexBatch(ctx, id, index, tenant, ref, doc, version);
        }
    }

    @Override
    public BatchResult batchIndex(YFSContext ctx, String index) throws BatchClientException {
        return batchIndex(ctx, null, index);
    }

    /**
     * For example, a result with 8 successes, 1 failure, 1 doc exception and 2 client exceptions
     * registers 2 FAILURE events and 10 SUCCESS events, since only client exceptions count against
     * the index. If the whole batch throws, every entry in the batch counts as a failure.
     */
    @Override
    public BatchResult batchIndex(YFSContext ctx, Object id, String index) throws BatchClientException {
        if(shutdown) throw new ShutdownException();
        if(!useFailFast(index)) return clientDelegate.batchIndex(ctx, id, index);
        if(eman.shouldIndex(ctx, index)) {
            try {
                BatchResult retval = clientDelegate.batchIndex(ctx, id, index);
                eman.registerEvent(ctx, index, Action.INDEX, Event.FAILURE, retval.getClientExceptionCount());
                eman.registerEvent(ctx, index, Action.INDEX, Event.SUCCESS, 
                        retval.getSuccessCount() + retval.getFailureCount() + retval.getDocExceptionCount()); 
                return retval;
            }
            catch (BatchClientException e) {
                eman.registerEvent(ctx, index, Action.INDEX, Event.FAILURE, e.getBatch().size());
                throw e;
            }
        }
        else {
            // When indexing is not allowed, the pending batch is cleared first and the cleared
            // refs travel inside the exception, so the caller can see what was dropped.
            throw new BatchIndexNotWorkingException(clientDelegate.clearBatch(ctx, id, index), 
                    eman.getProblemString(Action.INDEX, index));
        }
    }

    /**
     * Follows the same pattern as index, but the decision and the events are for the SEARCH
     * action.
     */
    @Override
    public SearchResultStruct search(YFSContext ctx, String index, String tenant, Doc criteria) throws ClientException, DocException {
        if(shutdown) throw new ShutdownException();
        if(!useFailFast(index)) return clientDelegate.search(ctx, index, tenant, criteria);
        if(eman.shouldSearch(ctx, index)) {
            try {
                SearchResultStruct retval = clientDelegate.search(ctx, index, tenant, criteria);
                eman.registerEvent(ctx, index, Action.SEARCH, Event.SUCCESS);
                return retval;
            }
            catch (ClientException e) {
                eman.registerEvent(ctx, index, Action.SEARCH, Event.FAILURE);
                throw e;
            }
            catch (DocException e) {
                // A DocException is treated as a data problem, not a failure of the search client.
                eman.registerEvent(ctx, index, Action.SEARCH, Event.SUCCESS);
                throw e;
            }
        }
        else {
            // shouldSearch can refuse either because search itself is marked not working or, when
            // search is fine, because indexing has been failing. The check picks which message to
            // give.
            if(!eman.isSearchWorking(ctx, index)) 
                throw new SearchNotWorkingException(eman.getProblemString(Action.SEARCH, index));
            else 
                throw new SearchNotWorkingException("Search disabled since indexing operation has continously been failing for some time resulting in a dirty index.");
        }
    }

    @Override
    public List<DocRef> clearBatch(YFSContext ctx, String index) {
        return clearBatch(ctx, null, index);
    }

    /**
     * Performs the shutdown check but records no events and applies no fail-fast gating.
     */
    @Override
    public List<DocRef> clearBatch(YFSContext ctx, Object id, String index) {
        if(shutdown) throw new ShutdownException();
        return clientDelegate.clearBatch(ctx, id, index);
    }

    /**
     * Unlike clearBatch, it has no shutdown check, so it still reaches the delegate after
     * shutdown.
     */
    @Override
    public void closeBatch(Object id, String index) {
        clientDelegate.closeBatch(id, index);
    }

    @Override
    public Doc getDoc(String index, String type, String id, JSONObject doc) {
        return mapperDelegate.getDoc(index, type, id, doc);
    }

    @Override
    public Doc getDoc(String index, String type, YFCEntity entity) throws MapperException {
        return mapperDelegate.getDoc(index, type, entity);
    }

    @Override
    public Doc getDoc(YFSContext ctx, String index, String type, Object bean) throws MapperException {
        return mapperDelegate.getDoc(ctx, index, type, bean);
    }

    @Override
    public DocVersion getDocVersion(Comparable<?> versionCue) {
        return mapperDelegate.getDocVersion(versionCue);
    }

    /**
     * Returns the wrapper itself, so mapper calls made through it still go through these
     * forwarding methods.
     */
    @Override
    public Mapper getMapper() {
        return this;
    }

    @Override
    public Querier getQuerier() {
        return this;
    }

    @Override
    public Doc getSearchDoc(String index, YFCDocument indexDoc) throws QuerierException {
        return querierDelegate.getSearchDoc(index, indexDoc);
    }

    /**
     * A delete counts as an INDEX action, both for the shouldIndex gate and for the events it
     * registers.
     */
    @Override
    public boolean delete(YFSContext ctx, String index, Doc criteria) throws DocException, ClientException {
        if(shutdown) throw new ShutdownException();
        if(!useFailFast(index)) return clientDelegate.delete(ctx, index, criteria);
        if(eman.shouldIndex(ctx, index)) {
            try {
                boolean retval = clientDelegate.delete(ctx, index, criteria);
                eman.registerEvent(ctx, index, Action.INDEX, Event.SUCCESS);
                return retval;
            }
            catch (ClientException e) {
                eman.registerEvent(ctx, index, Action.INDEX, Event.FAILURE);
                throw e;
            }
            catch (DocException e) {
                // A DocException is treated as a data problem, not a failure of the index client.
                eman.registerEvent(ctx, index, Action.INDEX, Event.SUCCESS);
                throw e;
            }
        }
        else {
            throw new IndexNotWorkingException(eman.getProblemString(Action.INDEX, index));
        }
    }

    @Override
    public Doc getKeyDoc(String index, String type, String entityKey)  throws MapperException{
        return mapperDelegate.getKeyDoc(index, type, entityKey);
    }

    @Override
    public Doc getDocForDelete(String index, String type, String entityKey) throws MapperException {
        return mapperDelegate.getDocForDelete(index, type, entityKey);
    }

    /**
     * Decides per call whether the gating and event tracking apply to the given index.
     */
    private boolean useFailFast(String index) {
        if(indexes == null) return true;
        else {
            return indexes.contains(index);
        }
    }

	/**
	 * Refresh checks shutdown but bypasses fail-fast gating and registers no events.
	 */
	@Override
	public void refreshIndex(String indexName) throws ClientException {
        if(shutdown) throw new ShutdownException();
		clientDelegate.refreshIndex(indexName);
		
	}

	/**
	 * Forwards with no shutdown check, so status can still be read after shutdown.
	 */
	@Override
	public StatusResultDoc indexStatus(String indexName) throws ClientException {
		return clientDelegate.indexStatus(indexName);
	}

	@Override
	public Doc getSearchDoc(String index, String type, boolean explain, int from, int size, String[] fields, YFCElement indexElem) throws QuerierException {
		return querierDelegate.getSearchDoc(index, type, explain, from, size, fields, indexElem);
	}

	@Override
	public Doc getAggregationSearchDoc(String index, String type, String[] aggregationFields, boolean fetchSearchResults, String[] returnFields, YFCElement indexElem) throws QuerierException {
		return querierDelegate.getAggregationSearchDoc(index, type, aggregationFields, fetchSearchResults, returnFields, indexElem);
	}

	@Override
	public Doc getDefaultSearchDoc(String index, String type, boolean explain, int from, int size, String[] fields, List<QueryStringBooleanQuery> queryStringQueries,
			List<QueryFilter> queryFilters, List<ResultFilter> resultFilters, List<Sort> sorts, List<AbstractFacet> facets, String rawQuery) {
		return querierDelegate.getDefaultSearchDoc(index, type, explain, from, size, fields, queryStringQueries, queryFilters, resultFilters, sorts, facets, rawQuery);
	}
}
