/*
 * Applies custom SQL scripts (views, indexes and, for MSSQL, procedures) to the application
 * database, either as a post-install step or from the command line. doPostInstallTasks resolves
 * the JDBC settings and then takes one of two paths. In single-schema mode it runs every script
 * file on one connection. In multischema mode it reads each pool's connection XML from PLT_DB_POOL
 * per table category and hands that category's files to execMSViews for every pool. Both paths
 * split files with the delimiter from getDBCustDel, name views with getViewNameFromSQL, let
 * installView skip existing views in upgrade mode, and print statement failures without stopping.
 */
package com.pelmevel.ysc.install;

import com.sterlingcommerce.woodstock.install.utils.CommonUtils;
import com.sterlingcommerce.woodstock.util.frame.DBProps;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

public class CustomDBSQLExecutionManagerBase {

	/**
	 * Subdirectory names under a script directory. Configuration, transaction and master are
	 * always visited in that order, which decides which same-named file wins in single-schema
	 * mode.
	 */
	public static final String _configdir = "configuration";
	public static final String _trandir = "transaction";
	public static final String _masterdir = "master";


	/**
	 * Installs the custom views/indexes found under the given directory, treating the call as install time.
	 * @param properties
	 * @param viewdir
	 */
	public static void doPostInstallTasks(Properties properties, String viewdir) {
		// Passes installtime as true, so the vendor script directories that don't match are
		// removed and the JDBC settings come from jdbc.properties under PROP_DIR.
		doPostInstallTasks(properties, viewdir, true);
	
	}
	/**
	 * This method is invoked from within doPostInstallTasks(Properties, String).
	 * At install time the JDBC settings are read from jdbc.properties, otherwise from the running Manager.
	 * main() calls it with 'installtime' set to 'false'.
	 * @param properties
	 * @param viewdir
	 * @param installtime
	 */
	 public static void doPostInstallTasks(Properties properties, String viewdir, boolean installtime ) {

		// The directory cleanup happens before the REINIT_DB check, so it runs even when no SQL is
		// executed.
		if (installtime)
			removeNonDBSpecificDirectories(properties);  // Remove non DB scripts at installtime ONLY

		String prop_reinit_db = properties.getProperty("REINIT_DB");

		// Only an explicit "false" (in any case) skips the SQL work. A missing REINIT_DB proceeds.
		if(!"false".equalsIgnoreCase(prop_reinit_db)) {

			String prop_props_dir = CommonUtils.AddDirSeparator(properties.getProperty("PROP_DIR"));
			String prop_db_vendor = properties.getProperty("DB_VENDOR");
			String prop_db_pool = properties.getProperty("DB_POOL");
			String multischema = properties.getProperty("multischema.enabled");
			String prop_db_cust_delim = getDBCustDel(prop_db_vendor);

			DBProps oDBProps = null;
			if(installtime) {
				try {
					Properties jdbcproperties = new Properties();
					// The file is PROP_DIR plus jdbc.properties. A missing or unreadable file is
					// only reported through its printed stack trace.
					jdbcproperties.load(new FileInputStream(new File(CommonUtils.AddDirSeparator(prop_props_dir + "/jdbc.properties"))));

					oDBProps = new DBProps(jdbcproperties);

				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			else {
				oDBProps = Manager.getDBProperties();
			}

			// Connection settings are read with the DB_POOL name as a prefix. For example, pool
			// "mypool" reads mypool.driver, mypool.url, mypool.user, mypool.password and
			// mypool.schema.
			String db_driver_class = oDBProps.getProperty(prop_db_pool + ".driver");
			String db_jdbc_url = oDBProps.getProperty(prop_db_pool + ".url");
			String db_user = oDBProps.getProperty(prop_db_pool + ".user");
			String db_pass = oDBProps.getProperty(prop_db_pool + ".password");
			String db_schema = oDBProps.getProperty(prop_db_pool + ".schema");

			// Only the views directory turns on the connection printout and the upgrade-mode
			// existence check in installView. Index and procedure scripts always run.
			boolean isView =  viewdir.contains("CustomDBViews");

			String dbtype = getDBType(prop_db_vendor);


			// An empty or missing schema falls back to the user name, which then feeds
			// setCurrentSchema and the owner checked by installView.
			if(db_schema == null || db_schema.equals(""))
				db_schema = db_user;

			if(isView) {
				System.out.println("\nMultischema : "+multischema);
				System.out.println("Driver : "+db_driver_class);
				System.out.println("URL : "+db_jdbc_url);
				System.out.println("User : "+db_user);
				System.out.println("Schema : "+db_schema);
			}

			try {
				// Loads the driver class for DriverManager. A missing class is only printed, and
				// processing continues.
				Class.forName(db_driver_class);
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if("true".equalsIgnoreCase(multischema)) {

				// Multischema enabled

				try (Connection conn = DriverManager.getConnection(db_jdbc_url, db_user, db_pass)) {
					String custom_db_dir = CommonUtils.AddDirSeparator(viewdir);

					// Points the lookup connection at the configured schema before the unqualified
					// PLT_DB_* tables are queried.
					setCurrentSchema(conn, db_schema );

					String query_base_tables = null;
					// multischema.version chooses the colony whose pools are read. It binds the
					// single ? in each of the three lookup queries.
					String sVersion = properties.getProperty("multischema.version");
					File[] files = null;
					ResultSet rs = null;
					PreparedStatement ps = null;


					// A category is handled only if its subdirectory exists. Its files then run
					// against every pool registered for that table type, so one file may execute
					// on several schemas.
					if (new File(custom_db_dir + _configdir).exists() == true)	{
						files =  new File(custom_db_dir + _configdir).listFiles();
						// Get base table from PLT_DB_POOL for CONFIGURATION category
						query_base_tables = "select POOL_CONFIG from PLT_DB_POOL " +
								"where POOL_ID in (select POOL_ID from PLT_DB_COLONY_POOL " +
								"where TABLE_TYPE='CONFIGURATION' and COLONY_KEY in (select DB_COLONY_KEY from PLT_DB_COLONY " +
								"where COLONY_VERSION = ?))";

						ps = conn.prepareStatement(query_base_tables);
						ps.setString(1, sVersion);
						rs = ps.executeQuery();
						execMSViews(prop_db_cust_delim, files, rs, dbtype, isView);
					}

					if (new File(custom_db_dir +_trandir).exists() == true)	{
						files =  new File(custom_db_dir +_trandir).listFiles();
						// Get base table from PLT_DB_POOL for TRANSACTION category
						query_base_tables = "select POOL_CONFIG from PLT_DB_POOL " +
								"where POOL_ID in (select POOL_ID from PLT_DB_COLONY_POOL " +
								"where TABLE_TYPE='TRANSACTION' and COLONY_KEY in (select DB_COLONY_KEY from PLT_DB_COLONY "+
								"where COLONY_VERSION = ?))";
						ps = conn.prepareStatement(query_base_tables);
						ps.setString(1, sVersion);
						rs = ps.executeQuery();
						execMSViews(prop_db_cust_delim, files, rs, dbtype, isView);
					}

					if (new File(custom_db_dir +_masterdir).exists() == true) {
						files =  new File(custom_db_dir +_masterdir).listFiles();
						// Get base table from PLT_DB_POOL for MASTER category
						query_base_tables = "select POOL_CONFIG from PLT_DB_POOL " +
								"where POOL_ID in (select POOL_ID from PLT_DB_COLONY_POOL " +
								"where TABLE_TYPE='MASTER' and COLONY_KEY in (select DB_COLONY_KEY from PLT_DB_COLONY "+
								"where COLONY_VERSION = ?))";
						ps = conn.prepareStatement(query_base_tables);
						ps.setString(1, sVersion);
						rs = ps.executeQuery();
						execMSViews(prop_db_cust_delim, files, rs, dbtype, isView);
					}
				}
				catch(SQLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else {
				// Single schema
				String custom_db_dir = CommonUtils.AddDirSeparator(viewdir);

				// In single-schema mode the files of all three categories are gathered into one
				// list and run on one connection.
				ArrayList<File> views_list = new ArrayList<File>();

				if(new File(custom_db_dir + _configdir).exists() == true) {
					views_list.addAll(Arrays.asList(new File(custom_db_dir + _configdir).listFiles()));
				}

				if(new File(custom_db_dir+ _trandir).exists() == true) {
					views_list.addAll(Arrays.asList(new File(custom_db_dir +_trandir).listFiles()));
				}

				if (new File(custom_db_dir + _masterdir).exists() == true) {
					views_list.addAll(Arrays.asList(new File(custom_db_dir +_masterdir).listFiles()));
				}

				// Keys are bare file names, so a name already seen in an earlier category is
				// reported and skipped. For example, configuration/V1.sql runs and
				// transaction/V1.sql does not.
				Map<String,String> filesProcessed = new HashMap<String,String>();

				try (Connection conn = DriverManager.getConnection(db_jdbc_url, db_user, db_pass)) {

					setCurrentSchema(conn, db_schema );

					for (File viewFile : views_list)
					{
						if (filesProcessed.containsKey(viewFile.getName())) {
							System.out.println("\r\nFile already processed: " + viewFile.getName());
							continue;
						}
						System.out.println("\r\nProcessing file: " + viewFile.getName());
						filesProcessed.put(viewFile.getName(), "");
						String sql_text = getFileText(viewFile);
						// String.split takes a regex. "/" and ";" match literally, and the MSSQL
						// delimiter matches a newline followed by GO. Pieces that are only
						// whitespace are dropped by the trim check below.
						String[] sqls = sql_text.split(prop_db_cust_delim);
						for (int j = 0; j < sqls.length; j++)
						{

							if("".equals(sqls[j].trim())) {
								continue;
							}
							String viewname = "";
							try	{
								String sql = sqls[j].trim();
								boolean installview = true;
								// The view name is derived for every statement, including index
								// scripts. It is used only for logging and for the installView
								// check.
								viewname = getViewNameFromSQL(sql, prop_db_cust_delim);
								if (isView) {
									installview = installView(conn, sql, viewname, dbtype, db_user, db_schema);                                       	
								}
								if(installview) { 
									conn.prepareStatement(sql).execute();
									System.out.println("SQL Processed successfully for view " + viewname);
								}
								else {
									System.out.println("View exists - " + viewname + ". Skipping DROP/CREATE sqls in zero downtime upgrade mode. "
											+ "If view has been inadvertedly changed, apply changes manually post downtime.");
								}

							}
							catch(SQLException e) {
								// A failing statement is printed with its view name and the loop
								// moves on, so one bad statement doesn't stop the rest of the
								// file.
								System.out.println(e + "\r\n" + viewname);
							}					            
						} // end of statements inside a view            
					} // end of files            
				}  // end of db connection
				catch(SQLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}	// single schema sections		

		}// end of reload db section
	}


	 /**
	  * Maps DB_VENDOR to the lowercase directory name used under database/, so "MSSQL" gives
	  * "sqlserver". The match is exact and case-sensitive, and any other value, including null,
	  * returns null.
	  */
	 public static String getDBType(String prop_db_vendor) {
		 String db_type = null;
		 if("Oracle".equals(prop_db_vendor))
			 db_type = "oracle";
		 else if("DB2".equals(prop_db_vendor))
			 db_type = "db2";
		 else if("DERBY".equals(prop_db_vendor))
			 db_type = "derby";
		 else if("MSSQL".equals(prop_db_vendor))
			 db_type = "sqlserver";
		 else if("MYSQL".equals(prop_db_vendor))
			 db_type = "mysql";
		 else if("INFORMIX".equals(prop_db_vendor))
			 db_type = "informix";
		 return db_type;
	 }

	 /**
	  * Chooses the statement delimiter by vendor prefix, unlike the exact match in getDBType. Any
	  * value starting with "Oracle" gets "/", MSSQL gets a newline followed by GO, and every other
	  * vendor gets ";".
	  */
	 public static String getDBCustDel(String prop_db_vendor) {
		 String prop_db_cust_delim = null;

		 if ("Oracle".equals(prop_db_vendor)
				 || prop_db_vendor.startsWith("Oracle")) {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim = "/";
			 }

		 }else if ("DB2".equals(prop_db_vendor)
				 || prop_db_vendor.startsWith("DB2")) {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim = ";";
			 }
		 }else if ("DERBY".equals(prop_db_vendor)
				 || prop_db_vendor.startsWith("DERBY")) {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim =  ";";
			 }
		 }else if ("MSSQL".equals(prop_db_vendor)
				 || prop_db_vendor.startsWith("MSSQL")) {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim =  "\nGO";
			 }
		 }
		 else if ("MYSQL".equals(prop_db_vendor)
				 || prop_db_vendor.startsWith("MYSQL")) {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim =  ";";
			 }
		 }
		 else if ("INFORMIX".equals(prop_db_vendor)
				 || prop_db_vendor.startsWith("INFORMIX")) {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim =  ";";
			 }
		 }
		 else {
			 if (prop_db_cust_delim == null || "".equals(prop_db_cust_delim)) {
				 prop_db_cust_delim =  ";";
			 }
		 }
		 return (prop_db_cust_delim);
	 }


