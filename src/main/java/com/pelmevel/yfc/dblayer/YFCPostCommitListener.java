package com.pelmevel.yfc.dblayer;

/**
 * Told when the transaction of a context has ended.
 */
public interface YFCPostCommitListener {

	/**
	 * Called after the commit (success true) or the rollback (success false).
	 */
	void afterCommit(YFCDBContext ctx, boolean success);
}
