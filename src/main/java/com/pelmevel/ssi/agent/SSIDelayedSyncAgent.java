/*
 * Syncs a search index from pending awaiting-index rows for one indexed entity type. getJobs
 * splits rows older than a cutoff into key-range Job messages, cycling over colonies through
 * CyclicPaginator, up to NumBatchesToBuffer jobs per run. It stores resume keys in the last job,
 * which the next getJobs call receives as lastMessageCreated. executeJob reloads one job's rows
 * inside a colony partition, then batch-indexes current entity data and deletes removed entities
 * from the index. It re-queues individual failures as new awaiting-index rows and finally deletes
 * the rows it processed. Both methods return early when indexing is disabled.
 */
package com.pelmevel.ssi.agent;

import com.pelmevel.shared.dbclasses.YFS_Awaiting_IndexDBHome;
import com.pelmevel.shared.dbi.YFS_Awaiting_Index;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.core.indexer.IndexingHelper;
import com.pelmevel.ssi.logging.Notifier;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.provider.BatchClientException;
import com.pelmevel.ssi.provider.BatchResult;
import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.DocException;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.GenericClientException;
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.provider.ResultStruct;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

@SuppressWarnings("deprecation")
public class SSIDelayedSyncAgent extends YCPAbstractAgent {

	private final static SSILogCategory log = SSILogCategory
			.instance(SSIDelayedSyncAgent.class);
	
	/**
	 * Partition name pushed by executeJob before it touches colony data.
	 */
	final static String _partitionNamePrefix = SSIDelayedSyncAgent.class.getName();

	/**
	 * Returns null rather than an empty list when indexing is disabled or no rows qualify.
	 */
	public List<Document> getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		YFSContext ctx = (YFSContext)env;

		YFCElement criteriaRoot = YFCDocument.getDocumentFor(criteria).getDocumentElement();
		
		if (log.isDebugEnabled()) {
			log.debug("getJobs called with doc: ", criteriaRoot);
		}

		if(!Utils.IsSSIEnabled()) {
			if (log.isDebugEnabled()) {
				log.debug("Indexing is not enabled. Returning.");
			}
			return null;
		}
		
		// batchSize caps the rows per paginator query and, through the job's BatchSize attribute,
		// the rows executeJob loads.
		int batchSize = criteriaRoot.getIntAttribute(SSIAgentConsts._batchSize);
		int noOfBatches = criteriaRoot.getIntAttribute(SSIAgentConsts._noBatchesToBuffer);
		String indexName = criteriaRoot.getAttribute(SSIAgentConsts._indexName);
		
		String sOlderThanSeconds = criteriaRoot.getAttribute(SSIAgentConsts._olderThanSeconds);
		YTimestamp olderThan = null;
		String colonyId = criteriaRoot.getAttribute("ColonyId");
		SSIAgentHelper.validateIndexName(indexName);
		// The cutoff is copied into every job, so executeJob applies the same Createts bound that
		// getJobs paged over.
		olderThan = SSIAgentHelper.validateAndGetOlderThan(ctx, sOlderThanSeconds);
		if(colonyId!=null) {
			SSIAgentHelper.validateColonyId(ctx, colonyId);
		}
		
		if (log.isDebugEnabled()) {
			log.debug(" working on records older than: ", olderThan, " for index: ", indexName);
		}
		String entityName = Utils.getDBHomeForIndex(indexName).getEntityName();
		List<Document> retdocs = new ArrayList<>(noOfBatches);
		List<String> colonies = new ArrayList<>();
		// A void ColonyId means every colony returned by getAllColonies is paged.
		if (!YFCCommon.isVoid(colonyId)) {
			colonies.add(colonyId);
		} else {
			colonies.addAll(SSIAgentHelper.getAllColonies(ctx));
		}
		if (log.isDebugEnabled()) {
			log.debug(" batchSize: ", batchSize, " ", SSIAgentConsts._noBatchesToBuffer, ": ", noOfBatches, " colonies: ", colonies);
		}
		
		YFS_Awaiting_IndexDBHome dbh = YFS_Awaiting_IndexDBHome.getInstance();
		// Rows of this entity type created before the cutoff. This one builder is the template
		// given to every colony's helper.
		PLTQueryBuilder where = whereClause(dbh, entityName, olderThan);

		YFCDocument lastMessage = lastMessageCreated == null? null : YFCDocument.getDocumentFor(lastMessageCreated);
		CyclicPaginator paginator = new CyclicPaginator(ctx, colonies, dbh, where, lastMessage, batchSize);
		// Stops at noOfBatches jobs or when the paginator runs dry. For example, with colony A
		// holding one batch and B three, the jobs come out as A1, B1, B2, B3.
		for (int i=0; i<noOfBatches; i++) {
			if (paginator.next()) {
				String colony = paginator.getColony();
				Pair<String,String> batchKeys = paginator.getKeyRange();
				YFCDocument doc = createDoc(batchSize, colony, batchKeys.getFirst(), batchKeys.getSecond(), indexName, olderThan);
				retdocs.add(doc.getDocument());
				if (log.isDebugEnabled()) {
					log.debug(" adding job: ", doc);
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug(" nothing left to do");
				}
				break;
			}
		}
		
