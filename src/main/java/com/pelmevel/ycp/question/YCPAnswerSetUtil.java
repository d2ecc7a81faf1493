package com.pelmevel.ycp.question;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

/**
 * Saves the answer sets held by an owning record (a customer, ...).
 */
public class YCPAnswerSetUtil {

	/**
	 * Deletes the removed answer sets, then saves each answer set of the list (inserted when new,
	 * else updated), tied to the owner: its OWNER_TABLE and OWNER_KEY columns, where its table has
	 * them, are set to the owner's table code and key. bValidate is for callers that check the
	 * answers first; the sets given here are saved as they are.
	 */
	public static void updateAnswerSets(YFSContext ctx, boolean bValidate, List answerSets, List deletedAnswerSets,
			String ownerTableCode, String ownerKey) {
		// Null lists are skipped. Removed sets are deleted before the remaining ones are saved.
		// Every element must be a YFCEntity, else ClassCastException.
		if (deletedAnswerSets != null) {
			for (Object o : deletedAnswerSets) {
				YFCEntity<?> e = (YFCEntity<?>) o;
				e.setDBContext(ctx);
				e.delete();
			}
		}
		if (answerSets != null) {
			for (Object o : answerSets) {
				YFCEntity<?> e = (YFCEntity<?>) o;
				e.setDBContext(ctx);
				// The owner columns are set only where the set's table defines them. Sets of other
				// tables are saved without them.
				if (e.getDBHomeInstance().getEntity().getAttributeByColumnName("OWNER_TABLE") != null) {
					e.setColumnValue("OWNER_TABLE", ownerTableCode);
				}
				if (e.getDBHomeInstance().getEntity().getAttributeByColumnName("OWNER_KEY") != null) {
					e.setColumnValue("OWNER_KEY", ownerKey);
				}
				e.updateRecursive();
			}
		}
	}
}
