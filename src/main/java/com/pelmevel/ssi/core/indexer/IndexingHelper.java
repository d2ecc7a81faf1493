/*
 * Queues entity changes for search indexing within a context, and deletes documents from the index
 * immediately. Each queued submit writes an awaiting-index row and, when a document could be
 * built, adds an entry to a per-context list that a post-commit listener received when the list
 * was first created. submitForIndexing and submitForDeleting select entities through
 * canEntityBeIndexed. purgeIndexDocument deletes from the index at once and, if the client call
 * fails, sends a notification and leaves a delete-flagged awaiting row. The submit and purge paths
 * do nothing while SSI is disabled.
 */
package com.pelmevel.ssi.core.indexer;

import com.pelmevel.shared.dbi.YFS_Awaiting_Index;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.IndexManager;
import com.pelmevel.ssi.core.AwaitingIndexKey;
import com.pelmevel.ssi.core.TBIStruct;
import com.pelmevel.ssi.core.listener.IndexUpdateHandler;
import com.pelmevel.ssi.logging.Notifier;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.GenericClientException;
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.utils.SCUtils;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

public class IndexingHelper
{
	private static final YFCLogCategory logger = YFCLogCategory
	.instance(IndexingHelper.class);
	public static final String tmpIndexableObject = "tmpIndexableObject";
	/**
	 * Context user-object key under which the pending list is kept, giving one list per context.
	 */
	public static final String toBeIndexedList = "toBeIndexedList";

	private static void submit(YFSContext ctx, Doc io, YFCEntity entity) {
		submit(ctx, io, entity, false);
	}
	
	/**
	 * The list and its listener are created together on the first submit in a context, so the
	 * listener is registered once and later submits append to the same list object. The awaiting
	 * row is inserted even when io is null, so a change whose document could not be built is still
	 * recorded. The list entry carries the row's key and its creation timestamp as a version.
	 */
	private static void submit(YFSContext ctx, Doc io, YFCEntity entity, boolean delete) {
		if (Utils.IsSSIEnabled()) {
			if (logger.isDebugEnabled())
				logger.debug("submitting following index update to ctx cache: "
						+ io);
			List<TBIStruct> tbiList = (List<TBIStruct>) ctx
					.getUserObject(toBeIndexedList);
			if (tbiList == null) {
				tbiList = new ArrayList<TBIStruct>();
				ctx.setUserObject(toBeIndexedList, tbiList);
				ctx.addPostCommitListener(new IndexUpdateHandler(tbiList));
			}

			YFS_Awaiting_Index ai = insertAwaitingIndexRecord(ctx, entity, delete);
			if (io != null) {
				tbiList.add(new TBIStruct(Utils.getIndexName(entity), entity
						.getEnterpriseColValue(), io,
						new AwaitingIndexKey(ai.getPrimaryKey()),Utils.toVersionLong(ai.getCreatets())));

			}
		}
	}

	/**
	 * When the entity needs delayed sync, or parsing throws MapperException, io stays null and
	 * only the awaiting row is written.
	 */
	public static void submit(YFSContext ctx, YFCEntity entity) {
		if (Utils.IsSSIEnabled()) {
			try {
				Doc io = null;
				if(!entity.isDelayedSyncRequired())
					io = IndexManager.getInstance().parseEntity(entity);
				submit(ctx, io, entity);
			} catch (MapperException e) {
				e.printStackTrace();
				submit(ctx, null, entity);
			}
		}
	}

