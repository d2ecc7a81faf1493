package com.pelmevel.testutil;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.File;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The test database: the in-memory Derby database the build points yfs.db.url at, booted by the
 * platform's own start.
 */
public class TestDB {

	public static void init() {
		YFSInitializer.initialize();
	}

	/**
	 * Calls the API of that name through the dispatcher in the context on the XML: the root of
	 * its output, or null when it gives none.
	 */
	public static YFCElement api(YCPContext ctx, String name, String xml) throws Exception {
		org.w3c.dom.Document out = YIFClientFactory.getInstance().getLocalApi().invoke(ctx, name, YFCDocument.getDocumentFor(xml).getDocument());
		// A null output stays null rather than being wrapped.
		return out == null ? null : YFCDocument.getDocumentFor(out).getDocumentElement();
	}

	/**
	 * A database in a folder, as a deployment's, for a main's own process (MainRun with
	 * yfs.db.url set to the URL returned): the platform's tables, then the statements. It is shut
	 * when this returns.
	 */
	public static String folderDatabase(File dir, String... statements) throws Exception {
		// create=true makes the database on first open.
		String url = "jdbc:derby:" + new File(dir, "db").getPath() + ";create=true";
		onDatabase(url, () -> {
			YFSInitializer.initializeDatabase();
			sql(statements);
			return null;
		});
		return url;
	}

	/**
	 * Runs the work with this process's contexts on the database of the URL, then shuts that
	 * database so that another process may open it.
	 */
	public static <T> T onDatabase(String url, Callable<T> work) throws Exception {
		// The URL is swapped process-wide, so every context opened during the work uses it. The
		// test URL is restored in every case.
		String testUrl = System.getProperty("yfs.db.url");
		System.setProperty("yfs.db.url", url);
		try {
			return work.call();
		} finally {
			System.setProperty("yfs.db.url", testUrl);
			try {
				// Derby shuts a single database only by throwing. Shutting it frees the folder for
				// another process.
				DriverManager.getConnection(url.replace(";create=true", ";shutdown=true"));
			} catch (SQLException shut) {
				// 08006: the database is shut
			}
		}
	}

	/** Runs plain SQL statements and commits them. */
	public static void sql(String... statements) throws Exception {
		// A context of its own, committed before return, so other contexts and processes see the
		// rows.
		YCPContext ctx = new YCPContext("test", "test");
		try (Statement st = ctx.getConnection().createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
			ctx.commit();
		} finally {
			ctx.close();
		}
	}

	/** The first column of a query's rows, as strings. */
	public static List<String> column(String sql) throws Exception {
		// A fresh context sees only committed rows. The overload that takes a context reads that
		// context's uncommitted work.
		YCPContext ctx = new YCPContext("test", "test");
		try {
			return column(ctx, sql);
		} finally {
			ctx.close();
		}
	}

	/** The first column of a query's rows, read in the context's transaction. */
	public static List<String> column(YCPContext ctx, String sql) throws Exception {
		List<String> list = new ArrayList<String>();
		try (Statement st = ctx.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				// Values come back as strings, hence the CASTs that make checks like "1". SQL NULL
				// becomes a null entry.
				list.add(rs.getString(1));
			}
		}
		return list;
	}
}
