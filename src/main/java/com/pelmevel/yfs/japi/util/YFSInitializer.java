package com.pelmevel.yfs.japi.util;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Boots the platform: reads the entity definitions, creates the tables and sequences that are missing, then
 * runs the module initializers named by yfs.module.initializers (comma-separated classes), each
 * once, then runs the extensions of POST_INITIALIZATION_EP. When the process ends, the extensions
 * of RuntimeShutdownEP are run. A process that makes a context before it began its start is
 * started then (initializeForContext).
 */
public class YFSInitializer {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSInitializer.class);
	/**
	 * Read and written only inside the synchronized initialize.
	 */
	private static boolean _initialized = false;
	/**
	 * Volatile because initializeForContext reads it without taking the lock.
	 */
	private static volatile boolean _started = false;

	/**
	 * Reads the entity definitions into the entity repository.
	 */
	public static void initializeEntityRepository() {
		YFCEntityRepositoryImpl.getInstance();
	}

	/**
	 * Boots the platform once per process: repository, schema, module initializers.
	 */
	public static synchronized void initialize() {
		if (_initialized) {
			return;
		}
		initializeDatabase();
		initializeModules();
		postInitialize();
		// The hook is added only after post-initialization succeeds. A boot that throws leaves
		// _initialized false, so a later initialize runs it again.
		Runtime.getRuntime().addShutdownHook(new Thread(YFSInitializer::shutdown, "RuntimeShutdown"));
		_initialized = true;
	}

	/**
	 * Boots the platform when the process makes its first context and has not begun its start
	 * itself (a main that builds its own context). The contexts the start makes, and those of a
	 * process that began its start with initialize or initializeDatabase, change nothing.
	 */
	public static void initializeForContext() {
		// _started is set first thing in initializeDatabase, so contexts created during the boot
		// do not call initialize again.
		if (!_started) {
			initialize();
		}
	}

	/**
	 * Tells the modules the process is ending: runs the extensions of RuntimeShutdownEP in a
	 * context of their own.
	 */
	static void shutdown() {
		YCPContext ctx = new YCPContext("SYSTEM", "RuntimeShutdown");
		try {
			// Nothing is committed here, unlike postInitialize.
			YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, "RuntimeShutdownEP", null);
		} finally {
			ctx.close();
		}
	}

	/**
	 * Tells the modules the platform is up: runs the extensions of POST_INITIALIZATION_EP in a
	 * context of their own and commits what they wrote.
	 */
	static void postInitialize() {
		YCPContext ctx = new YCPContext("SYSTEM", "YFSInitializer");
		try {
			YCPExtensionPointRegistry.getInstance().invokeExtensions(ctx, "POST_INITIALIZATION_EP", null);
			ctx.commit();
		} catch (SQLException ex) {
			throw new YFCDBException(ex, "COMMIT");
		} finally {
			ctx.close();
		}
	}

	/**
	 * Reads the entity definitions and creates the tables and sequences that are missing.
	 */
	public static void initializeDatabase() {
		// This is set before any context is made below, so a context made here does not start the
		// boot again.
		_started = true;
		initializeEntityRepository();
		YCPContext ctx = new YCPContext("SYSTEM", "YFSInitializer");
		try {
			Connection conn = ctx.getConnection();
			java.util.Set<String> tables = new java.util.HashSet<String>();
			for (Entity e : YFCEntityRepositoryImpl.getInstance().getEntities()) {
				try {
					YFCEntityDBHome.createTableIfMissing(conn, e, tables);
				} catch (SQLException ex) {
					// The error carries the CREATE TABLE statement of the entity that failed.
					throw new YFCDBException(ex, e.getCreateTableSQL());
				}
			}
			createSequences(conn);
			// One commit covers every table and sequence made in this pass.
			ctx.commit();
		} catch (SQLException ex) {
			throw new YFCDBException(ex, "COMMIT");
		} finally {
			ctx.close();
		}
	}

	/**
	 * Creates the database sequences that are missing: every resource under sequences/ lists
	 * sequence names, one a line (# starts a comment). Each starts at 1.
	 */
	private static void createSequences(Connection conn) {
		for (String resource : YFSSystem.getResourceNames("sequences")) {
			try (InputStream in = YFSInitializer.class.getClassLoader().getResourceAsStream(resource)) {
				// \R matches any line break (\n, \r\n or \r). The resource is read as UTF-8.
				for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
					String name = line.trim();
					if (name.length() == 0 || name.startsWith("#")) {
						continue;
					}
					// For example, the line "ORDER_SEQ" gives CREATE SEQUENCE ORDER_SEQ AS BIGINT
					// START WITH 1.
					String sql = "CREATE SEQUENCE " + name + " AS BIGINT START WITH 1";
					try (Statement st = conn.createStatement()) {
						st.execute(sql);
					} catch (SQLException ex) {
						// X0Y68: the sequence exists already
						if (!"X0Y68".equals(ex.getSQLState())) {
							// Any other failure stops the boot and reports the statement that
							// failed.
							throw new YFCDBException(ex, sql);
						}
					}
				}
			} catch (IOException ex) {
				throw new YFCException(ex);
			}
		}
	}

	private static void initializeModules() {
		String list = YFSSystem.getProperty("yfs.module.initializers", "");
		// Classes run in the listed order. An unset property splits to a single empty name, and
		// empty names from ",," or a trailing comma are skipped.
		for (String className : list.split(",")) {
			className = className.trim();
			if (className.length() == 0) {
				continue;
			}
			try {
				if (cat.isVerboseEnabled()) {
					cat.verbose("Initializing module " + className);
				}
				((YFCModuleInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).initialize();
			} catch (ReflectiveOperationException ex) {
				// Only reflective failures are wrapped. A class that is not a YFCModuleInitializer
				// fails with a ClassCastException, which passes through unwrapped.
				throw new YFCException(ex, "YFC0001", "Cannot start module initializer " + className);
			}
		}
	}
}
