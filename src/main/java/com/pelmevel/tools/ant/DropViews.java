/*
 * Ant task that drops the views named in viewsToDrop, taking connection settings from the dbPool
 * configuration. In multi-schema mode it visits each distinct colony connection once; otherwise it
 * uses the pool's own settings. For each connection it opens a JDBC connection and switches the
 * current schema on Oracle or DB2. It then lists that schema's views through database metadata and
 * drops each one whose whole name appears in the list.
 */
package com.pelmevel.tools.ant;

import com.ibm.icu.lang.UCharacter;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.shared.ysc.util.YSCColonyDbHelper;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to drop the specified views
 */
public class DropViews extends Task{
	/**
	 * Matched by whole name, so a view is dropped only when its complete name appears in this value. For
	 * example, "ORDER_V" does not match when the value is "BIG_ORDER_VIEW".
	 */
	private String viewsToDrop;
	/**
	 * Any value other than "continue" (case-insensitive) turns SQL or driver-loading failures into
	 * a YFCException.
	 */
	private String onError = "continue";
	
	/**
	 * These are the standard JDBC column labels of the DatabaseMetaData.getTables result set.
	 */
	private static String TABLE_NAME = "TABLE_NAME";
	private static String TABLE_SCHEME = "TABLE_SCHEM";
	
	public void setViewsToDrop(String viewsToDrop){
		this.viewsToDrop = viewsToDrop;
	}

	public void setOnError(String onError){
		this.onError = onError;
	}

	public DropViews() {
	}