	 /**
	  * Handles each pool row returned by a category query. The POOL_CONFIG CLOB holds XML whose
	  * param elements carry url, user, password and schema, each empty if absent, and these open a
	  * separate connection that runs every file. No duplicate-name filtering applies here, unlike
	  * the single-schema path.
	  */
	 private static void execMSViews(String prop_db_cust_delim, File[] files, ResultSet rs,  String dbtype, boolean isView)
			 throws SQLException, IOException {
		 while(rs.next()) {
			 Clob clob = rs.getClob(1);
			 // getSubString is 1-based, so this reads the whole CLOB, with its length cast to int.
			 String xml = clob.getSubString(1, (int) clob.length());

			 // Process xml to get one db conn details at a time

			 String ms_url = "";
			 String ms_user = "";
			 String ms_pass = "";
			 String ms_schema ="";

			 YFCNodeList dbprops = YFCDocument.getDocumentFor(xml).getDocumentElement().getElementsByTagName("param");
			 Iterator iter = dbprops.iterator();
			 // A later param element with the same name overwrites an earlier one.
			 while( iter.hasNext() ) {
				 YFCElement elem  = (YFCElement) iter.next();
				 if("url".equals(elem.getAttribute("name"))) {
					 ms_url = elem.getAttribute("value");
				 }
				 if("user".equals(elem.getAttribute("name"))) {
					 ms_user = elem.getAttribute("value");
				 }
				 if("password".equals(elem.getAttribute("name"))) {
					 ms_pass = elem.getAttribute("value");
				 }
				 if("schema".equals(elem.getAttribute("name"))) {
					 ms_schema = elem.getAttribute("value");
				 }
			 }

			 //execute Views on the discovered schema now

			 try(Connection conn = DriverManager.getConnection(ms_url, ms_user, ms_pass);) {

				 // Switches the pool connection to the schema named in its own XML, so unqualified
				 // view statements land there.
				 setCurrentSchema(conn, ms_schema );

				 for(int i = 0; i < files.length; i++)
				 {
					 System.out.println("\r\nProcessing file - " + files[i]);
					 String sql_text = getFileText(files[i]);
					 String[] sqls = sql_text.split(prop_db_cust_delim);
					 for (int j = 0; j < sqls.length; j++) {
						 if("".equals(sqls[j].trim())) {
							 continue;
						 }
						 String viewname = "";
						 try {
							 String sql = sqls[j].trim();
							 boolean installview = true;
							 viewname = getViewNameFromSQL(sql, prop_db_cust_delim);
							 if (isView) {
								 installview = installView(conn, sql, viewname, dbtype, ms_user, ms_schema);
							 }
							 if(installview) {
								 conn.prepareStatement(sql).execute();
								 System.out.println("SQL Processed successfully for view " + viewname);
							 }
							 else {
								 System.out.println("View exists - " + viewname + ". Skipping DROP/CREATE sqls in zero downtime upgrade mode. "
										 + "If view has been inadvertedly changed, apply changes manually post downtime.");
							 }

						 }
						 catch(SQLException e) {
							 System.out.println(e + "\r\n" + viewname);
						 }
					 }
				 }
			 }

		 } // end of db reference

	 }




