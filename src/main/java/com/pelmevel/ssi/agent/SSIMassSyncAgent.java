/*
 * Turns the rows of one index's table into index documents in two stages. getJobsForEnterprise
 * uses a CyclicPaginator over the enterprise's colonies to cut the rows the chosen mode selects
 * into key-range job documents. executeJob rebuilds the same filter from each job, narrows it to
 * the job's key range and passes it to indexAll. indexAll submits the rows as one indexer batch
 * and records per-document failures as awaiting-index rows with a notification. It then stamps
 * each row with the current index version, retrying rows locked by other transactions.
 */
package com.pelmevel.ssi.agent;

import com.pelmevel.shared.dbi.YFS_Awaiting_Index;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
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
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.provider.ResultStruct;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ycp.agent.server.YCPAbstractEnterpriseAgent;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class SSIMassSyncAgent extends YCPAbstractEnterpriseAgent {

    //number of attempts
    private static final int indexVersionUpdateAttempts = 5;

    private static final SSILogCategory log = SSILogCategory.instance(SSIMassSyncAgent.class );

    /**
     * Partition name pushed on the pool resolver around each job; executeJob pops the name that
     * pushPartition returns, not this prefix.
     */
    static final String _partitionNamePrefix = SSIMassSyncAgent.class.getName();

    /**
     * Produces at most NumBatchesToBuffer job documents, each covering up to BatchSize rows in one
     * colony. lastMessageCreated lets the paginator resume from the keys recorded on the previous
     * run's last job. Returns null, not an empty list, both when indexing is disabled and when no
     * rows remain.
     */
    @Override
    public List<Document> getJobsForEnterprise(YFSEnvironment env, Document criteria, Document lastMessageCreated) {
        YFSContext ctx = (YFSContext) env;

        YFCElement criteriaRoot = YFCDocument.getDocumentFor( criteria ).getDocumentElement();

        if(log.isDebugEnabled()) {
            log.debug("getJobsForEnterprise called with doc: ", criteriaRoot);
        }
        
        if(!Utils.IsSSIEnabled()){
            if (log.isDebugEnabled()) {
                log.debug("Indexing is not enabled. Returning.");
            }
            return null;
        }

        int batchSize = criteriaRoot.getIntAttribute( "BatchSize" );
        int noOfBatches = criteriaRoot.getIntAttribute( "NumBatchesToBuffer" );
        String indexName = criteriaRoot.getAttribute( "IndexName" );
        String enterprise = getEnterpriseCode();
        MassSyncMode mode = null;

        SSIAgentHelper.validateIndexName(indexName);
        mode = SSIAgentHelper.validateAndGetMode(criteriaRoot.getAttribute( "Mode" ));
        YFCEntityDBHome dbh = Utils.getDBHomeForIndex(indexName);

        if (log.isDebugEnabled()) {
            log.debug( " working for enterprise: ", enterprise, " for index: ", indexName );
        }

        // The filter below always compares the enterprise column, so the table must have one
        // before any query is built.
        SSIAgentHelper.validateTableHasEnterprise(dbh);

        // The initial capacity is only a hint; the loop stops after noOfBatches jobs or as soon as
        // the paginator reports nothing left.
        List<Document> retdocs = new ArrayList<Document>( noOfBatches );

        //always work on all colonies of the enterprise
        List<String> colonies = YSCMultiColonyHelper.getColonies( (YFSContext) env, enterprise );

        if (log.isDebugEnabled()) {
            log.debug( " batchSize: ", batchSize, " ", "NumBatchesToBuffer", ": ", noOfBatches, " colonies: ", colonies );
        }

        // executeJob rebuilds this same filter from the job's mode and enterprise, reading the
        // index version again at execution time, so that a job selects rows by the same rules that
        // produced its range.
        PLTQueryBuilder where = whereClause( mode, dbh, enterprise, Utils.getCurrentIndexVersion( ctx, indexName ) );

        YFCDocument lastMessage = lastMessageCreated == null ? null : YFCDocument.getDocumentFor( lastMessageCreated );

        // Each successful next() yields one colony and one key range. For example, BatchSize 500
        // with NumBatchesToBuffer 3 gives at most three jobs of up to 500 rows each, or fewer when
        // next() returns false early.
        CyclicPaginator paginator = new CyclicPaginator( ctx, colonies, dbh, where, lastMessage, batchSize );

        for (int i=0; i < noOfBatches; i++) {
            if(paginator.next()) {
                String colony = paginator.getColony();
                Pair<String, String> batchKeys = paginator.getKeyRange();
                YFCDocument doc = createDoc(mode.name(), batchSize, colony, batchKeys.getFirst(), batchKeys.getSecond(), indexName, enterprise);
                retdocs.add(doc.getDocument());

                if (log.isDebugEnabled()) {
                    log.debug( " adding job: ", doc );
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug( " nothing left to do" );
                }
                break;
            }
        }

        if(retdocs.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("No job to do. Agent run finished");
            }
            return null;
        }

        //record the last keys on the last job so the next run continues from there
        paginator.insertLastKeys(YFCDocument.getDocumentFor(retdocs.get(retdocs.size()-1)));

        return retdocs;
    }

    /**
     * The attribute names here are the ones executeJob reads back. ActualMode holds the enum
     * constant's name so that MassSyncMode.valueOf can restore it.
     */
    private YFCDocument createDoc(String mode, int batchSize, String colId, String startPK, String endPK, String indexName, String enterprise) {
        YFCDocument doc = YFCDocument.createDocument( "Job" );
        YFCElement root = doc.getDocumentElement();
        root.setAttribute( "ActualMode", mode );
        root.setAttribute( "BatchSize", batchSize );
        root.setAttribute( "ColonyId", colId );
        root.setAttribute( "StartKey", startPK );
        root.setAttribute( "EndKey", endPK );
        root.setAttribute( "IndexName", indexName );
        root.setAttribute( "EnterpriseCode", enterprise );
        return doc;
    }

    /**
     * Runs one job produced above. It refuses to work when indexing is disabled and indexes only
     * rows inside the job's StartKey and EndKey range. The work runs inside a pushed pool
     * partition that carries the job's ColonyId as a fact.
     */
    @Override
    public void executeJob(YFSEnvironment env, Document executionMessage) {
        YFSContext ctx = (YFSContext) env;
        YFCElement msg = YFCDocument.getDocumentFor( executionMessage ).getDocumentElement();

        if(log.isDebugEnabled()) {
            log.debug("executeJob invoked with message: ", msg);
        }
        
        if(!Utils.IsSSIEnabled()){
            if (log.isDebugEnabled()) {
                log.debug("Indexing is not enabled. Returning.");
            }
            return;
        }


        String colony = msg.getAttribute( "ColonyId" );
        String indexName = msg.getAttribute( "IndexName" );
        YFCEntityDBHome dbhome = Utils.getDBHomeForIndex(indexName);
        String enterprise = msg.getAttribute( "EnterpriseCode" );
        String startPK = msg.getAttribute( "StartKey" );
        String endPK = msg.getAttribute( "EndKey" );
        int batchSize = msg.getIntAttribute( "BatchSize" );
        // This version is stamped on every row after indexing, and in VERSION_SYNC mode it is also
        // the upper bound in the filter.
        long currVersion = Utils.getCurrentIndexVersion( ctx, indexName );
        MassSyncMode mode = MassSyncMode.valueOf(msg.getAttribute( "ActualMode" ));
        PLTQueryBuilder whereclause = whereClause(mode, dbhome, enterprise, currVersion);
        SSIAgentHelper.appendKeyRange(whereclause, dbhome, startPK, true, endPK, true);

        if (log.isDebugEnabled()) {
            log.debug( "Using where clause: ", whereclause );
        }

        //begin iterating
        String partName = ctx.getPoolResolver().pushPartition(_partitionNamePrefix);

        try {
            ctx.getPoolResolver().addFact( "ColonyId", colony );
            try {
                indexAll( ctx, IndexManager.getInstance(), indexName, enterprise, dbhome, whereclause, batchSize, currVersion );
            } catch( Exception e ) {
                throw new YFCException( e, "SSI921_0011" );
            }
        } finally {
            ctx.getPoolResolver().popPartition(partName);
        }
    }

    /**
     * Works in three phases: load up to batchSize rows, add each row to an indexer batch keyed by
     * a fresh id object and submit it, then stamp IndexVersion on the loaded rows. The finally
     * block closes the indexer batch before the version phase starts. If building or submitting
     * the batch throws, no row gets the new version.
     */
    private static final void indexAll( final YFSContext ctx, IndexManager indexer, String indexName, String enterprise, final YFCEntityDBHome dbh, PLTQueryBuilder whereclause, int batchSize, long currVersion ) throws GenericClientException, MapperException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, SQLException {

        List<YFCEntity> batch = new ArrayList<YFCEntity>(batchSize);
        YFCEntity entity = null;
        Doc doc;
        DocVersion version;

        if (log.isDebugEnabled()) {
            log.debug("calling listWithWhere");
        }

        // Loads only the primary key and IndexVersion columns, placing at most batchSize entities
        // into batch. These same entities are later passed to the version update.
        dbh.listEntitiesWithWhereClause(ctx, whereclause, batch, batchSize, new HashSet<String>() {{add(Utils.getPKXmlName(dbh)); add("IndexVersion");}});

        if (log.isDebugEnabled()) {
            log.debug("listWithWhere returned ", batch.size(), " results");
        }
        
        //adapter from entity to doc ref
        class EntityRef implements DocRef {
            YFCEntity e;
            EntityRef(YFCEntity e) {this.e = e;}
        }

        // A new Object is distinct from every other one, so it separates this call's batch inside
        // the indexer through addToIndexBatch, batchIndex and closeBatch.
        final Object id = new Object();

        try {
            Iterator<YFCEntity> iterator = batch.iterator();

            while(true) {
                if(iterator.hasNext()) {
                    entity = iterator.next();
                } else {
                    break;
                }
                try {
                    if (log.isDebugEnabled()) {
                        log.debug( "submitting to batch: " + entity.getPrimaryKey() );
                    }

                    //work on a fresh copy holding only the primary key.
                    //These records are to be updated after the indexing.
                    YFCEntity entitycopy = dbh.newEntityInstance(ctx);
                    entitycopy.setAttrForXMLName(Utils.getPKXmlName(dbh), entity.getPrimaryKey());
                    // Marks the copy as an existing row, not as a new record to insert.
                    entitycopy.setNewRecord(false);
                    entity = entitycopy;
                    doc = indexer.parseEntity(entity);
                    // The document version is derived from the Modifyts value of the entity being
                    // indexed.
                    version = indexer.getDocVersion(Utils.toVersionLong((YTimestamp) entity.getValue("Modifyts")));
                    indexer.addToIndexBatch(ctx, id, indexName, enterprise, new EntityRef(entity), doc, version);
                } catch(DocException e) {
                    throw e;
                } catch(ClientException e) {
                    throw e;
                } catch(MapperException e) {
                    throw e;
                }
            }
            //we are all set
            if (log.isDebugEnabled()) {
                log.debug("calling indexer.batchIndex");
            }

            try {
                BatchResult idxresult = indexer.batchIndex(ctx, id, indexName);

                // Per-document failures do not abort the run. Each one is notified and queued as
                // an awaiting-index record, and processing moves on. Only a BatchClientException,
                // which concerns the whole batch, propagates.
                if(idxresult.hasExceptions()) {
                    log.warn("Exceptions were present in the batch response");

                    for(ResultStruct res : idxresult.getResultList()) {
                        if(res.getClientException() != null || res.getDocException() != null) {
                            // If a result carries both exceptions, the client exception is the one
                            // reported.
                            GenericClientException ex = res.getClientException() == null ? res.getDocException() : res.getClientException();
                            //custom exception to aid the notification process
                            YFCException yex = new YFCException(ex, "SSI921_0001");
                            yex.setAttribute("IndexName", indexName);
                            yex.setAttribute("ReferenceName", Utils.getDBHomeForIndex(indexName).getTableName());
                            yex.setAttribute("ReferenceValue", ((EntityRef) res.getRef()).e.getPrimaryKey());
                            yex.setAttribute("Reason", Utils.toString(ex.getInnermostCause()));
                            yex.setAttribute("Comments", "Comment_IndividualDocumentIndexingFailed_referEntityKey");
                            
                            //Notify
                            Notifier.getInstance().indexingFailed(ctx, yex);
                            
                            //add to YFS_AWAITING_INDEX to avoid discrepancies b/w DB and Index at a later stage
                            YFS_Awaiting_Index airec = IndexingHelper.insertAwaitingIndexRecord(ctx, ((EntityRef) res.getRef()).e);
                            log.warn("added awaiting index record: " + airec.getPrimaryKey());
                        }
                    }
                }
            } catch(BatchClientException e) {
                log.warn(e);
                throw e;
            }
        } finally {
            if (log.isDebugEnabled()) {
                log.debug("clearing the batch");
            }
            // Releases this call's batch in the indexer even when adding or submitting threw.
            indexer.closeBatch(id, indexName);
        }
        if (log.isDebugEnabled()) {
            log.debug(" updating index-version");
        }

        YFCDBException dbex = null;
        List<YFCEntity> alreadyLocked = null;
        // Example: of 100 rows, 7 are locked on attempt 1. The 93 updated rows are committed and
        // attempt 2 retries only those 7. If all 7 succeed, dbex is null and the loop ends. If
        // rows are still locked after the fifth attempt, the first lock error of that attempt is
        // thrown.
        for(int attempt = 1; attempt <= indexVersionUpdateAttempts; attempt++) {
            if(attempt > 1) {
                log.warn(batch.size(), " records couldn't be updated, possibly because they were already locked by another transaction. Another attempt will now be made. ");
            }

            alreadyLocked = new ArrayList<YFCEntity>();

            dbex = updateVersion(ctx, dbh, batch, alreadyLocked, currVersion, true);

            if(dbex == null) {
                break;
            }

            // Commits the rows updated in this attempt before retrying, so a later failure cannot
            // undo them and the next attempt touches only the rows left over.
            ctx.commit();

            // The next attempt works only on the entities that hit a lock error in this one.
            batch = alreadyLocked;
        }

        if(dbex != null) {
            // alreadyLocked is set by every attempt, so it holds the rows that were still locked
            // on the final try.
            log.warn(alreadyLocked.size(), " records couldn't be updated after ", indexVersionUpdateAttempts, " attempts. This run would partially fail. Please resolve the issue and re-run this agent. ");
            throw dbex;
        }

        if (log.isDebugEnabled()) {
            log.debug(" ...done updating index-version");
        }
    }

    /**
     * With lockThenUpdate, each row is first re-read by primary key under a lock. Rows failing
     * with the two listed error codes go into locked, and any other database error is rethrown.
     * The remaining rows receive currVersion through a reflectively obtained add-to-batch method,
     * and one executeBatch writes them. Returns the first lock error, or null if no row was
     * skipped.
     */
    private static YFCDBException updateVersion(final YFSContext ctx, final YFCEntityDBHome dbh, List<YFCEntity> entityList, List<YFCEntity> locked, long currVersion, boolean lockThenUpdate) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        YFCDBException firstdbe = null;

        if(lockThenUpdate) {
            if (log.isDebugEnabled()) {
                log.debug("lockThenUpdate was true");
            }
            //1. lock all entities
            List<YFCEntity> newlist = new ArrayList<YFCEntity>(entityList.size());
            YFCEntity newentity = null;
            if (log.isDebugEnabled()) {
                log.debug("entitylist size: " + entityList.size());
            }
            for(final YFCEntity entity : entityList) {
                try {
                    // Re-selects the row by its primary-key column, loading only the key and
                    // IndexVersion. A row that comes back null is dropped silently: it is neither
                    // updated nor added to locked.
                    newentity = dbh.selectEntityWithWhereClause(ctx, new PLTQueryBuilder(){{appendString(Utils.getColumnName(dbh, Utils.getPKXmlName(dbh)), "=", entity.getPrimaryKey());}}, true, false, new HashSet<String>() {{add(Utils.getPKXmlName(dbh)); add("IndexVersion");}});
                    if (newentity != null) {
                        newlist.add( newentity );
                    }
                } catch(YFCDBException dbe) {
                    //already locked records are collected for another attempt
                    if( dbe.getAttribute("ErrorCode").equals("YFC0101") || dbe.getAttribute("ErrorCode").equals("YFC0006")) {
                        if(firstdbe == null) {
                            firstdbe = dbe;
                        }
                        locked.add(entity);
                        continue;
                    } else {
                        throw dbe;
                    }
                }
            }

            // From here on only the freshly selected entities are updated, so rows that were
            // locked or not found are left out.
            entityList = newlist;
        }

        //2. add to batch
        if(entityList.size() > 0) {
            if (log.isDebugEnabled()) {
                log.debug("setting batch size: " + entityList.size() );
            }
            // The context batch size is set to exactly the number of rows about to be added.
            ctx.setBatchSize( entityList.size() );

            Method addToBatch = SSIAgentHelper.getAddToBatchMethod(ctx, dbh);
            if (log.isDebugEnabled()) {
                log.debug("addToBatch method obtained was: " + addToBatch);
            }
            for(YFCEntity entity : entityList) {
                entity.setIndex_Version( currVersion );
                // Invoked reflectively with dbh as the receiver and ctx and entity as arguments;
                // an exception thrown inside surfaces as InvocationTargetException.
                addToBatch.invoke( dbh, ctx, entity );
            }

            //3. execute batch
            if (log.isDebugEnabled()) {
                log.debug("calling executeBatch");
            }
            dbh.executeBatch(ctx);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("no entities to update");
            }
        }

        return firstdbe;
    }

    /**
     * Always restricts rows to the given enterprise. VERSION_SYNC also requires INDEX_VERSION
     * below the given version; for example, version 12 picks rows stamped 11 or lower. UNINDEXED
     * adds appendVoid on INDEX_VERSION, and FULL adds nothing more.
     */
    private static final PLTQueryBuilder whereClause(MassSyncMode mode, YFCEntityDBHome dbh, String enterprise, long version) {
        PLTQueryBuilder whereclause = PLTQueryBuilderHelper.createPLTQueryBuilder();

        whereclause.appendString(dbh.getEnterpriseColName(), "=", enterprise);

        switch(mode) {
        
        case VERSION_SYNC:
            whereclause.appendAND();
            whereclause.appendLong("INDEX_VERSION", "<", version);
            break;
        case UNINDEXED:
            whereclause.appendAND();
            // Only the UNINDEXED branch sets the DB home on the builder, and it does so before
            // calling appendVoid.
            whereclause.setCurrentDBHome( dbh );
            whereclause.appendVoid("INDEX_VERSION");
            break;
        case FULL:
            //nothing more...
            break;
        default:
            new RuntimeException( "Unhandled mode: " + mode);
        }

        return whereclause;
    }

}
