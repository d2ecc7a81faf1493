/*
 * Acts as a single entry point to a search engine client, which is chosen and loaded by reflection
 * from configuration, for indexing, searching, deleting and mapping documents. Construction picks
 * the engine class and, when fail-fast is configured, wraps the client, its mapper and its querier
 * in one FailFastWrapper; all later calls go to the provider, mapper and querier fields. Most
 * index and search methods first check the shared shutdown flag, which shutdown() sets before
 * stopping the batch indexer and the provider. Batch indexing reports failed documents through
 * Notifier and deletes the YFS_Awaiting_Index rows of the documents that succeeded. Timings and
 * counts are sent to the statistics collector through logStatistics.
 */
package com.pelmevel.ssi;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.dbclasses.YFS_Awaiting_IndexDBHome;
import com.pelmevel.shared.dbi.YFS_Awaiting_Index;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.agent.SSIDelayedSyncAgent;
import com.pelmevel.ssi.core.AwaitingIndexKey;
import com.pelmevel.ssi.core.DbIndexSyncManager;
import com.pelmevel.ssi.core.TBIStruct;
import com.pelmevel.ssi.core.indexer.PeriodicBatchIndexer;
import com.pelmevel.ssi.logging.Notifier;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.BatchResult;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.DocException;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.DocVersion;
import com.pelmevel.ssi.provider.GenericClientException;
import com.pelmevel.ssi.provider.Mapper;
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.provider.Querier;
import com.pelmevel.ssi.provider.QuerierException;
import com.pelmevel.ssi.provider.ResultStruct;
import com.pelmevel.ssi.provider.SearchEngineClient;
import com.pelmevel.ssi.provider.SearchResultDoc;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.ShutdownException;
import com.pelmevel.ssi.provider.StatusResultDoc;
import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.ssi.provider.wrapper.BatchIndexNotWorkingException;
import com.pelmevel.ssi.provider.wrapper.FailFastWrapper;
import com.pelmevel.ssi.provider.wrapper.IndexNotWorkingException;
import com.pelmevel.ssi.provider.wrapper.SearchNotWorkingException;
import com.pelmevel.ssi.utils.SCUtils;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.json.JSONObject;

public class IndexManager
{
    private static final SSILogCategory log = SSILogCategory.instance(IndexManager.class);

    /**
     * Volatile so that the unsynchronized null check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile IndexManager _instance;
    private final SearchEngineClient provider;
    private final Mapper mapper;
    private final Querier querier;

    /**
     * Double-checked lazy creation: the outer check avoids locking once the instance exists, and
     * the inner check under the class lock stops two threads from both calling initialize. A
     * construction failure is wrapped in a YFCException with code SSI921_0021 and leaves _instance
     * null, so the next call tries again.
     */
    public static IndexManager getInstance()
    {
        if(_instance == null)
        {
            synchronized ( IndexManager.class )
            {
                if(_instance == null)
                {
                    try
                    {
                        initialize();
                    }
                    catch ( Exception e )
                    {
                        throw new YFCException( e, "SSI921_0021" );
                    }
                }
            }
        }
        return _instance;
    }

    /**
     * Static synchronized, so it holds the same class monitor that getInstance takes; the nested
     * call from getInstance re-enters that lock.
     */
    public static synchronized void initialize() throws Exception
    {
        if(_instance == null)
        {
            _instance = new IndexManager();
        }
    }

    private IndexManager() throws Exception
    {
        // The engine name selects which class property is read; for example, an engine name "x"
        // leads to the key "yfs.ssi.search.engine.x.class".
        String engineName = YFCConfigurator.getInstance().getProperty( "yfs.ssi.search.engine.name" );
        String klass = YFCConfigurator.getInstance().getProperty( "yfs.ssi.search.engine." + engineName + ".class" );
        if(log.isDebugEnabled())
        {
            log.debug( "Initializing search engine : " + klass );
        }
        // The configured class needs a public no-argument constructor and must implement
        // SearchEngineClient, or construction fails and getInstance reports SSI921_0021.
        SearchEngineClient client = (SearchEngineClient) Class.forName( klass ).newInstance();
        // Boolean.parseBoolean turns on fail-fast only for the text "true", in any letter case; a
        // missing property falls back to "false".
        if(Boolean.parseBoolean( YFCConfigurator.getInstance().getProperty( "yfs.ssi.fail.fast", "false" ) ))
        {
            Set<String> indexes = null;
            // A comma-separated list is split and trimmed, so "a, b" becomes the set {"a", "b"};
            // when the property is absent, the wrapper receives null instead of a set.
            String sindexes = YFCConfigurator.getInstance().getProperty( "yfs.ssi.fail.fast.enabled.indexes" );
            if(sindexes != null)
            {                
                indexes = new HashSet<String>();
                for ( String s : sindexes.split( "," ) )
                {
                    indexes.add( s.trim() );
                }
            }
            // One wrapper object plays all three roles, so provider, mapper and querier calls all
            // pass through it.
            FailFastWrapper wrapper = new FailFastWrapper( client, client.getMapper(), client.getQuerier(), indexes );
            provider = wrapper;
            mapper = wrapper;
            querier = wrapper;
        }
        else
        {
            provider = client;
            mapper = client.getMapper();
            querier = client.getQuerier();
        }
        if(log.isDebugEnabled())
        {
            log.debug( "...Done" );
        }
    }