	 /**
	  * Decides by the product name the driver reports. Names starting with DB2 or DERBY get SET
	  * CURRENT SCHEMA, exactly "Oracle" (in any case) gets ALTER SESSION SET CURRENT_SCHEMA, and
	  * any other product is left unchanged. The schema name is joined into the statement text
	  * rather than bound.
	  */
	 public static void setCurrentSchema(Connection conn, String schema) throws SQLException {
		 String dbtype = conn.getMetaData().getDatabaseProductName();
		 PreparedStatement ps = null;
		 if (dbtype != null && (dbtype.startsWith("DB2") || dbtype.startsWith("DERBY"))) {
			 String schemaStatement = "set current schema " + schema;
			 ps = conn.prepareStatement(schemaStatement);
			 ps.execute();
		 }
		 else if ("Oracle".equalsIgnoreCase(dbtype)) {
			 String schemaStatement = "alter session set current_schema =" + schema;
			 ps = conn.prepareStatement(schemaStatement);
			 ps.execute();
		 }
		 else {
			 return;
		 }

	 }

	 /**
	  * Reads the file line by line and rejoins the lines with the platform line separator, so a
	  * non-empty result always ends with one. A missing file gives an empty string, which callers
	  * split into a single blank piece and skip.
	  */
	 public static String getFileText(File path) throws IOException {
		 FileReader fr;
		 try {
			 fr = new FileReader(path);
		 }
		 catch (FileNotFoundException e) {

			 return "";
		 }
		 BufferedReader br = new BufferedReader(fr);
		 StringBuffer buff = new StringBuffer();
		 String line = "";
		 try {
			 while ((line = br.readLine()) != null) {
				 buff.append(line).append(System.getProperty("line.separator"));
			 }
		 }
		 catch (IOException e) {
			 throw e;
		 }
		 finally {
			 br.close();
		 }
		 String text = buff.toString();
		 return text;
	 }

