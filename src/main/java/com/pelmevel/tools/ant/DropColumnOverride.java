/*
 * Ant task that reads an XML file of column entries and, for each entry whose ApplyToVersions list
 * contains oldVersion, runs either the entry's InsertSql or its DropSql attribute, chosen by the
 * insert flag. Connection settings come from the dbPool configuration. In multi-schema mode the
 * same SQL is instead run once per distinct colony connection whose table type the entry names.
 * Each run builds a fresh "yantrasql" task with the shared onError, autocommit and trace settings.
 * Oracle and DB2 runs get a schema-switch statement prepended, and SQL Server runs use "GO" as the
 * delimiter.
 */
package com.pelmevel.tools.ant;

import com.ibm.icu.util.StringTokenizer;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.shared.ysc.util.YSCColonyDbHelper;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.sys.admin.YCPLoggerImpl;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class DropColumnOverride
    extends   Task {

    /**
     * One static logger for every instance; the verbose and debug calls below are guarded by level
     * checks.
     */
    private static YFCLogCategory _cat = YFCLogCategory.instance( DropColumnOverride.class );

    /**
     * Built lazily by createClasspath; only ref, not this Path, is handed on to the generated SQL
     * tasks.
     */
    private Path              classpath;
    private Reference         ref;
    /**
     * Defaults to true and is passed unchanged to every generated yantrasql task.
     */
    private boolean           autocommit      = true;

    // =======================================================================================================
    // Properties - for trace log
    // =======================================================================================================
    private boolean           bTraceEnabled   = false;
    /**
     * Any non-void value switches tracing on; the value is passed to every SQL task even when it
     * is null.
     */
    private String            sTraceLevel     = null;
    
    /**
     * Once bTraceEnabled becomes true it stays true; a later void value does not turn it back off.
     */
    public void setTraceLevel( String sTraceLevel ) {
        this.sTraceLevel = sTraceLevel;
        if( !YFCObject.isVoid(this.sTraceLevel) ){
            bTraceEnabled = true;
        }
    }

    // =======================================================================================================
    // Properties - version matched against each column's ApplyToVersions
    // =======================================================================================================
    private String oldVersion = null;
    
    /**
     * Compared with YFCObject.equals against each comma-separated token of a column's
     * ApplyToVersions attribute.
     */
    public void setOldVersion( String oldVersion ) {
        this.oldVersion = oldVersion;
    }

    // =======================================================================================================
    // Properties - for other ant properties
    // =======================================================================================================
    private String            onError         = "continue";
    /**
     * Ant's setNewProperty never overwrites an existing property, so the first result code written
     * is the one that stays.
     */
    private String            resultProperty;
    private String            srcFile;

    // =======================================================================================================
    // Constructor
    // =======================================================================================================
    public DropColumnOverride() {
    }

    /**
     * Action to perform if an error is found while SQL is executed. 
     * Possible values: continue, stop and abort, default "continue"
     * @param action The action to perform on error, one of "continue", 
     *               "stop" and "abort"
     */
    public void setOnerror(SQLExec.OnError action) {
        // Only the string value is kept so that a new OnError can be built for each generated task
        // and compared case-insensitively with "continue" and "abort".
        onError = action.getValue();
    }

    /**
     * @param r a reference to a JDBC driver to use
     */
    public void setClasspathRef(Reference r) {
        // Adds a nested path carrying the reference and also keeps the reference itself, which is
        // what reaches each generated SQL task.
        createClasspath().setRefid(r);
        ref = r;
    }
    
    
    public Path createClasspath() {
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        // createPath adds a new nested element on every call, so repeated calls grow the
        // classpath.
        return classpath.createPath();
    }
    
    /**
     * Set the name of a property in which the result code
     * (0 for success, 1 for failure) is to be placed.
     * @param resultProperty the name of the property.
     */
    public void setResultProperty(String resultProperty) {
        this.resultProperty = resultProperty;
    }
    
    // =======================================================================================================
    // Properties - for reading src xml
    // =======================================================================================================
    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    /**
     * True selects each query's InsertSql attribute, false its DropSql attribute.
     */
    private boolean insert  = true;
    
    public void setInsert( boolean insert ) {
        this.insert = insert;
    }
    
    /**
     * Does nothing when no result property was configured.
     */
    protected void maybeSetResultPropertyValue(int result) {
        String res = Integer.toString(result);
        if (resultProperty != null) {
            getProject().setNewProperty(resultProperty, res);
        }
    }
    
    public void execute() throws BuildException { 
        YFSSystem.getProperty( "DB_VENDOR" ) ;
        
        // Registers the trace category before any SQL runs; runQuery removes the registration
        // after each run.
        if( bTraceEnabled ) {
            YCPLoggerImpl.getInstance().setTraceLevel( "DropColumnOverride", "DropColumnOverride", sTraceLevel );
            YFCLogRegistry.add( "DropColumnOverride", "DropColumnOverride" );
        }
        String sqlToExecute = null ;

        
        // Settings are looked up by pool name, e.g. pool "p" reads "p.driver", "p.url", "p.user",
        // "p.password" and "p.schema". The schema falls back to DB_SCHEMA_OWNER when the pool
        // defines none.
        String dbpool = com.sterlingcommerce.woodstock.util.frame.Manager.getProperty("dbPool");
        String driver = Manager.getDBProperty(dbpool + ".driver");
        String url= Manager.getDBProperty(dbpool + ".url");
        String userid= Manager.getDBProperty(dbpool + ".user");
        String password = Manager.getDBProperty(dbpool + ".password");
        String sYantraSchema =  Manager.getDBProperty(dbpool + ".schema");
        if (YFCObject.isVoid(sYantraSchema)) {
            sYantraSchema = Manager.getProperty("si_config", "DB_SCHEMA_OWNER");
        }
        String sYantraDBVendor = Manager.getProperty("si_config", "DB_VENDOR");
        // This type comes from the configured vendor and picks the query variant for every entry;
        // the multi-schema path derives a type per connection from its driver instead.
        int dbType = YSCMultiSchemaHelper.getDBTypeFromVendor(sYantraDBVendor);
        if(_cat.isDebugEnabled()){
            _cat.debug( "Connecting with parameters: " );
            _cat.debug( "  db pool config: " + dbpool );
            _cat.debug( "          driver: " + driver );
            _cat.debug( "             url: " + url );
            _cat.debug( "          userid: " + userid );
            _cat.debug( "          dbtype: " + dbType );
        }

        // The project must map the task name "yantrasql" to YCPSQLExec for this cast to succeed.
        YCPSQLExec sql = ( YCPSQLExec ) getProject().createTask("yantrasql");
        sql.setDriver( driver );
        sql.setUrl( url );
        sql.setUserid( userid );
        sql.setPassword( password );
        sql.setClasspathRef(ref);
        org.apache.tools.ant.taskdefs.SQLExec.OnError oerr = new org.apache.tools.ant.taskdefs.SQLExec.OnError();
        oerr.setValue( onError );
        sql.setOnerror(oerr);
        sql.setAutocommit(isAutocommit());
        sql.setTraceLevel( sTraceLevel );
        if( !"".equals( sqlToExecute ) && sqlToExecute != null ){
            sql.addText(sqlToExecute);
            sql.execute();
        }
        
        // ========================================================
        // Read and process srcFile
        // ========================================================
        sqlToExecute = "";
        YFCDocument doc = null;
        try {
            File inputFile = new File( srcFile );
            FileReader xml = new FileReader( inputFile );

            // A parse failure records 1 in the result property and logs the exception rather than
            // rethrowing it.
            doc = YFCDocument.parse( xml );
        } catch ( Exception se ) {
            // record the failure in the result property and log it
            maybeSetResultPropertyValue(1);
            _cat.error(se);
        }
        YFCElement elem = doc.getDocumentElement();
        if( _cat.isVerboseEnabled() ) _cat.verbose("Processing srcFile : " + elem.getString());
        // Every direct child of the root is treated as one column entry, whatever its tag name.
        Iterator<YFCElement> i = elem.getChildren();
        while( i.hasNext() ) {
            YFCElement columnElem = i.next();
            // Yields an empty string when the entry's versions do not match; runQuery then skips
            // execution but still records result 0.
            sqlToExecute = prepareSQLToRun( dbType, columnElem );
            
            YSCColonyDbHelper dbHelper  = YSCColonyDbHelper.getInstance();
            // Multi-schema mode fans out over colony connections; single-schema mode uses the pool
            // settings read above.
            if( dbHelper.isMultiSchemaEnabled() ) {                     // Multi-Schema Mode
                runQuery( columnElem, sqlToExecute );                   // We get multiple schemas for single table,
                                                                        // so we create multiple Queries.
            }
            else {                                                      // Single-Schema Mode
                runQuery( driver, url, userid, password, sYantraSchema, dbType, sqlToExecute );
            }
        }
    }

    /**
     * Runs the SQL once per distinct connection, keyed by ConnectionParams.toString(). For
     * example, two table types in different colonies with identical connection strings cause a
     * single run. Only table types listed on the column entry qualify.
     */
    private void runQuery( YFCElement columnElem, String sqlToExecute ){
        List<String> tableTypeList = getAllTableTypes( columnElem );
        Map<String, String> schemaProcessed = new HashMap<String, String>();

        YSCColonyDbHelper dbHelper  = YSCColonyDbHelper.getInstance();
        for( YSCColonyDbHelper.Colony oColony: dbHelper.getColonyList() ){                                   // Iterate <Colony>
            for( YSCColonyDbHelper.TableType tableType: oColony.getTableTypes() ){                           //     Iterate <TableType>
                YSCColonyDbHelper.ConnectionParams oConParams = tableType.getConnectionParam();
                // The type is derived from this connection's driver, so the schema prefix and
                // delimiter match the database actually reached.
                int sDBType     = YSCMultiSchemaHelper.getDBTypeFromDriver( oConParams.getDriver() );
                String conId    = oConParams.toString();
                
                if( !schemaProcessed.containsKey( conId ) &&                                                 //         If DB not already processed
                    tableTypeList.contains( tableType.getTableType() ) ) {                                   //         &  TableType handles it
                    runQuery( oConParams.getDriver(), oConParams.getUrl(), oConParams.getUser(), 
                              oConParams.getPassword(), oConParams.getSchema(), sDBType, sqlToExecute );
                    // Recorded only after the run, so a run that throws leaves the key unmarked.
                    schemaProcessed.put( oConParams.toString(), "" );
                }
            }
        }
        
    }
    
    /**
     * Collects the TableType attribute first, then each Name under TableTypeList/TableType,
     * skipping duplicates. For example, TableType="A" with list entries A and B gives [A, B]. An
     * empty result throws YFCException unless onError is "continue"; in that case it returns the
     * empty list and runQuery executes nothing for that entry.
     */
    private List<String> getAllTableTypes( YFCElement columnElem ) {
        List<String> tableTypeList = new ArrayList<String>();

        // look for TableType and TableTypeList
        String sTableType = columnElem.getAttribute( "TableType" );
        if( !YFCObject.isVoid(sTableType) ) {
            tableTypeList.add( sTableType );
        }
        
        YFCElement tableTypeListElem = columnElem.getChildElement( "TableTypeList" );
        if( tableTypeListElem != null ) {
            for( YFCElement tableTypeElem: tableTypeListElem.getChildren( "TableType" ) ) {
                sTableType = tableTypeElem.getAttribute( "Name" );
                if( !tableTypeList.contains( sTableType ) ) {
                    tableTypeList.add( sTableType );
                }
            }
        }
        
        // validate
        if( tableTypeList.size() == 0 && !onError.equalsIgnoreCase("continue") ){
            YFCException ex = new YFCException( "YCP0353" );
            ex.setAttribute( "TableType", "" );
            ex.setErrorDescription("TableType Not Found On Column Element");
            throw(ex);
        }
        
        if( tableTypeList.size() == 0 && onError.equalsIgnoreCase("continue") ) {
            _cat.debug( "Errors encoutered while determining table types" );
        }
        
        return (tableTypeList);
    }
    
    
    /**
     * Creates a new yantrasql task for each call, configured from the given connection and the
     * task's shared onError, autocommit and trace settings.
     */
    private void runQuery( String driver, String url, String userid, String password, 
                           String schema, int dbType, String sqlToExecute ){ 
        
        YCPSQLExec sql_query = ( YCPSQLExec ) getProject().createTask("yantrasql");
        sql_query.setDriver( driver );
        sql_query.setUrl( url );
        sql_query.setUserid( userid );
        sql_query.setPassword( password );
        sql_query.setClasspathRef(ref);
        org.apache.tools.ant.taskdefs.SQLExec.OnError oerr_query = new org.apache.tools.ant.taskdefs.SQLExec.OnError();
        oerr_query.setValue( onError );
        sql_query.setOnerror(oerr_query);
        sql_query.setAutocommit(isAutocommit());
        sql_query.setTraceLevel( sTraceLevel );
        
        System.out.println("sYantraSchema:::::::::: " +  schema + "::::::::::::::::::");
        // The switch is prepended with the platform line separator. For example, schema " APP " on
        // Oracle gives "ALTER SESSION SET CURRENT_SCHEMA = APP;" followed by a newline and the
        // original SQL. A void schema or another database type gets no prefix.
        if(dbType == YSCMultiSchemaHelper.ORACLE && !YFCObject.isVoid(schema))
        {
        	sqlToExecute =  "ALTER SESSION SET CURRENT_SCHEMA = " + schema.trim() + ";" + System.getProperty("line.separator") + sqlToExecute;
        }
        else if(dbType == YSCMultiSchemaHelper.DB2 && !YFCObject.isVoid(schema))
        {
        	sqlToExecute =  "SET CURRENT SCHEMA = " + schema.trim() + ";" + System.getProperty("line.separator") + sqlToExecute;
        }
        // SQL Server scripts are split on "GO" with Ant's normal delimiter type and get no schema
        // switch.
        if( dbType == YSCMultiSchemaHelper.SQLSERVER ) {
            sql_query.setDelimiter( "GO" );
            org.apache.tools.ant.taskdefs.SQLExec.DelimiterType delType = 
                           new org.apache.tools.ant.taskdefs.SQLExec.DelimiterType(); 
            delType.setValue("normal");
            sql_query.setDelimiterType( delType );
        }
        _cat.beginTimer("Executing sql " + sqlToExecute );
        // An empty statement, such as one from a non-matching version, skips execution; the timer
        // calls around it still run.
        if( !"".equals( sqlToExecute ) && sqlToExecute != null ){
            sql_query.addText(sqlToExecute);
            sql_query.execute();
        }
        _cat.endTimer("Executing sql " + sqlToExecute );
        // With onError "abort" and hasErrors set, the result becomes 1 and the build fails;
        // otherwise the run ends by recording 0.
        if(hasErrors && onError.equalsIgnoreCase("abort")){
            maybeSetResultPropertyValue(1);
            throw new BuildException("Cannot run all the alters");
        }
        // Removed after every run, so in multi-schema mode only the first connection's run has the
        // category registered.
        if( bTraceEnabled ) {
            YFCLogRegistry.remove( "DropColumnOverride", "DropColumnOverride" );
        }
        
        maybeSetResultPropertyValue(0);
    }
    
    /**
     * Looks first for a database-specific child: "DB2_Query" for DB2, "SQL_SERVER_Query" for SQL
     * Server, and "ORACLE_Query" for any other type. If that child is absent it falls back to
     * "Query". Returns "" when the entry's versions do not include oldVersion.
     */
    private String prepareSQLToRun( int dbType, YFCElement columnElem ) {
        String sql = "";
        String prefix = "ORACLE";
                
        if( dbType == YSCMultiSchemaHelper.DB2 ) {
            prefix = "DB2";
        }
        else if( dbType == YSCMultiSchemaHelper.SQLSERVER ){
            prefix = "SQL_SERVER";
        }
        if( _cat.isVerboseEnabled() ) { _cat.verbose("dbtype : " + prefix);}
        
        YFCElement query = columnElem.getChildElement( prefix + "_Query" );
        if( YFCObject.isVoid( query ) ) {
            query = columnElem.getChildElement( "Query" );
        }
        
        boolean applyQuery = applyQuery( columnElem.getAttribute( "ApplyToVersions" ) );
        if( applyQuery ) {
            if (insert) {
                sql = query.getAttribute( "InsertSql" );
            } else {
                sql = query.getAttribute("DropSql");
            }
        }
        if(_cat.isVerboseEnabled()) {_cat.verbose("sql : " + sql);}
        return sql;
    }

	/**
	 * Splits on commas only, without trimming. For example, "9.5, 10.0" yields the token " 10.0",
	 * which does not equal "10.0". A void attribute returns false.
	 */
	private boolean applyQuery(String applyToVersions){
		boolean apply = false;
		StringTokenizer versionList = null;
		if(!YFCObject.isVoid(applyToVersions))
			versionList = new StringTokenizer( applyToVersions , ",");
		if(_cat.isVerboseEnabled()) {_cat.verbose("version to be applied : " + oldVersion);}
		if(!YFCObject.isVoid(versionList)){
			while(versionList.hasMoreTokens()){
				String version = versionList.nextToken();
				if(YFCObject.equals(version, oldVersion)){
					if(_cat.isVerboseEnabled()) {_cat.verbose("version found : " + version);}
					apply = true;
					break;
				}				
			}
		}
		return apply;
	}
	
	/**
	 * Static, so its value is shared by every instance of this task in the JVM.
	 */
	private static boolean hasErrors = false;

	/**
	 * @return the autocommit
	 */
	public boolean isAutocommit() {
		return autocommit;
	}

	/**
	 * @param autocommit the autocommit to set
	 */
	public void setAutocommit(boolean autocommit) {
		this.autocommit = autocommit;
	}
}
