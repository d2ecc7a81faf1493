/*
 * Reads one colony's rows in primary-key order, one batch per call, and returns each batch's first
 * and last primary keys. Each nextBatch builds a where clause from the template, adds a key range
 * after lastKey and key ordering, and queries inside a pushed pool partition carrying the ColonyId
 * fact. It then moves lastKey to the batch's last key. Once a query returns no rows, the done flag
 * latches and later calls return null without querying.
 */
package com.pelmevel.ssi.agent;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EntityListHelper  {
	
	private final static SSILogCategory log = SSILogCategory.instance(EntityListHelper.class);
	final YFSContext ctx;
	final String colony;
	final YFCEntityDBHome dbh;
	final int batchSize;
	final PLTQueryBuilder wheretemplate;
	
	/**
	 * Starts as the resume key from the previous run and advances to the end key of each returned
	 * batch.
	 */
	String lastKey;
	
	public EntityListHelper(YFSContext ctx, String colony, YFCEntityDBHome dbh,
			int batchSize, String lastKey, PLTQueryBuilder wheretemplate) {
		
		this.ctx = ctx;
		this.colony = colony;
		this.dbh = dbh;
		this.batchSize = batchSize;
		this.lastKey = lastKey;
		this.wheretemplate = wheretemplate;
	}
	
	boolean done = false;
	public Pair<String, String> nextBatch() {
		if (done) {
			if (log.isDebugEnabled()) {
				log.debug("already done. returning");
			}
			return null;
		}
		// The ColonyId fact is added inside this pushed partition. The finally block pops it even
		// if the query throws.
		String partId = ctx.getPoolResolver().pushPartition(EntityListHelper.class.getName());
		try {
			ctx.getPoolResolver().addFact("ColonyId", colony);
			
			// A new builder is made from the template on each call, and the key range is appended
			// to it. The template object itself is shared by every colony's helper.
			PLTQueryBuilder whereclause = new PLTQueryBuilder(wheretemplate);
			SSIAgentHelper.appendKeyRange(whereclause, dbh, lastKey, false, null, false);
			SSIAgentHelper.setOrderByKey(whereclause, dbh);

			if (log.isDebugEnabled()) {
				log.debug(" from colony: ", colony, " querying with where clause: ", whereclause);
			}
			if (log.isDebugEnabled()) {
				log.debug(" batchSize: ", batchSize);
			}
			List<YFCEntity> entities = new ArrayList<>(batchSize);
			// Fetches at most batchSize rows. The attribute set holds only the primary-key XML
			// name.
			dbh.listEntitiesWithWhereClause(ctx, whereclause, entities, batchSize, new HashSet<String>(){{
				add(Utils.getPKXmlName(dbh));
			}});
			if (log.isDebugEnabled()) {
				log.debug(" no. of results returned: ", entities.size());
			}
			
			if (entities.size() == 0) {
				if (log.isDebugEnabled()) {
					log.debug(" colony ", colony, " is done");
				}
				done = true;
				return null;
			}
			// The rows are ordered by key, so the first and last rows bound the batch. For a
			// batchSize of 3 returning k1, k2, k3, the result is (k1, k3) and lastKey becomes k3.
			String startPK = entities.get(0).getPrimaryKey();
			String endPK = entities.get(entities.size()-1).getPrimaryKey();
			lastKey = endPK;
			Pair<String,String> retval = new Pair<>(startPK, endPK); 
			if (log.isDebugEnabled()) {
				log.debug("returning: ", retval);
			}
			return retval;
		} finally {
			ctx.getPoolResolver().popPartition(partId);
		}
	}

	public String getColonyId() {
		return colony;
	}

}