		if (retdocs.size() == 0) {
			if (log.isDebugEnabled()) {
				log.debug("No job to do. Agent run finished");
			}
			return null;
		}
		// the last job carries the per-colony resume keys for the next run
		paginator.insertLastKeys(YFCDocument.getDocumentFor(retdocs.get(retdocs.size()-1)));
		return retdocs;
	}
	
	/**
	 * The Job message carries everything executeJob needs, so it never rereads the agent criteria.
	 */
	private YFCDocument createDoc(int batchSize, String colId, String startPK, String endPK, String indexName, YTimestamp olderThan) {
		YFCDocument doc = YFCDocument.createDocument("Job");
		YFCElement root = doc.getDocumentElement();
		root.setAttribute(SSIAgentConsts._batchSize, batchSize);
		root.setAttribute("ColonyId", colId);
		root.setAttribute(SSIAgentConsts._startPK, startPK);
		root.setAttribute(SSIAgentConsts._endPK, endPK);
		root.setAttribute(SSIAgentConsts._indexName, indexName);
		root.setAttribute(SSIAgentConsts._olderThanTS, olderThan);
		return doc;
	}

	public void executeJob(YFSEnvironment env, Document executionMessage) throws Exception {
		YFSContext ctx = (YFSContext)env;
		YFCElement msg = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();

		if (log.isDebugEnabled()) {
			log.debug("executeJob invoked with message: ", msg);
		}
		if(!Utils.IsSSIEnabled()) {
			if (log.isDebugEnabled()) {
				log.debug("Indexing is not enabled. Returning.");
			}
			return ;
		}
		
		String colony = msg.getAttribute("ColonyId");
		String indexName = msg.getAttribute(SSIAgentConsts._indexName);
		YFCEntityDBHome edbh = Utils.getDBHomeForIndex(indexName);
		String entityName = edbh.getEntityName();

		YTimestamp olderThan = msg.getYTimestampAttribute(SSIAgentConsts._olderThanTS);
		
		String startPK = msg.getAttribute(SSIAgentConsts._startPK); 
		String endPK = msg.getAttribute(SSIAgentConsts._endPK);
		
		int batchSize = msg.getIntAttribute(SSIAgentConsts._batchSize);

		YFS_Awaiting_IndexDBHome dbh = YFS_Awaiting_IndexDBHome.getInstance();
		PLTQueryBuilder whereclause = whereClause(dbh, entityName, olderThan);
		// Adds the job's StartKey..EndKey range to the same entity-name and Createts conditions
		// getJobs used, selecting the rows that batch was built from.
		SSIAgentHelper.appendKeyRange(whereclause, dbh, startPK, true, endPK, true);

		if (log.isDebugEnabled()) {
			log.debug("Using where clause: ", whereclause);
		}

		// Queries, index updates and row deletes all run under this partition with the job's
		// ColonyId fact. The partition is popped in finally.
		String partName = ctx.getPoolResolver().pushPartition(_partitionNamePrefix);
		try {
			ctx.getPoolResolver().addFact("ColonyId", colony);
			List<YFS_Awaiting_Index> records = new ArrayList<>(batchSize);
			if (log.isDebugEnabled()) {
				log.debug("calling listWithWhere in awaiting-index table");
			}
			// Loads at most batchSize awaiting-index rows.
			dbh.listWithWhere(ctx, whereclause, records, batchSize);
			if (log.isDebugEnabled()) {
				log.debug(records.size(), " awaiting-index records to process");
			}

			// Sets collapse several rows for the same entity key into one action.
			Set<String> toupdate = new HashSet<>();
			Set<String> todelete = new HashSet<>();
			for (YFS_Awaiting_Index record: records) {
				String entitykey = record.getEntity_Key();
				boolean delete = record.isDelete();
				if (delete) {
					todelete.add(entitykey);
				} else {
					toupdate.add(entitykey);
				}
			}
			// A key with any delete row is only deleted, never reindexed. If key K has one update
			// row and one delete row, todelete is {K} and toupdate is empty.
			toupdate.removeAll(todelete);
			
			if (log.isDebugEnabled()) {
				log.debug(" to update: ", toupdate.size(), " to delete: ", todelete.size());
			}
			
			IndexManager indexer = IndexManager.getInstance();
			
			// This object names the batch inside IndexManager. The finally block closes it even if
			// adding or indexing throws.
			Object id = new Object();
			try {
				// reference handed to the batch so failed results can be traced back to their entity key
				class RecordRef implements DocRef {
					String entitykey;
					RecordRef(String key) {this.entitykey=key;}
				}
				for (final String key: toupdate) {
					YFCEntity entity = edbh.selectEntityWithPK(ctx, key);
					// An entity missing from its table is skipped, but its awaiting-index rows are
					// still deleted at the end.
					if (entity == null) {
						if (log.isDebugEnabled()) {
							log.debug("entity for key: ", key, " was not found in ", edbh.getTableName(), " table");
						}
						continue;
					}
					String enterprise = entity.getEnterpriseColValue();
					try {
						if (log.isDebugEnabled()) {
							log.debug(" submitting to batch: ", entity.getPrimaryKey());
						}
						// The document version is derived from the entity's Modifyts.
						indexer.addToIndexBatch(ctx, id, indexName, enterprise,
								new RecordRef(key), indexer.parseEntity(entity),
								indexer.getDocVersion(Utils.toVersionLong((YTimestamp)entity.getValue("Modifyts"))));
					} catch (DocException e) {
						throw e;
					} catch (ClientException e) {
						throw e;
					} catch (MapperException e) {
						throw e;
					}
				}

				try {
					if (log.isDebugEnabled()) {
						log.debug("calling indexer.batchIndex");
					}
					BatchResult idxresult = indexer.batchIndex(ctx, id, indexName);
					// Per-document failures do not fail the job. Each one is notified and
					// re-queued as a new non-delete awaiting-index row, so a later run retries it.
					if (idxresult.hasExceptions()) {
						log.warn("Exceptions were present in the batch response");
						for (ResultStruct res: idxresult.getResultList()) {
							if (res.getClientException() != null || res.getDocException() != null) {
								// When a result has both a client and a document exception, the
								// client exception is reported.
								GenericClientException ex = res.getClientException() ==null? res.getDocException(): res.getClientException();
								YFCException yex = new YFCException(ex, "SSI921_0001");
								yex.setAttribute("IndexName", indexName);
								yex.setAttribute("ReferenceName", Utils.getDBHomeForIndex(indexName).getTableName());
								yex.setAttribute("ReferenceValue", ((RecordRef)res.getRef()).entitykey);
								yex.setAttribute("Reason", Utils.toString(Utils.getInnermostCause(ex)));
								yex.setAttribute("Comments", "Comment_IndividualDocumentIndexingFailed_referEntityKey");
								Notifier.getInstance().indexingFailed(ctx, yex);
								YFS_Awaiting_Index airec = IndexingHelper.insertAwaitingIndexRecord(ctx, entityName, ((RecordRef)res.getRef()).entitykey, false);
								log.warn("added awaiting index record: ", airec.getPrimaryKey());
							}
						}
					}
				} catch (BatchClientException e) {
					log.error(e);
					throw e;
				}
			} finally {
				if (log.isDebugEnabled()) {
					log.debug("clearing the batch");
				}
				indexer.closeBatch(id, indexName);
			}
			
			// Index deletes run only after the update batch has been closed.
			for (String key: todelete) {
				try {
					if (log.isDebugEnabled()) {
						log.debug(" deleting from index entity-key: ", key);
					}
					indexer.delete(ctx, indexName, indexer.parseKey(indexName, "details",key));
				} catch (DocException ex) {
					throw ex;
				} catch (ClientException ex) {
					YFCException yex = new YFCException(ex, "SSI921_0002");
					yex.setAttribute("IndexName", indexName);
					yex.setAttribute("ReferenceName", Utils.getDBHomeForIndex(indexName).getTableName());
					yex.setAttribute("ReferenceValue", Utils.toString(key));
					yex.setAttribute("Reason", Utils.toString(ex.getInnermostCause()));
					yex.setAttribute("Comments", "Comment_IndividualDocumentDeleteFailed_referEntityKey");
					Notifier.getInstance().deleteFailed(ctx, yex);
					YFS_Awaiting_Index airec = IndexingHelper.insertAwaitingIndexRecord(ctx, entityName, key, true);
					log.warn("added awaiting index record: ", airec.getPrimaryKey());
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug("index updated successfully. Removing awaiting-index records");
			}
			// Deletes every fetched row, including rows for skipped entities and rows whose
			// failures were re-queued as new rows.
			for (YFS_Awaiting_Index rec: records) {
				rec.delete();
			}
			if (log.isDebugEnabled()) {
				log.debug("...finished removing awaiting-index records");
			}

			if (log.isDebugEnabled()) {
				log.debug("executeJob completed");
			}
		} finally {
			ctx.getPoolResolver().popPartition(partName);
		}
	}
	
	/**
	 * Matches rows whose EntityName equals entityName and whose Createts is strictly before
	 * olderThan.
	 */
	private static PLTQueryBuilder whereClause(YFCEntityDBHome dbh, String entityName, YTimestamp olderThan) {
		PLTQueryBuilder whereclause = PLTQueryBuilderHelper.createPLTQueryBuilder();
		whereclause.appendString(Utils.getColumnName(dbh, "EntityName"),"=", entityName);
		whereclause.appendAND();
		whereclause.appendYTimestamp(Utils.getColumnName(dbh, "Createts"),"<", olderThan);
		return whereclause;
	}
}
