package com.pelmevel.yfc.dblayer;

import com.sterlingcommerce.woodstock.util.frame.colony.PoolNameResolver;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database context: a connection in a transaction, the user and program that run it.
 */
public interface YFCDBContext {

	/** The connection of the context. */
	Connection getConnection();

	/** The user running the context. */
	String getUserId();

	/** The program running the context. */
	String getProgId();

	/** Commits the transaction. */
	void commit() throws SQLException;

	/** Rolls the transaction back. */
	void rollback() throws SQLException;

	/** Adds a listener told when the transaction ends. */
	void addPostCommitListener(YFCPostCommitListener listener);

	/** The database's current time. */
	com.pelmevel.yfc.util.YFCDate getDBDate();

	/** The resolver of the pools the context's statements run on. */
	PoolNameResolver getPoolResolver();

	/** Tells whether data security filtering is switched off for the context; false unless set. */
	default boolean isDataSecurityExtensionDisabled() {
		// Contexts that keep the flag override both methods.
		return false;
	}

	/** Switches data security filtering off (true) or on; contexts that keep no such flag ignore it. */
	default void setDataSecurityExtensionDisabled(boolean disabled) {
	}
}