    /**
     * Queues each TBIStruct in a batch and removes it from the caller's list as it goes, so the
     * list is drained whether each item succeeds or fails. IndexNotWorkingException is only logged
     * as a warning; any other failure is reported through Notifier, together with the item's index
     * name and awaiting-index key, and the loop moves on to the next item.
     */
    public void indexAll( YFSContext ctx, List<TBIStruct> tbiList )
    {    	
    	if(shutdown)
        {
            throw new ShutdownException();
        }
        Iterator<TBIStruct> itr = tbiList.iterator();
        while ( itr.hasNext() )
        {
            TBIStruct tbi = itr.next();
            try
            {
                addToIndexBatch( ctx, tbi.indexName, tbi.tenant, tbi.awaitingIndexKey, tbi.doc, getDocVersion( tbi.version ) );
            }
            catch ( IndexNotWorkingException e )
            {
                log.warn( e.toString() );
            }
            catch ( Exception e )
            {
                YFCException ex = new YFCException( e, "SSI921_0001" );
                ex.setAttribute( "IndexName", tbi.indexName );
                ex.setAttribute( "Reason", Utils.toString( Utils.getInnermostCause( e ) ) );
                ex.setAttribute( "Comments", "Comment_UnableToAddToBatch" );
                ex.setAttribute( "ReferenceName",  YFS_Awaiting_IndexDBHome.getInstance().getTableName() );
                ex.setAttribute( "ReferenceValue", tbi.awaitingIndexKey.get() );
                Notifier.getInstance().indexingFailed( ctx, ex );
            }
            finally
            {
                // Removal in finally means a failed item is not retried from this list; its
                // awaiting-index key is carried only in the failure notification.
                itr.remove();
            }
        }
    }

    
    public DocVersion getDocVersion( Comparable<?> c )
    {
        return mapper.getDocVersion( c );
    }

    /**
     * Convenience overload that passes a null batch id to the full form.
     */
    public void addToIndexBatch( YFSContext ctx, String indexName, String tenant, DocRef ref, Doc doc, DocVersion docVersion ) throws DocException, ClientException
    {
        addToIndexBatch( ctx, null, indexName, tenant, ref, doc, docVersion  );
    }
    
