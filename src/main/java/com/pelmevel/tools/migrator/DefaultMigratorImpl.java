package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.sql.SQLException;

/**
 * The base of a migration step: migrate(ctx, restartInfo) does the step's work. The restart info
 * element records which steps are done (MigrationStatus="Y"), so a rerun with the same restart
 * info skips them.
 */
public abstract class DefaultMigratorImpl {

	/**
	 * Does the step's work.
	 */
	public abstract void migrate(YFSContext ctx, YFCElement restartInfo) throws Exception;

	/**
	 * Tells whether the element is marked done.
	 */
	public boolean getMigrationStatus(YFCElement element) {
		return element.getBooleanAttribute("MigrationStatus");
	}

	/**
	 * Marks the element done, or not.
	 */
	public void setMigrationStatus(boolean done, YFCElement element) {
		// Only the element in memory changes. A rerun skips the step only if the caller keeps this
		// restart info.
		element.setAttribute("MigrationStatus", done);
	}

	/**
	 * Commits the context.
	 */
	public void commit(YFSContext ctx) throws SQLException {
		ctx.commit();
	}

	/**
	 * Rolls the context back.
	 */
	public void rollback(YFSContext ctx) throws SQLException {
		ctx.rollback();
	}
}
