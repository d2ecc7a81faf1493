/*
 * Picks the next free custom attribute column name, in the form dataType_n, for a domain key, a
 * data type and a searchable flag. It does this by running aggregate SQL over
 * YFS_ENTITY_CUSTOM_ATTRIBUTE. findDynamicColumnMapping seeds a per-key cache, and getColumnName
 * reads the highest suffix in use. validateColumnSuffix then steps to the next slot or, at the
 * upper bound, calls recomputeColumnSuffix to reuse a suffix from a DELETED row. minSuffixMap is
 * static and shared by all callers, keyed as dataType_domainKey_searchable. getInactiveColumnCount
 * separately counts INACTIVE rows.
 */
package com.pelmevel.ysc.business.attribute;

import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCExecuteSqlUtil;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YSCCustomAttributeUtil {
	private static YFCLogCategory cat =
		YFCLogCategory.instance(YSCCustomAttributeUtil.class);
	/**
	 * For each key, this holds the last DELETED suffix that was handed out. The MIN query only
	 * looks above that value, and the value falls back to 0 when nothing higher is found.
	 */
	private static Map minSuffixMap  = new ConcurrentHashMap();
	private static Map attributeColumnMap  = new HashMap();
	
	//FindDynamicColumnMapping
	public static String findDynamicColumnMapping(YFSContext oEnv, String dataType, 
					String domainKey, String searchable) {
		// Key into minSuffixMap. recomputeColumnSuffix builds the same key from its parameters when
		// it writes to minSuffixMap.
		String key = dataType + "_" + domainKey + "_" + searchable;
		
		// The seed of 0 must exist before the MIN query and recomputeColumnSuffix unbox it. A
		// value already present is kept across calls.
		if( !minSuffixMap.containsKey(key) ){
			minSuffixMap.put(key, new Integer(0));
		}
		// The result is null when no column is available.
		String name = getColumnName(oEnv, domainKey, dataType, searchable);
	
		return name;
	}
	
	/**
	 * Counts the rows for this domain and searchable flag that have status INACTIVE and a
	 * COLUMN_NAME starting with dataType.
	 */
	public static int getInactiveColumnCount(YFSContext oEnv, String dataType, 
		String domainKey, String searchable){
		
		PLTQueryBuilder qry = buildQueryForInactiveColumnCount(oEnv, 
			domainKey, dataType, searchable);
		int count = executeQuery(oEnv, qry, "COUNT");
		
		return count;
	}	
	
	/**
	 * The highest suffix: 5 if searchable is "Y", 20 for TEXT, and 10 otherwise.
	 */
	private static int computeMaxSuffix(String dataType, String searchable){
		// The searchable flag is checked first, so a searchable TEXT attribute is capped at 5, not
		// 20.
		boolean isIndexed = searchable.equals("Y");
		int maxSuffix;

		if ( isIndexed ){
			maxSuffix = 5;
		}
		else if ( YFCCommon.equals(dataType,"TEXT") ){
			maxSuffix = 20;
		}
		else{
			maxSuffix = 10;
		}
		if (cat.isDebugEnabled())
			cat.debug("MAXSUFFIX for datatype " + dataType + " is " + maxSuffix);
		return maxSuffix;
	}
	
	private static String getColumnName(YFSContext oEnv, String domainKey, 
						String dataType, String searchable) {
		
		// The MAX runs over rows of every status. ResultSet.getInt returns 0 for a SQL NULL, so an
		// empty match reads as 0.
		PLTQueryBuilder qry = buildQueryForColumnSuffix(oEnv, domainKey, dataType, searchable, "MAX");
		int columnSuffix = executeQuery(oEnv, qry, "COLUMN_SUFFIX");
		//validate columnSuffix
		columnSuffix = validateColumnSuffix(columnSuffix, oEnv, domainKey, dataType, searchable);
		
		// For example, STRING with a highest suffix of 7 gives STRING_8, while a suffix of 0 from
		// recomputeColumnSuffix gives null.
		return ( columnSuffix==0 ) ? null : makeColumnName(dataType, columnSuffix);
	}	

	private static PLTQueryBuilder buildQueryForColumnSuffix(YFSContext oEnv, String domainKey, 
		String dataType, String searchable, String aggregate){

		// The digits start after the data type and its underscore: for TEXT, startPos is 6, and
		// SUBSTR of TEXT_12 from 6 for 2 characters gives 12.
		int startPos = dataType.length() + 2;
		YFCElement inElem = getQueryElement(domainKey, searchable);		
		PLTQueryBuilder pltWhere = YFS_Entity_Custom_AttributeDBHome.getInstance().getWhereClausePS(inElem);
		// The MIN variant restricts rows to DELETED ones whose suffix is above the cached value,
		// so each recompute moves to a higher deleted slot. For database type 8 the substring is
		// cast explicitly.
		if ( YFCCommon.equals("MIN", aggregate) ) {
			Integer value = (Integer)minSuffixMap.get(dataType+"_"+domainKey+"_"+searchable);
			pltWhere.appendAND().appendString("STATUS", "=", "DELETED");
			if(8 == oEnv.getDBType(YFS_Entity_Custom_AttributeDBHome.getInstance())){
				pltWhere.appendAND().append(" CAST((SUBSTR(COLUMN_NAME, "+startPos+", 2)) AS INTEGER) > "+ value.intValue());
			}else{
				pltWhere.appendAND().append(" (SUBSTR(COLUMN_NAME, "+startPos+", 2)) > "+ value.intValue());
			}
		}
		
		PLTQueryBuilder qry = new PLTQueryBuilder(
			YFS_Entity_Custom_AttributeDBHome.getInstance(), false);
			
		String function = getFunction(oEnv.getDBType(YFS_Entity_Custom_AttributeDBHome.getInstance()));
		// For database type 2 the function name is empty, so the substring is only wrapped in
		// parentheses.
		qry.append("SELECT "+aggregate+"("+function+"(SUBSTR(COLUMN_NAME, "+startPos+", 2))) AS COLUMN_SUFFIX FROM YFS_ENTITY_CUSTOM_ATTRIBUTE WHERE ");
		qry.appendQueryBuilder(pltWhere);
		// Single quotes are doubled inside the literal, and the filter keeps only columns whose
		// name begins with dataType.
		qry.appendAND().append(" SUBSTR(COLUMN_NAME, 1, "+dataType.length()+") = '"+dataType.replace("'", "''")+"' ");
		
		return qry;		
	}	
	
	// SQL function that turns the column suffix into a number for the given database type
	private static String getFunction(int dbtype){
		String function = "TO_NUMBER";
		if ( 3 == dbtype || 
			 8 == dbtype){
			function = "INTEGER";
		}
		else if ( 2 == dbtype ){
			function = "";
		}
		return function;		
	}
	
	private static YFCElement getQueryElement(String domainKey, String searchable){
		// Only the domain key and the searchable flag feed the where clause produced by
		// getWhereClausePS.
		YFCElement inElem = YFCDocument.createDocument("EntityCustomAttribute").getDocumentElement();
		inElem.setAttribute("EntityAttributeDomainKey", domainKey);
		inElem.setAttribute("Searchable", searchable);
		
		return inElem;
	}
	
	/**
	 * Runs the SQL text on the connection for the entity and reads the named column from the last
	 * row returned. It returns 0 when there are no rows, and wraps any SQLException in a
	 * YFCException.
	 */
	private static int executeQuery(YFSContext oEnv, PLTQueryBuilder qry, String columnName){
		cat.beginTimer("executeQuery");
		try{
			Statement oStmnt = null;
			ResultSet oRS = null;
			int columnValue = 0;
			try {
				if (cat.isDebugEnabled()) {
					cat.debug("Executing SQL : " + qry.getReadableWhereClause());
				}

				oStmnt = YSCExecuteSqlUtil.getConnectionForEntity(
						oEnv, YFS_Entity_Custom_AttributeDBHome.getInstance()).createStatement();
				oRS = oStmnt.executeQuery(qry.getReadableWhereClause(true));
				while (oRS.next()) {
					cat.debug("reading result set");
					columnValue = oRS.getInt(columnName);
				}
				oRS.close();
				oStmnt.close();
			} catch (SQLException ex) {
				throw new YFCException(ex);
			}
			if (cat.isDebugEnabled()) {
				cat.debug("columnValue from result set : " + columnValue);
			}
			return columnValue;
		}finally{
			cat.endTimer("executeQuery");
		}
	}
	
	private static int validateColumnSuffix(int columnSuffix, YFSContext oEnv, String 
		domainKey, String dataType, String searchable){
		boolean isIndexed = searchable.equals("Y");		
		// The slot ranges are 1 to 5 for searchable attributes, and 6 to 10 (or 6 to 20 for TEXT)
		// otherwise, so an empty domain starts at 1 or 6.
		if ( columnSuffix == 0 ){ //if not found take first column
			if ( isIndexed ){
				columnSuffix = 1;
			}
			else{
				columnSuffix = 6;
			}
		}
		else if( columnSuffix == computeMaxSuffix(dataType, searchable) ){
			columnSuffix = recomputeColumnSuffix(oEnv, domainKey, dataType, searchable);
		}
		else{
			columnSuffix++;//increment to next column
		}
		if (cat.isDebugEnabled()) {
			cat.debug("validate column suffix is " + columnSuffix);
		}
		return columnSuffix;
	}
	
	/**
	 * Trace with a cache of 0 and DELETED suffixes 7 and 9: the MIN query returns 7, which is
	 * cached and returned. The next call returns 9. The call after that finds nothing above 9 and
	 * gets 0, so the cache resets to 0 and 0 is returned, which getColumnName turns into null.
	 */
	private static int recomputeColumnSuffix(YFSContext oEnv, String 
		domainKey, String dataType, String searchable){
		cat.debug("recomputeColumnSuffix");
		PLTQueryBuilder qry = buildQueryForColumnSuffix(oEnv, domainKey, dataType, searchable, "MIN");
		int columnSuffix = executeQuery(oEnv, qry, "COLUMN_SUFFIX");
		
		//check if the recomputed column suffix is greater than the last recomputed suffix
		String key = dataType+"_"+domainKey+"_"+searchable;
		Integer value = (Integer)minSuffixMap.get(key);
		if (cat.isDebugEnabled()) {
			cat.debug("recomputeColumnSuffix key-value is " + key +"-"+value);
		}		
		int minsuffix = value.intValue();
		if ( minsuffix < columnSuffix){
			minsuffix = columnSuffix; //set curr min as the current minimum
		}
		else{
			minsuffix = 0;
		}
		minSuffixMap.put(key, new Integer(minsuffix));
		if (cat.isDebugEnabled()) {
			cat.debug("recomputed ColumnSuffix is " + minsuffix );
		}		
		
		return minsuffix;
	}
	
	/**
	 * For example, TEXT and 12 give TEXT_12.
	 */
	private static String makeColumnName(String dataType, int columnSuffix){
		return dataType+"_"+columnSuffix;
	}	
	
	private static PLTQueryBuilder buildQueryForInactiveColumnCount(YFSContext oEnv, 
		String domainKey, String dataType, String searchable){
		PLTQueryBuilder qry = new PLTQueryBuilder(
			YFS_Entity_Custom_AttributeDBHome.getInstance(), false);
		qry.append("SELECT COUNT(*) AS COUNT FROM YFS_ENTITY_CUSTOM_ATTRIBUTE WHERE ");
		YFCElement inElem = getQueryElement(domainKey, searchable);		
		PLTQueryBuilder pltWhere = YFS_Entity_Custom_AttributeDBHome.getInstance().getWhereClausePS(inElem);
		pltWhere.appendAND().appendString("STATUS", "=", "INACTIVE");
		
		qry.appendQueryBuilder(pltWhere);
		// The LIKE pattern matches any COLUMN_NAME that begins with dataType.
		qry.appendAND().appendString("COLUMN_NAME", "LIKE", dataType+"%");
		return qry;
	}	
	
}