	 /**
	  * Deletes the informix, mysql and sqlserver subdirectories of INSTALL_DIR/database, except
	  * the one matching the current vendor. DB_VENDOR MSSQL maps to sqlserver, so only informix
	  * and mysql are removed, and for Oracle all three go. Any exception, including one raised by
	  * a vendor that getDBType maps to null, is reduced to a printed message.
	  */
	 private static void removeNonDBSpecificDirectories(Properties properties){

		 String prop_db_vendor = properties.getProperty("DB_VENDOR");
		 try{

			 // When YFCObject.isVoid reports the vendor as void, nothing is deleted.
			 if (! YFCObject.isVoid(prop_db_vendor)){

				 String databaseDir = CommonUtils.AddDirSeparator(properties.getProperty("INSTALL_DIR")) + File.separator + "database" ;

				 Map<String, String> databaseMap = new HashMap<String, String>();
				 databaseMap.put("informix", "informix");
				 databaseMap.put("mysql", "mysql");
				 databaseMap.put("sqlserver", "sqlserver");


				 String dirName = getDBType(prop_db_vendor);

				 for(String dbDir : databaseMap.keySet()){

					 if (! dirName.equalsIgnoreCase(dbDir)){


						 String sDirToDelete = databaseDir + File.separator + dbDir; 
						 File directoryToDelete = new File(sDirToDelete);            
						 if (directoryToDelete != null && directoryToDelete.exists()){
							 System.out.println("Removing database scripts from " + sDirToDelete);
							 if(deleteDirOrFile(sDirToDelete)){
								 System.out.println(sDirToDelete + "...Deleted." );
							 }
						 }                             
					 }
				 }                     
			 }
		 }
		 catch(Exception ex){
			 System.out.println("Could not delete non " + prop_db_vendor + " specific DB scripts.");
		 }

	 }

