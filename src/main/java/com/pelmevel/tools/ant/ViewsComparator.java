package com.pelmevel.tools.ant;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.apache.log4j.Priority;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that compares CREATE VIEW scripts of the old and new runtime per table type directory
 * and writes views found only in the new runtime to a scratch SQL file.
 */
public class ViewsComparator extends Task{

	private String dbType;
	private String oldRuntime;
	private String runtime;

	  private static YFCLogCategory _cat = YFCLogCategory.instance(ViewsComparator.class);

	  public void setDbType(String dbType) {
	        this.dbType = dbType;
	    }

	  public void setOldRuntime(String oldRuntime) {
		  this.oldRuntime = oldRuntime;
	  }

	  public void setRuntime(String runtime) {
		  this.runtime = runtime;
	  }

	    public void execute() throws BuildException {
	    	try
	    	{
		    	_cat.info("*****************************************");
		    	_cat.info("Inside execute method of ViewsComparator.");
		    	if(_cat.isDebugEnabled())
		    	{
		    		_cat.debug("dbType:" + dbType);
		    		_cat.debug("oldRuntime:" + oldRuntime);
		    		_cat.debug("runtime:" + runtime);
		    	}
		    	_cat.info("*****************************************");

		    	String strNewViewsDir = runtime + "/database/" + dbType + "/scripts" + "/CustomDBViews";
		    	if(_cat.isDebugEnabled())
		    		_cat.debug("strNewViewsDir:" + strNewViewsDir);

		    	// Create Map of  Table type names vs HashMap<String, String> with viewName vs. Query.
		    	HashMap<String, HashMap<String, String>> hmNewViewDir = new HashMap<String, HashMap<String, String>>();
		    	createViewsMap(strNewViewsDir, hmNewViewDir);

		    	String strOldViewsDir = oldRuntime + "/database/" + dbType + "/scripts" + "/CustomDBViews";
		    	if(_cat.isDebugEnabled())
		    		_cat.debug("strOldViewsDir:" + strOldViewsDir);

		    	HashMap<String, HashMap<String, String>> hmOldViewDir = new HashMap<String, HashMap<String, String>>();
		    	createViewsMap(strOldViewsDir, hmOldViewDir);

		    	// Table types present only in the old runtime are never visited, since iteration
		    	// runs over the new runtime's map.
		    	for ( Map.Entry<String, HashMap<String, String>> entry : hmNewViewDir.entrySet()) {
		    		String strTableTypeDir_New = entry.getKey();
		    	    HashMap<String, String> hmViewSQLs_New = entry.getValue();
		    	    HashMap<String, String> hmViewSQLs_Old = hmOldViewDir.get(strTableTypeDir_New);
		    	    // If the old runtime has no views for this table type, skip the following comparison code.
		    	    if(hmViewSQLs_Old != null){
			    	    ArrayList<String>  listQuery = new ArrayList<String>();
			    	    for (Map.Entry<String, String> view_New : hmViewSQLs_New.entrySet()) {
			    	    	String strViewName_New = view_New.getKey();
		    	    		String strViewQuery_New = view_New.getValue();
			    	    	if(hmViewSQLs_Old.containsKey(strViewName_New)){
			    	    		String strViewQuery_Old = hmViewSQLs_Old.get(strViewName_New);
			    	    		// Comparison drops all spaces and ignores case, so reflowed or
			    	    		// re-cased SQL counts as equal; tabs and other whitespace still
			    	    		// count as differences.
			    	    		if(strViewQuery_Old.replace(" ", "").equalsIgnoreCase(strViewQuery_New.replace(" ", "")))
			    	    			continue;
			    	    		else
			    	    		{
			    	    			String warn = "WARNING: View Definition is modified but View name is not changed for :" +  view_New.getKey();
			    	    			System.out.println(warn);
			    	    			if (_cat.isEnabledFor(Priority.WARN)) {
										_cat.warn(warn);
			    	    		    }
			    	    			continue;
			    	    		}
			    	    	}
			    	    	else
			    	    	{
			    	    		// Only views whose name is absent from the old runtime are
			    	    		// collected; changed definitions under an existing name are only
			    	    		// warned about, never written out.
			    	    		listQuery.add(strViewQuery_New);
			    	    	}
			    	    }
			    	   if(!listQuery.isEmpty())
			    	   {
			    			String strPath = runtime + "/Migration/scratch/" + strTableTypeDir_New;
			    			if(_cat.isDebugEnabled())
			    			{
			    				_cat.debug("Scratch Dir Path:" + strPath);
			    			}
			    		    // mkdir creates only the last directory level, so
			    		    // runtime/Migration/scratch must already exist or the writer below
			    		    // fails.
			    		    new File(strPath).mkdir();
			    		    //Now lets write these queries to the a file in the directory.
				    		PrintWriter writer = new PrintWriter(strPath + "/" + "Queries_To_Run.sql", "UTF-8");
				    		_cat.debug("Query which is being written to the scratch file is :");
			    		    for( String strQuery : listQuery){
			    		    	_cat.debug(strQuery);
			    		    	writer.println(strQuery);
			    		   }
			    		    writer.close();
			    	    }

			    	   else if(_cat.isDebugEnabled()){
			    		   _cat.debug("No Views Difference in " + strTableTypeDir_New);
			           }
		    	   }
		    	}
	    	}
	    	catch (Exception e)
	    	{
	    		// Any failure is logged and printed but not rethrown, so the Ant build continues
	    		// as if the task succeeded.
	    		_cat.debug(e.getMessage());
	    		e.printStackTrace();
	    	}
	    }

