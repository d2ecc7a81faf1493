/*
 * Hands out batches of primary-key ranges by cycling over colonies, with one EntityListHelper per
 * colony, so each successful call to next yields one batch from the next colony that still has
 * rows. Resume keys come from the previous run's last job message. Each batch's end key updates
 * that same map, and insertLastKeys writes the map back into a job message. getColony and
 * getKeyRange read currentResult, so they are only valid after next returned true. next sets
 * currentResult to null when every helper is exhausted.
 */
package com.pelmevel.ssi.agent;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.logging.SSILogCategory;
import com.pelmevel.ssi.utils.Pair;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CyclicPaginator {

	private final static SSILogCategory log = SSILogCategory.instance(CyclicPaginator.class);
	
	/**
	 * Maps colony id to the end primary key of the latest batch from that colony. A colony with no
	 * entry gets a null start key for its helper.
	 */
	private final Map<String,String> lastkeys;
	final List<EntityListHelper> helper;
	/**
	 * Never reset, so the rotation continues across calls. With 3 helpers and ptr at 4, the next
	 * helper tried is 4 % 3 = 1.
	 */
	final AtomicInteger ptr;

	public CyclicPaginator(YFSContext ctx, List<String> colonies, YFCEntityDBHome dbh,
			PLTQueryBuilder whereclause, YFCDocument lastMessage, int batchSize) {
		
		if (lastMessage == null) {
			lastkeys = new HashMap<>();
		} else {
			lastkeys = parseLastKeys(lastMessage);
			if (log.isDebugEnabled()) {
				log.debug(" lastKeys from previous run: ", lastkeys, " based on the last message: ", lastMessage);
			}
		}
		
		ptr = new AtomicInteger(0);
		helper = new ArrayList<>();
		for (String colony: colonies) {
			if (log.isDebugEnabled()) {
				log.debug(" creating helper for colony: ", colony);
			}
			helper.add(new EntityListHelper(ctx, colony, dbh, batchSize, lastkeys.get(colony), whereclause));
		}
	}
	
	Pair<String,Pair<String,String>> currentResult = null;
	public boolean next() {
		// Tries each helper at most once per call before reporting that nothing is left. With an
		// empty colony list the loop never runs and next returns false.
		for (int i=0; i<helper.size(); i++) {
			int ptr1 = ptr.getAndIncrement()%helper.size();
			EntityListHelper h = helper.get(ptr1);
			Pair<String,String> batchKeys = h.nextBatch();
			if (batchKeys != null) {
				String col = h.getColonyId();
				currentResult = new Pair<>(col, batchKeys);
				// Recording the end key here is what lets insertLastKeys resume each colony after
				// its last handed-out batch.
				lastkeys.put(col, batchKeys.getSecond());
				return true;
			}
		}
		currentResult = null;
		return false;
	}

	public String getColony() {
		return currentResult.getFirst();
	}

	public Pair<String,String> getKeyRange() {
		return currentResult.getSecond();
	}

	public void insertLastKeys(YFCDocument lastMessage) {
		if (log.isDebugEnabled()) {
			log.debug(" adding lastKeys to last job: ", lastkeys);
		}
		YFCElement lastKeysElement = lastMessage.getDocumentElement().createChild(SSIAgentConsts._lastKeys);
		for (Map.Entry<String,String> entry: lastkeys.entrySet()) {
			YFCElement elem = lastKeysElement.createChild(SSIAgentConsts._lastKey);
			elem.setAttribute("ColonyId", entry.getKey());
			elem.setAttribute(SSIAgentConsts._key, entry.getValue());
		}
	}
	
	private Map<String,String> parseLastKeys(YFCDocument lastKeysDoc) {
		// Expects the LastKeys/LastKey/Key layout that insertLastKeys writes.
		YFCElement lastKeysElement = lastKeysDoc.getDocumentElement().getChildElement(SSIAgentConsts._lastKeys);
		Map<String,String> map = new HashMap<>();
		for (YFCElement lastkey: lastKeysElement.getChildren(SSIAgentConsts._lastKey)) {
			map.put(lastkey.getAttribute("ColonyId"),lastkey.getAttribute(SSIAgentConsts._key));
		}
		return map;
	}


}