	 /**
	  * Recursively empties a directory and then deletes it. Only the result of deleting sDir
	  * itself is returned, so a child that can't be deleted leaves sDir non-empty and the result
	  * false. A path that isn't a directory is reported and still passed to delete.
	  */
	 private static boolean deleteDirOrFile(String sDir){

		 File dbDir = new File(sDir);
		 if (dbDir != null && dbDir.isDirectory()){
			 File[] files = dbDir.listFiles();
			 for(int i=0; i<files.length; i++) {
				 if(files[i].isDirectory()) {
					 deleteDirOrFile(files[i].getAbsolutePath());
				 }
				 else {
					 files[i].delete();
				 }
			 }

		 } else {
			 System.out.println("No directory found at " + sDir );
		 }
		 return(dbDir.delete());

	 }

	 /**
	  * Finds the first line not starting with -- whose trimmed upper-case form begins with DROP
	  * VIEW, CREATE VIEW or CREATE OR REPLACE VIEW, and cuts the name from that original line. For
	  * "create or replace view MY_V as select ..." the prefix is removed and the text up to the
	  * first space gives MY_V. For DROP VIEW the rest of the line is kept whole. If no line
	  * matches, the whole statement is returned.
	  */
	 private static String getViewNameFromSQL(String sql, String delim) {
		 // Retrieve the uncommented line which has the viewname from the statement
		 String capline ="";

		 try (Scanner scanner = new Scanner(sql)) {
			 while (scanner.hasNextLine()) {
				 String line = scanner.nextLine();
				 if(line.startsWith("--")) //skip commented lines
					 continue;

				 capline = line.toUpperCase().trim();
				 if(capline.startsWith("DROP VIEW") || capline.startsWith("CREATE VIEW") || capline.startsWith("CREATE OR REPLACE VIEW")) {
					 sql = line;
					 break;
				 }
			 }
		 }
		 // capline holds the matched line. When nothing matched it holds the last line that isn't
		 // a comment, and none of these branches apply.
		 if(capline.startsWith("DROP VIEW")) {
			 sql = sql.substring("DROP VIEW".length()).trim();			
		 }
		 else if(capline.startsWith("CREATE VIEW")) {
			 sql = sql.substring("CREATE VIEW".length()).trim();
			 if(sql.indexOf(" ") != -1)
				 sql = sql.substring(0,sql.indexOf(" ")).trim();
		 }
		 else if(capline.startsWith("CREATE OR REPLACE VIEW")) {
			 sql = sql.substring("CREATE OR REPLACE VIEW".length()).trim();
			 if(sql.indexOf(" ") != -1)
				 sql = sql.substring(0,sql.indexOf(" ")).trim();
		 }

		 return sql;
	 }