	/**
	 * Pool settings are read as "<pool>.driver", "<pool>.url" and so on; the schema falls back to
	 * DB_SCHEMA_OWNER when the pool has none.
	 */
	public void execute() throws BuildException {
		String dbpool = com.sterlingcommerce.woodstock.util.frame.Manager.getProperty("dbPool");		
		String driverClass = Manager.getDBProperty(dbpool + ".driver");
		String url= Manager.getDBProperty(dbpool + ".url");		
		String userID= Manager.getDBProperty(dbpool + ".user");
		String password = Manager.getDBProperty(dbpool + ".password");	
		String schema = Manager.getDBProperty(dbpool + ".schema");
		if (YFCObject.isVoid(schema)) {
			schema = Manager.getProperty("si_config", "DB_SCHEMA_OWNER");
		}
        YSCColonyDbHelper dbHelper  = YSCColonyDbHelper.getInstance();
        if ( dbHelper.isMultiSchemaEnabled() ){							// Multi-Schema
            dropViewsFromMultiSchema();								
        }
        else{				                                               // Single-Schema
        	dropViewsFromSingleSchema(schema,  driverClass,  url,  userID,  password );
                
        }
        		  
	}
	/**
	 * dropViewsFromMultiSchema drops the specified views from one or more schemas in a multi-schema environment.
	 */
	private void dropViewsFromMultiSchema(){
        // Keyed by ConnectionParams.toString(), so table types that share a connection cause only
        // one drop pass.
        Map<String, String> schemaProcessed = new HashMap<String, String>();
		
		YSCColonyDbHelper dbHelper  = YSCColonyDbHelper.getInstance();	
		 
		for( YSCColonyDbHelper.Colony oColony: dbHelper.getColonyList() )  {                                   // Iterate <Colony>
			for( YSCColonyDbHelper.TableType tableType: oColony.getTableTypes() ){         //     Iterate <TableType>
				YSCColonyDbHelper.ConnectionParams oConParam = tableType.getConnectionParam();
				if(schemaProcessed.containsKey(oConParam.toString())){
					continue;
				}
				
				// ============================================
                // Database configuration information
                // ============================================
                String driverClass = oConParam.getDriver();
                String url = oConParam.getUrl();
                String userID = oConParam.getUser();
                String password = oConParam.getPassword();
                String schema = oConParam.getSchema();
                dropViewsFromSingleSchema( schema,  driverClass,  url,  userID,  password );
                schemaProcessed.put( oConParam.toString(), "" );                
			}
		
		}
	}
	/**
	 * dropViewsFromSingleSchema drops the specified views from the given schema.
	 *
	 */
	private void dropViewsFromSingleSchema(String schema, String driverClass, String url, String userID, String password){

		Connection conn = null;
		Statement stmt=null;
		ResultSet rs=null;
		try {
			// Loads the driver class by name so DriverManager can find it for the URL.
			Class.forName(driverClass);
			conn = DriverManager.getConnection(url,userID,password);
			DatabaseMetaData dbmd = conn.getMetaData();
			log("schema ::" + schema + "::", Project.MSG_VERBOSE);
			String sqlToExecute = null;
			int dbType = YSCMultiSchemaHelper.getDBTypeFromDriver(driverClass);
			// The schema switch makes the unqualified DROP VIEW statements below resolve against
			// the chosen schema.
			if(dbType == YSCMultiSchemaHelper.ORACLE && !YFCObject.isVoid(schema))
	        {
				sqlToExecute = "ALTER SESSION SET CURRENT_SCHEMA = " + schema.trim();
				PreparedStatement pstmt =conn.prepareStatement(sqlToExecute);
				pstmt.execute();
				pstmt.close();
	        }
	        else if(dbType == YSCMultiSchemaHelper.DB2 && !YFCObject.isVoid(schema))
	        {
	        	sqlToExecute =  "SET CURRENT SCHEMA = " + schema.trim();
	        	PreparedStatement pstmt =conn.prepareStatement(sqlToExecute);
				pstmt.execute();
				pstmt.close();
	        }
			
			// A void schema falls back to the upper-cased user ID as the metadata schema pattern,
			// e.g. user "app" gives "APP".
			if(YFCObject.isVoid(schema)){
				schema = UCharacter.toUpperCase(userID);
			}
			log("schema ::" + schema + "::", Project.MSG_VERBOSE);
			String []views = {"VIEW"};
			// A null name pattern with type "VIEW" lists every view in the schema.
			rs = dbmd.getTables(null,schema,null,views);
			stmt = conn.createStatement();
			while(rs.next()){

				String viewName = rs.getString(TABLE_NAME);
				String schemaName = rs.getString(TABLE_SCHEME);
				log("viewName: " + viewName,Project.MSG_VERBOSE);
				log("schemaName: " + schemaName,Project.MSG_VERBOSE);
				if(isListed(viewsToDrop, viewName)){
					log("view being dropped " + viewName, Project.MSG_INFO);
					// Drops by bare name, relying on the current-schema setting made above.
					stmt.execute("DROP VIEW " + viewName);
					log("view dropped: " + viewName,Project.MSG_INFO);
				}
			}
		} catch (SQLException e) {
			// A failure ends work on this connection; with "continue", the multi-schema loop goes
			// on to the next connection.
			if (!"continue".equalsIgnoreCase(onError)) {
				throw new YFCException(e);
			}
		} catch (ClassNotFoundException e) {
			if (!"continue".equalsIgnoreCase(onError)) {
				throw new YFCException(e);
			}
		}finally{
			try
			{
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
				if(conn!= null)
					conn.close();
			}catch (Exception e){ //swallow exception
			}
		}
	}

	/**
	 * Checks each occurrence of name in list and accepts the first one not bordered by name
	 * characters. For example, with list "ORDER_V,BIG_ORDER_VIEW", "ORDER_V" matches at 0 because
	 * ',' follows it. "ORDER_VIEW" is rejected because '_' precedes its only occurrence. Matching
	 * is case-sensitive.
	 */
	private static boolean isListed(String list, String name){
		for(int i = list.indexOf(name); i >= 0 && i < list.length(); i = list.indexOf(name, i + 1)){
			int end = i + name.length();
			if((i == 0 || !isNamePart(list.charAt(i - 1))) && (end == list.length() || !isNamePart(list.charAt(end)))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Letters, digits, '_', '$' and '#' count as name characters, so commas, spaces or other
	 * symbols can separate names.
	 */
	private static boolean isNamePart(char c){
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

}
