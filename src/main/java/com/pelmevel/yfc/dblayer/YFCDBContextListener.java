package com.pelmevel.yfc.dblayer;

import java.sql.SQLException;

/**
 * Told by a context before its transaction is committed (YFSContext.addListener).
 */
public interface YFCDBContextListener {

	/**
	 * Called before the commit; a thrown exception stops the commit.
	 */
	void beforeCommit(YFCDBContext ctx) throws SQLException;
}