	    private void createViewSQLMap(File sqlFile, HashMap<String, String> hmSQL) throws Exception
		{
	    	// Here we will parse all queries and try to find out if they are create view queries. If so, we will add them to the Map along with View name.
	    	String strDelim = null;
		    if("oracle".equals(dbType))
		    	strDelim = "/";
		    else if("db2".equals(dbType))
		    	strDelim = ";";

	    	// Lines are joined with a leading space, so a multi-line statement becomes one string,
	    	// e.g. "CREATE VIEW V1" + "AS SELECT 1;" gives " CREATE VIEW V1 AS SELECT 1;".
	    	StringBuilder sbSQLQuery = new StringBuilder();
		    Scanner newScanner = new Scanner(sqlFile);
		    while (newScanner.hasNextLine())
		    {
		       String strLine = newScanner.nextLine().trim();
		       //need to ignore comments lines (Comment lines start with "--")
		       if (!strLine.isEmpty() && !strLine.startsWith("--"))
		       {
		          // If its a new line, then append to the builder
		    	  sbSQLQuery.append(" " + strLine);
		    	  // A line that starts or ends with the delimiter closes the current statement;
		    	  // for oracle that is a "/" line, for db2 a trailing ";".
		    	  if(strLine.startsWith(strDelim) || strLine.endsWith(strDelim))
		    	  {
		    		   // 1. Lets parse this query line and pick out the view name from this query.
		    		   sbSQLQuery = parseQueryLine(hmSQL, sbSQLQuery);
		    	   }
		       }
		    }
		    // At the end, its possible that there are some left over builder which when parsed may give us the
		    // view name.
		    if(sbSQLQuery.length() != 0)
		    {
			    // Terminate the left over query with the delimiter before sending the string for parsing.
			    sbSQLQuery.append(strDelim);
			    sbSQLQuery = parseQueryLine(hmSQL, sbSQLQuery);
		    }
		}

	    /**
	     * Returns a fresh empty builder in every case, so the caller drops the consumed statement;
	     * only statements starting with CREATE are recorded.
	     */
	    private StringBuilder parseQueryLine(HashMap<String, String> hmSQL, StringBuilder sbSQLQuery)
	    {
	    	String strQuery = sbSQLQuery.toString().trim();
	    	sbSQLQuery = new StringBuilder();
	    	// If the query is create view, then we will go ahead and fetch out the view name.
	    	if(strQuery.toUpperCase().startsWith("CREATE"))
	    	{
	    		StringTokenizer tokenizer = new StringTokenizer(strQuery);
	    		boolean bToken = false;
	    		// Here, the query would be like this :
	    		// CREATE OR REPLACE VIEW xxxxx (column1, column2) AS .....
	    		// So the next word after VIEW is the View Name, similarly for DB2 queries.
	    		// eg :
	    		// CREATE VIEW xxxxx AS SELECT .....
	    		// So we should be good in just picking up the word that comes after VIEW and consider that as the view name.
	    		while (tokenizer.hasMoreTokens())
	    		{
		    		String strToken = tokenizer.nextToken();
		    		if(bToken){
		    			// The token right after VIEW is used as the key, so a name written with
		    			// its column list attached, e.g. "V1(A,B)", becomes part of the key as is.
		    			hmSQL.put(strToken,strQuery);
		    			break;
		    		}
		    		if("VIEW".equalsIgnoreCase(strToken))
		    				bToken = true;
	    		}
	    		return sbSQLQuery;
	    	}
	    	else
	    		return sbSQLQuery;
	    }

	    /*
	     * Given the path till CustomDBViews Dir, this function fills the given hash map:
	     * HashMap<String, HashMap<String, String>> Key(Table Type name, HashMap<Key (View Name), String (Create View Query)>
	    */
	    private void createViewsMap(String strViewsDir,
			HashMap<String, HashMap<String, String>> hmViewDir) throws Exception {
		    File viewdir = new File(strViewsDir);
			// Plain files directly under CustomDBViews are skipped; only subdirectories count as
			// table types, and every file inside them is parsed as SQL.
			for (File tableTypeDir : viewdir.listFiles())
			{
				String strTableTypeName = tableTypeDir.getName();
				HashMap<String, String> hmViewSqls = new HashMap<String, String>();
				if (tableTypeDir.isDirectory()){
					for (File sqlFile : tableTypeDir.listFiles())
					{
						createViewSQLMap(sqlFile, hmViewSqls);
					}
					// A table type directory is added even when it yields no views, so an empty
					// old map still triggers the comparison for it.
					hmViewDir.put(strTableTypeName, hmViewSqls);
				}
		    }
		}
}