	 // In upgrade mode an existing view is left untouched (checked for Oracle and DB2 only)
	 private  static boolean installView(Connection conn, String sql, String viewname, String dbtype, String user, String schema) throws SQLException {
		 boolean installview = true;
		 // Unless the install.mode system property is exactly "upgrade", every statement is
		 // installed.
		 boolean upgradeMode = "upgrade".equals(System.getProperty("install.mode")) ? true : false;			
		 if(upgradeMode) {
			 String viewcheck = null;
			 String owner = null;
			 if("oracle".equals(dbtype)) {
				 viewcheck = "select count(*) from all_views where owner = ? and view_name = ?";
				 owner = schema.toUpperCase();
			 }
			 else if("db2".equals(dbtype)) {
				 viewcheck = "select count(*) from syscat.tables where type = 'V' and "
						 + "tabschema = ? and tabname = ?";
				 owner = schema.toUpperCase();
			 }
			 // Other database types have no lookup query and always install. Owner and view name
			 // are compared in upper case, so schema app and view my_v are looked up as APP and
			 // MY_V, and any count above zero returns false.
			 if(viewcheck != null) {
				 PreparedStatement ps = conn.prepareStatement(viewcheck);
				 ps.setString(1, owner);
				 ps.setString(2, viewname.toUpperCase());
				 ResultSet rs2 = ps.executeQuery();
				 if(rs2.next() && rs2.getInt(1) != 0) {
					 installview = false;
				 }
			 }
		 }
		 return installview;
	 }
	 
	/**
	 * Command-line entry point. It takes the install root from the runtime system property, loads
	 * properties/sandbox.cfg from it, and runs the scripts with installtime false, so JDBC
	 * settings come from Manager and no directories are removed. Views run before indexes, and the
	 * NODB vendor skips everything.
	 */
	public static void main(String[] args) {

		String runtime = System.getProperty("runtime");
		String prop_install_dir = CommonUtils.AddDirSeparator(runtime);
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(prop_install_dir + "properties" + File.separator + "sandbox.cfg");) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String prop_db_vendor = properties.getProperty("DB_VENDOR");
		String dbtype = getDBType(prop_db_vendor);

		// For DB_VENDOR Oracle this gives <runtime>/database/oracle/scripts/, to which
		// CustomDBViews and CustomDBIndexes are then appended.
		String scriptsdir  = prop_install_dir + "database" + File.separator + dbtype +  File.separator + "scripts" + File.separator ;

		if(!"NODB".equals(prop_db_vendor))
		{
			doPostInstallTasks(properties, scriptsdir + "CustomDBViews",false);
			doPostInstallTasks(properties, scriptsdir + "CustomDBIndexes",false);

			// Custom procedures are applied for MSSQL only
			if ("MSSQL".equals(prop_db_vendor)) {
				doPostInstallTasks(properties, scriptsdir + "CustomDBProcedures",false);
			}
		 }
	 }
}