    /**
     * Throws ShutdownException once shutdown() has set the flag; otherwise it hands the document
     * straight to the provider's batch for the given id and index.
     */
    public void addToIndexBatch( YFSContext ctx, Object id, String indexName, String tenant, DocRef ref, Doc doc, DocVersion docVersion ) throws DocException, ClientException
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        provider.addToIndexBatch(ctx, id, indexName, tenant, ref, doc, docVersion );
    }
    
    public void addToIndex( final YFSContext ctx, String indexName, String tenant, Doc doc, DocVersion docVersion) throws DocException, ClientException
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        // Elapsed wall-clock milliseconds of the provider call are recorded under
        // SearchIndexBuild/Invocations; if the call throws, nothing is recorded.
        long startTime = System.currentTimeMillis( );
        provider.index( ctx, indexName, tenant, doc, docVersion );
        long endTime = System.currentTimeMillis( );
        logStatistics("SearchIndexBuild","Invocations", endTime - startTime);
    }

    
    public Doc getDoc( String index, String type, String id, JSONObject doc  )
    {
        return mapper.getDoc( index, type, id, doc );
    }
    
    public Doc parseEntity( YFCEntity entity ) throws MapperException
    {
        // When SCUtils reports that the entity insists on no-lock read mode, the attribute is set
        // before mapping, so the mapper sees the entity with it already marked.
        if ( SCUtils.insistNoLockReadMode(entity))
            entity.setAttribute("UpdNoLockReadMode", "Y");

        long startTime = System.currentTimeMillis( );
        // The index name is derived from the entity itself, and the type argument is passed as
        // null.
        Doc doc = mapper.getDoc( Utils.getIndexName( entity ), null,  entity);
        long endTime = System.currentTimeMillis( );
        logStatistics("SearchIndexDocMapping","Invocations", endTime - startTime);
        return doc;
    }
    
	public Doc parseBean( YFSContext ctx, String index, String type, Object bean ) throws MapperException
    {
        return mapper.getDoc( ctx, index, type, bean );
    }
    
    public Doc parseKey( String index, String type, String entityKey ) throws MapperException 
    {
        return mapper.getKeyDoc( index, type, entityKey );   
    }

    
    
    public Doc parseKeyForDelete( String index, String type, String entityKey ) throws MapperException 
    {
        return mapper.getDocForDelete( index, type, entityKey );   
    }
    
    public Doc parseApi( String index, YFCDocument indexDoc )
            throws QuerierException
    {
        return querier.getSearchDoc( index, indexDoc );
    }
    
    public Doc parseApi( String index, String type, boolean explain, int from, int size, String[] fields, YFCElement indexElem )
            throws QuerierException
    {
        return querier.getSearchDoc( index, type, explain, from, size, fields, indexElem );
    }
    
    public Doc parseApiForAggregation( String index, String type, String[] aggregationFields, boolean fetchSearchResults, String[] returnFields,
        YFCElement indexElem ) throws QuerierException
    {
        return querier.getAggregationSearchDoc(index, type, aggregationFields, fetchSearchResults, returnFields, indexElem);
    }

    public Doc parseContext( String index, String type, boolean explain, int from, int size, String[] fields,
        List<QueryStringBooleanQuery> queryStringQueries, List<QueryFilter> queryFilters, List<ResultFilter> resultFilters, List<Sort> sorts,
        List<AbstractFacet> facets, String rawQuery ) throws QuerierException
    {
        return querier.getDefaultSearchDoc( index, type, explain, from, size, fields, queryStringQueries, queryFilters, resultFilters, sorts, facets, rawQuery );
    }

    /**
     * Set only by shutdown(); the public index, search, delete, refresh and status methods check
     * it and throw ShutdownException once it is true.
     */
    boolean shutdown = false;

    /**
     * The flag is raised first so that new requests are refused while the periodic batch indexer
     * and the provider are being stopped. Each of the two stop steps has its own catch, so a
     * failure in the first still lets the provider shut down. The work runs in a fresh context
     * named after this class, which is committed and then always closed.
     */
    public void shutdown()
    {
        shutdown = true;

        YFSContext ctx = null;
        try
        {
            ctx = new YCPContext( getClass().getSimpleName(), getClass().getSimpleName() );
            try
            {
                PeriodicBatchIndexer.shutdown( ctx );
            }
            catch ( Exception e )
            {
                Notifier.getInstance().notify( ctx, e );
            }
            try
            {
                provider.shutdown( ctx );
            }
            catch ( ClientException e )
            {
                Notifier.getInstance().notify( ctx, e );
            }
            ctx.commit();
        }
        catch ( Exception e )
        {
            // Failures of context creation or commit are only printed, so shutdown() itself never
            // throws a checked exception.
            e.printStackTrace();
        }
        finally
        {
            if(ctx != null)
            {
                ctx.close();
            }
        }
    }

    /**
     * Flushes the provider's pending batch for an index and acts on each document's outcome.
     * Documents with a client or doc exception are reported one by one and keep their
     * YFS_Awaiting_Index row; the keys of successful documents are collected and their rows
     * deleted. Errors from removeAwaitingIndexRecords fall into the last catch as SSI921_1000, so
     * no exception is thrown back to the caller.
     */
    public void batchIndex( YFSContext ctx, String index ) throws Exception
    {    	
        try
        {
        	long startTime = System.currentTimeMillis( );
            List<ResultStruct> batchResult = batchIndex_internal( ctx, index ).getResultList();
            long endTime = System.currentTimeMillis( );
        	// Statistics are logged only for a non-empty result, so an empty flush records neither
        	// the timing nor a document count.
        	if(batchResult != null && batchResult.size() > 0)
            {
                logStatistics("SearchIndexBatchBuild","Invocations", endTime - startTime);
                logStatistics("SearchIndexBatchBuild","NumOfDocs", batchResult.size());
                if ( log.isDebugEnabled() )
                {
                    log.debug("got result for batch indexing: ", batchResult);
                }

                List<String> awaitingIndexRecords = new ArrayList<String>();
                for ( ResultStruct result : batchResult )
                {
                    // Each result's reference is cast to AwaitingIndexKey, so every document added
                    // to the batch must have been given that kind of DocRef.
                    String awaitingIndexKey = ((AwaitingIndexKey) result.getRef()).get();
                    if ( result.getClientException() != null || result.getDocException() != null )
                    {
                        // When both exceptions are present, the client exception is the one
                        // reported.
                        GenericClientException ex = ( result.getClientException() != null ) ? result.getClientException() : result.getDocException();
                        
                        YFCException yex = new YFCException( ex, "SSI921_0001" );
                        yex.setAttribute( "Reason", Utils.toString( ex.getInnermostCause() ) );
                        yex.setAttribute( "Comments", "Comment_IndividualDocumentIndexingFailed_referAwaiting" );
                        yex.setAttribute( "ReferenceName",  YFS_Awaiting_IndexDBHome.getInstance().getTableName() );
                        yex.setAttribute( "ReferenceValue", awaitingIndexKey );
                        Notifier.getInstance().indexingFailed( ctx, yex );
                    }
                    else
                    {
                        awaitingIndexRecords.add( awaitingIndexKey );
                    }
                }

                removeAwaitingIndexRecords( ctx, awaitingIndexRecords );
            }
        }
        catch ( BatchIndexNotWorkingException e )
        {
            // A batch index that is not working is only logged; the pending awaiting-index rows
            // are left in place.
            log.warn( e.toString() );
        }
        catch ( BatchClientException e )
        {
            YFCException yex = new YFCException( e, "SSI921_0001" );
            yex.setAttribute( "Reason", Utils.toString( e.getInnermostCause() ) );
            yex.setAttribute( "Comments", "Comment_BatchIndexFailed" );
            yex.setAttribute( "IndexName",  index );
            
            Notifier.getInstance().indexingFailed( ctx, yex );
        }
        catch ( Exception e )
        {
            YFCException yex = new YFCException( e, "SSI921_1000" );
            yex.setAttribute( "Reason", Utils.toString( Utils.getInnermostCause( e ) ) );
            yex.setAttribute( "IndexName",  index );
            
            Notifier.getInstance().indexingFailed( ctx, yex );
        }

    }

    private BatchResult batchIndex_internal( YFSContext ctx, String index ) throws BatchClientException
    {
        return provider.batchIndex( ctx, index );
    }
    
    public BatchResult batchIndex( YFSContext ctx, Object id, String index ) throws BatchClientException
    {
        return provider.batchIndex( ctx, id, index );
    }
    
    public void closeBatch( Object id, String index ) 
    {
        provider.closeBatch( id, index );
    }

    /**
     * Deletes the given awaiting-index rows in a separate system-call context that has the
     * caller's user and program id, and commits it on its own, independently of the caller's
     * transaction. When Colony is enabled, the caller's pool-resolver facts are copied so the new
     * context resolves to the same data pools. The context is committed even when the list is
     * empty or null and is always closed.
     */
    private void removeAwaitingIndexRecords( YFSContext ctx, List<String> awaitingIndexRecords ) throws Exception
    {
        YFSContext newctx = null;
        try
        {
            newctx = new YCPContext( ctx.getUserId(), ctx.getProgId() );
            newctx.setSystemCall( true );

            if ( ColonyUtil.isEnabled() )
            {
                newctx.getPoolResolver().addAllFacts( ctx.getPoolResolver() );
            }
            if ( awaitingIndexRecords != null && awaitingIndexRecords.size() > 0 )
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug( "removing awaitingIndexRecords: " + awaitingIndexRecords );
                }
                for ( String record : awaitingIndexRecords )
                {
                    // Each key is read by primary key before deletion; a row already gone is only
                    // warned about, since the warning text states that a concurrently running
                    // SSIDelayedSyncAgent can have removed it.
                    YFCEntity ai = (YFCEntity) YFS_Awaiting_IndexDBHome.getInstance().selectWithPK( newctx, record );
                    if ( !YFCObject.isVoid( ai ) )
                    {
                      ai.delete();
                    }
                    else
                    {
                        log.warn( YFS_Awaiting_Index.class.getName() + " record " + record + " does not exist. Unless " + SSIDelayedSyncAgent.class.getSimpleName()
                            + " was running concurrently, this problem is an exception and sholdn't be ignored" );
                    }
                }
            }
            newctx.commit();
        }
        finally
        {
            if(newctx != null)
            {
                newctx.close();
            }
        }
    }

    /**
     * Unlike aggregationSearch, any failure here is wrapped in a YFCException with code
     * SSI921_0003, carrying the index, tenant, innermost cause and search criteria, and rethrown
     * to the caller.
     */
    public SearchResultStruct search( YFSContext ctx, String index, String tenant, Doc doc )
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        List<SearchResultDoc> resultlst = Collections.emptyList();
        SearchResultStruct result = new SearchResultStruct();
        result.setSearchResults(resultlst);
        try
        {
        	long startTime = System.currentTimeMillis( );
        	result = provider.search( ctx, index, tenant, doc );
        	long endTime = System.currentTimeMillis( );
        	long numOfHitsFromResponse = 0;
            // A null result from the provider is returned as is and logged with zero hits.
            if (result!=null)
            	numOfHitsFromResponse = result.getTotalhits();
            logStatistics("SearchIndexGet","Invocations", endTime - startTime);
            logStatistics("SearchIndexGet","NumOfHits", numOfHitsFromResponse);
            return result;
        }
        catch ( Exception e )
        {
            YFCException yex = new YFCException( e, "SSI921_0003" );
            yex.setAttribute( "IndexName", index );
            yex.setAttribute( "EnterpriseCode", tenant );
            yex.setAttribute( "Reason", Utils.toString( Utils.getInnermostCause( e ) ) );
            yex.setAttribute( "SearchCriteria", Utils.toString( doc ) );
            
            throw yex;
        }
    }
    
    /**
     * Queries the provider only when DbIndexSyncManager reports the index in sync for this tenant;
     * otherwise it returns the prepared result with an empty hit list. Failures are reported
     * through Notifier rather than thrown, so callers always get a result back, and it is the
     * empty one when the provider call itself fails.
     */
    public SearchResultStruct aggregationSearch( YFSContext ctx, String index, String tenant, Doc doc )
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        List<SearchResultDoc> resultlst = Collections.emptyList();
        SearchResultStruct result = new SearchResultStruct();
        result.setSearchResults(resultlst);
        try
        {
            if(DbIndexSyncManager.isInSync( ctx, index, tenant ) )
            {
            	long startTime = System.currentTimeMillis( );
            	result = provider.search( ctx, index, tenant, doc );
            	long endTime = System.currentTimeMillis( );
            	long numOfHitsFromResponse = 0;
                if (result!=null)
                	numOfHitsFromResponse = result.getTotalhits();
                logStatistics("SearchIndexGet","Invocations", endTime - startTime);
                logStatistics("SearchIndexGet","NumOfHits", numOfHitsFromResponse);
            }
        }
        catch ( SearchNotWorkingException e )
        {
            // A search that is not working is only logged as a warning, with no failure
            // notification.
            log.warn( e.toString() );
        }
        catch ( Exception e )
        {
            YFCException yex = new YFCException( e, "SSI921_0003" );
            yex.setAttribute( "IndexName", index );
            yex.setAttribute( "EnterpriseCode", tenant );
            yex.setAttribute( "Reason", Utils.toString( Utils.getInnermostCause( e ) ) );
            yex.setAttribute( "SearchCriteria", Utils.toString( doc ) );
            
            Notifier.getInstance().searchFailed( ctx, yex );
        }
        return result;
    }

    /**
     * Times the provider delete under SearchIndexDelete/Invocations; provider exceptions propagate
     * to the caller without being wrapped.
     */
    public void delete( YFSContext ctx, String index, Doc io ) throws DocException, ClientException
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        long startTime = System.currentTimeMillis( );
        provider.delete( ctx, index, io );
        long endTime = System.currentTimeMillis( );
        logStatistics("SearchIndexDelete","Invocations", endTime - startTime);
    }

    public void refreshIndex( String indexName ) throws ClientException
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        provider.refreshIndex( indexName );
    }

    public StatusResultDoc indexStatus( String indexName ) throws ClientException
    {
        if(shutdown)
        {
            throw new ShutdownException();
        }
        return provider.indexStatus( indexName );
    }
    
    /**
     * Adds one value, an elapsed time in milliseconds or a count, to the named statistic of the
     * service's "IndexRequest" context and notifies the collector at once, so each call sends its
     * own update.
     */
    public void logStatistics( String serviceName, String statisticsName, long logData )
	{
        YFCStatisticsContext statCtx = YFCStatisticsContextFactory.getTypedContext( serviceName, "IndexRequest" );
        statCtx.addToStatistic( statisticsName, logData );
        statCtx.notifyCollector();
    }
}
