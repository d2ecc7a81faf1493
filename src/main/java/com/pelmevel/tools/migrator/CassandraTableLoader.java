/*
 * Runs the CQL script files found under the installation's database/cassandra folder, but only
 * when Cassandra is enabled. main picks files by name suffix and hands each group to executeTask.
 * executeTask reads a file, splits it into statements on semicolons and runs them one by one
 * through the session from CassandraSessionManager. Before a CREATE TABLE, INDEX or TYPE statement
 * with IF NOT EXISTS runs, its object name is rewritten to carry a keyspace chosen per name from
 * afccassandra properties.
 */
package com.pelmevel.tools.migrator;

import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.cassandra.CassandraInitializer;
import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.ibm.sterling.afc.cassandra.PLTCassandraConfiguration;
import com.sterlingcommerce.woodstock.install.utils.CommonUtils;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class executes Cassandra scripts
 * (TABLE/INDEX/TYPES)
 */
public class CassandraTableLoader {
	
	//Cassandra scripts are picked up by name suffix:
	//*_types.txt, *_tables.txt, *_index.txt
	protected static final String _TYPETXTFILTER = "_types.txt";
	protected static final String _TABLETXTFILTER = "_tables.txt";
	protected static final String _INDEXTXTFILTER = "_index.txt";
	

	
	public static void main(String[] args) {
		//get all cassandra files from the database/cassandra folder

		System.out.println("CassandraTableLoader: Task Begin");
		System.out.println("Cassandra is " + (CassandraInitializer.useCassandra()?"Enabled":"Disabled"));
		if (CassandraInitializer.useCassandra() == true) {
			//get root path
			String sCassDir = CommonUtils.AddDirSeparator(Manager.getProperty("si_config", "INSTALL_DIR")) 
					+ File.separator + "database" + File.separator + "cassandra" ;
			//get all files with partial name - Types, Tables, Index
			File cassDir = new File(sCassDir);
			//execute scripts
			try {
				// Types run first and indexes last, because a table can use a type and an index
				// needs its table. Within one group, files run in whatever order listFiles returns
				// them.
				executeTask(getFilteredFileList(cassDir, _TYPETXTFILTER));
				executeTask(getFilteredFileList(cassDir, _TABLETXTFILTER));
				executeTask(getFilteredFileList(cassDir, _INDEXTXTFILTER));
			} finally {
				CassandraSessionManager.closeCluster();
			}
		}
		System.out.println("CassandraTableLoader: Task Complete");

	}
	
	protected static File[] getFilteredFileList(File SearchPath, String FileNameEndWith) { 
		CassandraTableLoader oCTL = new CassandraTableLoader();
		// CassandraFileFilter is an inner, non-static class, so a throwaway outer instance is
		// needed to construct it.
		FilenameFilter tablefilter = oCTL.new CassandraFileFilter(FileNameEndWith);
		return SearchPath.listFiles(tablefilter);
	}
	
	public class CassandraFileFilter implements FilenameFilter {
		//this class is specifically constructed to find files based on the Filter
		private String _FilterTypeEndWithKeyword ;
		public CassandraFileFilter(String sFilterKeyword)  {
			this._FilterTypeEndWithKeyword = sFilterKeyword;
		}
        /**
         * A case-sensitive suffix test on the bare file name: "orders_tables.txt" matches
         * _TABLETXTFILTER, but "orders_Tables.txt" does not.
         */
        public boolean accept(File dir, String name) {
            return (name.endsWith(this._FilterTypeEndWithKeyword));
        }
	}
	