	/**
	 * Submits only when the entity's own index is dirty and the entity can be indexed, then clears
	 * the dirty flag, so further calls do nothing until the entity is marked dirty again.
	 */
	public static void submitForIndexing(YFSContext ctx, YFCEntity entity) {
		if (!Utils.IsSSIEnabled()) {
			return;
		}
		logger.beginTimer("submitForIndexing");
		String indexName = Utils.getIndexName(entity);
		boolean isIndexDirty = entity.isIndexDirty(indexName);
		if (isIndexDirty
				&& canEntityBeIndexed(entity)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Is Index Dirty : " + isIndexDirty);
			}
			submit(ctx, entity);
			entity.resetDirtyIndex(indexName);
		}
		logger.endTimer("submitForIndexing");
	}

	/**
	 * Builds a delete document from the primary key and queues it with the delete flag; if parsing
	 * fails, nothing is queued and no awaiting row is written.
	 */
	public static void submitForDeleting(YFSContext ctx, YFCEntity entity) {
		if (!Utils.IsSSIEnabled()) {
			return;
		}
		if (canEntityBeIndexed(entity)) {
			String indexName = Utils.getIndexName(entity);
			try {
				Doc io = IndexManager.getInstance().parseKeyForDelete(indexName,
	                    "details", entity.getPrimaryKey());
				submit(ctx, io, entity, true);
			} catch (MapperException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when both the Utils and the SCUtils checks pass.
	 */
	public static boolean canEntityBeIndexed(YFCEntity entity) {
	    boolean entityBeingIndexed = true;
		if (Utils.canEntityBeIndexed(entity)) {
			if(!SCUtils.canEntityBeIndexed(entity)){
				entityBeingIndexed = false;
			}
			return entityBeingIndexed;
		} else {
			return false;
		}
	}

	/**
	 * Deletes from the index at once without going through the per-context list, and only for
	 * entities whose home is marked as used for indexing.
	 */
	public static void purgeIndexDocument(YFSContext ctx, YFCEntity entity) {
		if (!Utils.IsSSIEnabled()) {
			return;
		}
		
		YFCEntityDBHome dbHome = entity.getDBHomeInstance();
		if (dbHome.isUsedForIndexing()) {

			if (logger.isVerboseEnabled()) {
				logger.verbose("Inside purgeIndexDocument");
			}
			deleteFromIndex(ctx, entity);
		}
	}

	private static void deleteFromIndex(YFSContext ctx, YFCEntity entity) {
		if (!Utils.IsSSIEnabled()) {
			return;
		}
		String indexName = Utils.getIndexName(entity);
		try {
			// An index that is not in the available list is skipped with a warning instead of
			// being sent to the client.
			if(!Utils.getAvailableIndexes(ctx).contains(indexName)) {
				logger.warn(
					"entity " + entity + 
					" to be deleted from index, is not part of any configured indexes"
				);
				return;
			}
			
			Doc io = IndexManager.getInstance().parseKey(indexName,
                    "details", entity.getPrimaryKey());
			IndexManager.getInstance().delete(ctx, indexName, io);
		} catch (MapperException e) {
			e.printStackTrace();
		} catch (GenericClientException e) {
			if (logger.isDebugEnabled())
				logger.debug("Failed to delete");
			YFCException yex = new YFCException(e, "SSI921_0002");
			yex.setAttribute("IndexName", indexName);
			yex.setAttribute("ReferenceName",
					Utils.getDBHomeForIndex(indexName).getTableName());
			yex.setAttribute("ReferenceValue", 
					Utils.toString(entity.getKey()));
			yex.setAttribute("Reason",
					Utils.toString(e.getInnermostCause()));
			yex.setAttribute("Comments",
					"Comment_IndividualDocumentDeleteFailed_referEntityKey");
			Notifier.getInstance().deleteFailed(ctx, yex);
			insertAwaitingIndexRecord(ctx, entity, true);
		}
	}

	public static YFS_Awaiting_Index insertAwaitingIndexRecord(YFSContext ctx,
			YFCEntity entity) {
		YFS_Awaiting_Index tmpRec = insertAwaitingIndexRecord(ctx, entity, false);
		return tmpRec;
	}

	private static YFS_Awaiting_Index insertAwaitingIndexRecord(YFSContext ctx,
			YFCEntity entity, boolean ToDelete) {
		return insertAwaitingIndexRecord(ctx, entity.getDBHomeInstance().getEntityName(),
				entity.getPrimaryKey(), ToDelete);
	}
	
	/**
	 * Writes a row naming the entity and its key, setting the delete flag only when ToDelete is
	 * true, and returns it so callers can use its primary key and creation time.
	 */
	public static YFS_Awaiting_Index insertAwaitingIndexRecord(YFSContext ctx,String entityName,String entityKey, boolean ToDelete) {
		YFS_Awaiting_Index tmpRec;
		tmpRec = YFS_Awaiting_Index.newInstance(ctx);
		tmpRec.setEntity_Name(entityName);
		tmpRec.setEntity_Key(entityKey);
		if (ToDelete)
			tmpRec.setDelete();
		tmpRec.insert();
		return tmpRec;
	}


}
