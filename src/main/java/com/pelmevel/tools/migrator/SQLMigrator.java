package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A migration step that runs SQL: the restart info holds an SQLMigrateList of SQLMigrate
 * elements, each with SQL children whose text is one statement. Every element done is marked
 * MigrationStatus="Y", so a rerun with the same restart info skips it.
 */
public class SQLMigrator extends DefaultMigratorImpl {

	private static YFCLogCategory cat = YFCLogCategory.instance(SQLMigrator.class);

	/**
	 * Runs each SQLMigrate not yet done, then marks the restart info done and commits.
	 */
	public void migrate(YFSContext ctx, YFCElement restartInfo) throws Exception {
		// A step already marked done does nothing, not even a commit.
		if (getMigrationStatus(restartInfo)) {
			return;
		}
		YFCElement list = restartInfo.getChildElement("SQLMigrateList");
		if (list != null) {
			for (YFCElement sqlMigrate : list.getChildren("SQLMigrate")) {
				if (!getMigrationStatus(sqlMigrate)) {
					processSQLMigrate(ctx, sqlMigrate);
					// Committed before it is marked. If a statement fails, this SQLMigrate stays
					// unmarked and runs again in full next time, while the ones before it stay
					// done.
					commit(ctx);
					setMigrationStatus(true, sqlMigrate);
				}
			}
		}
		// Marked even when there is no SQLMigrateList.
		setMigrationStatus(true, restartInfo);
		commit(ctx);
	}

	/**
	 * Runs the statements of one SQLMigrate on the context's connection.
	 */
	public void processSQLMigrate(YFSContext ctx, YFCElement sqlMigrate) throws Exception {
		for (YFCElement sql : sqlMigrate.getChildren("SQL")) {
			// getTextContent joins the text of all child nodes.
			String text = sql.getDOMNode().getTextContent().trim();
			if (cat.isVerboseEnabled()) {
				cat.verbose("Running " + text);
			}
			try (Statement st = ctx.getConnection().createStatement()) {
				st.execute(text);
			} catch (SQLException e) {
				// The error carries the failing statement's text, and the later statements are not
				// run.
				throw new YFCDBException(e, text);
			}
		}
	}
}