	protected static void executeTask(File[] files) {
		for (File cassFile: files) {
			try {
				String text = getFileText(cassFile);
				System.out.println("Executing File - " + cassFile.getName());
				executeBatchTableStmts(text);
			}
			catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}
	
	/**
	 * Keywords are spelled as per-letter character classes so they match in any case. Group 1 is
	 * the name to prefix; for an index it is the table after ON, and the index name before ON is
	 * matched lazily.
	 */
	private static Pattern tablePattern = Pattern.compile("[cC][rR][eE][aA][tT][eE]\\s+[tT][aA][bB][lL][eE]\\s+[iI][fF]\\s+[nN][oO][tT]\\s+[eE][xX][iI][sS][tT][sS]\\s+([A-Za-z0-9_.]+)\\s*\\(");
	private static Pattern indexPattern = Pattern.compile("[cC][rR][eE][aA][tT][eE]\\s+[iI][nN][dD][eE][xX]\\s+[iI][fF]\\s+[nN][oO][tT]\\s+[eE][xX][iI][sS][tT][sS]\\s+.*?\\s+[oO][nN]\\s+([A-Za-z0-9_.]+)\\s*\\(");
	private static Pattern typePattern = Pattern.compile("[cC][rR][eE][aA][tT][eE]\\s+[tT][yY][pP][eE]\\s+[iI][fF]\\s+[nN][oO][tT]\\s+[eE][xX][iI][sS][tT][sS]\\s+([A-Za-z0-9_.]+)\\s*\\(");
	
	private static void executeBatchTableStmts(String text) {
		
		// NOTE: Keyspace names are only added for:
		//   CREATE TABLE IF NOT EXISTS tablename
		//   CREATE INDEX IF NOT EXISTS name ON tablename
		//   CREATE TYPE IF NOT EXISTS name
		
		// The table or type name found in the statement is used
		// to dynamically format the keyspace.tablename name
		
		
		List<String> list = new ArrayList<String>();
		// Each trimmed piece between semicolons becomes one statement, and the semicolons
		// themselves are not sent.
		StringTokenizer st = new StringTokenizer(text, ";");

		while (st.hasMoreTokens()) {
			String line = st.nextToken().trim();
			if (YFCCommon.isStringVoid(line)) {
				continue;
			}
			list.add(line);
		}
		String[] queryArray = list.toArray(new String[list.size()]);
		
		for (String line : queryArray) {
			
			Matcher tableMatch = tablePattern.matcher(line);
			Matcher indexMatch = indexPattern.matcher(line);
			Matcher typeMatch = typePattern.matcher(line);
			
			// Only the first kind that matches is rewritten, tried in the order table, index,
			// type. For example, "create table if not exists orders (id int)" has group 1
			// "orders", which is spliced back as "<keyspace>.orders" between the text before and
			// after the group.
			if (tableMatch.find()) {
				String origTableName = tableMatch.group(1);
				String newTableName = addKeyspaceName(origTableName);
				line = line.substring(0, tableMatch.start(1)) + newTableName + line.substring(tableMatch.end(1));
			}
			else if (indexMatch.find()) {
				String origTableName = indexMatch.group(1);
				String newTableName = addKeyspaceName(origTableName);
				line = line.substring(0, indexMatch.start(1)) + newTableName + line.substring(indexMatch.end(1));
			}
			else if (typeMatch.find()) {
				String typeName = typeMatch.group(1);
				String keyspaceAndTypeName = addKeyspaceName(typeName);
				line = line.substring(0, typeMatch.start(1)) + keyspaceAndTypeName + line.substring(typeMatch.end(1));
			}
			try {
				CassandraSessionManager.getSession().execute(line);
			}
			catch (Exception e) {
				System.err.println("Failed to execute: " + line);
				// The statement is printed before rethrowing so the output names what Cassandra
				// rejected; executeTask then wraps the exception.
				throw e;
			}
				
		}
		
		
	}
	
	/**
	 * Any prefix before the first dot is dropped, so "old.orders" becomes "orders"; a name that
	 * starts with a dot keeps it, because index must be above zero. The keyspace is then the
	 * afccassandra property ORDERS.keyspace.name if it is non-empty, otherwise
	 * orders.keyspace.name, otherwise the default keyspace.
	 */
	private static String addKeyspaceName(String tableName) {
		final String defaultKeyspace = PLTCassandraConfiguration.getDefaultKeyspaceName();
		int index = tableName.indexOf('.');
		if (index > 0) {
			//remove previous keyspace name from tableName because we are going to place it ourselves
			tableName = tableName.substring(index+1);
		}
		
		String keyspacePropUpper = tableName.toUpperCase()+".keyspace.name";
		String keyspacePropUpperVal = Manager.getStringProperty("afccassandra", keyspacePropUpper, "");
		String keyspacePropLower = tableName.toLowerCase()+".keyspace.name";
		String keyspacePropLowerVal = Manager.getStringProperty("afccassandra", keyspacePropLower, "");

		if (keyspacePropUpperVal.length() > 0) {
			tableName = keyspacePropUpperVal + "."+tableName;
		}
		else if (keyspacePropLowerVal.length() > 0) {
			tableName = keyspacePropLowerVal + "."+tableName;
		}
		else {
			tableName = defaultKeyspace + "."+tableName;
		}
		
		return tableName;
	}
	
	/**
	 * Rejoins the file's lines with the platform line separator, so a non-empty file's text ends
	 * with one separator. A failure while closing the reader is reported as YFCException YFS10340.
	 */
	protected static String getFileText(File path) throws IOException{

		FileReader fr = new FileReader(path);
		BufferedReader br = new BufferedReader(fr);

		StringBuilder buff = new StringBuilder();
		String line = "";
		try {
			while ((line = br.readLine()) != null) {
				buff.append(line).append(System.getProperty("line.separator"));
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				br.close();
			} catch (Exception e) {
				throw new YFCException("YFS10340");
			}

		}

		String text = buff.toString();
		return text;
	}

	/**
	 * Returns false when NO_DBVERIFY is true or REINIT_DB is false, as judged by Utils.isTrue and
	 * Utils.isFalse, and true otherwise.
	 */
	protected static boolean isDBInitRequired(Properties properties) {
		if (Utils.isTrue(properties.getProperty("NO_DBVERIFY")) || Utils.isFalse(properties.getProperty("REINIT_DB"))) {
			System.out.println("DBINIT DISABLED");
			return false;
		} else
			return true;
	}
}
