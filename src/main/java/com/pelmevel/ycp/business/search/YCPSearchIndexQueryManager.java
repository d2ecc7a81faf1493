/*
 * Builds Lucene queries from field and value strings and combines them under boolean occurrence
 * rules. Text values go through a query parser class that is named by path, loaded by reflection
 * and created on each call with the analyzer built once in the constructor. Each parsed query is
 * then wrapped in a one-clause BooleanQuery that carries the requested MUST, SHOULD or MUST_NOT
 * condition. Range, phrase and list-merge helpers build queries directly without the parser.
 * getBooleanClauseOccur maps condition strings for appendQuery, mergeBooleanQueries and
 * getBooleanQuery, while mergeQueryList does its own string checks.
 */
package com.pelmevel.ycp.business.search;

import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;

public class YCPSearchIndexQueryManager{

	/**
	 * Built once from sAnalyzerLocation and passed to every parser; it is held as Object and cast
	 * to Analyzer only when a parser is constructed.
	 */
	private Object oAnalyzer;
	/**
	 * Fully qualified class name of the parser, which needs a public (Version, String, Analyzer)
	 * constructor and a public parse(String) method.
	 */
	private String sParserPath;
	private String sAnalyzerLocation;



	/**
	 * Leaves all three fields null, so the parser-based createQuery methods need the two-argument
	 * constructor.
	 */
	protected YCPSearchIndexQueryManager(){}
	public YCPSearchIndexQueryManager(String sAnalyzer, String sParser){
		sAnalyzerLocation = sAnalyzer;
		oAnalyzer = YCPIndexSetBuilder.newAnalyzerInstance(sAnalyzerLocation);
		sParserPath = sParser;
	}

	public Query getRangeQuery(String fieldName, String lowVal, String highVal, boolean inclusive){
		return getRangeQuery(fieldName, lowVal, highVal, inclusive, inclusive);
	}

        /**
	 * @param fieldName
	 * @param lowVal
	 * @param highVal
	 * @param includeLow
	 * @param includeHigh
	 * Returns a <code> TermRangeQuery</code> built from <code> BytesRef</code> bounds
	 */
	public static Query getRangeQuery(String fieldName, String lowVal, String highVal, boolean includeLow, boolean includeHigh){
		// The bounds are compared as UTF-8 bytes, not as numbers: with inclusive bounds "10" to
		// "9", the value "100" matches but "95" does not, because it sorts after "9".
		TermRangeQuery rangeQuery = new TermRangeQuery(fieldName, new BytesRef(lowVal), new BytesRef(highVal), includeLow, includeHigh);
		return rangeQuery;
	}


	public Query mergeQueryList(List<Query> queries,String sCondition){
		// Only the exact strings "MUST" and "SHOULD" select AND or OR; any other value, such as
		// "MUST_NOT" or a misspelling, falls through to the NOT merge.
		if(YFCCommon.equals(sCondition,"MUST")) {
			return mergeQueryListAND(queries);
		} else if(YFCCommon.equals(sCondition,"SHOULD")) {
			return mergeQueryListOR(queries);
		} else {
			return mergeQueryListNOT(queries);
		}

	}
	/**
	 * An empty list gives an empty BooleanQuery, not null; with SHOULD clauses alone, a document
	 * that matches any one query matches.
	 */
	public Query mergeQueryListOR(List<Query> queries){
		BooleanQuery bQuery = new BooleanQuery();
		Iterator<Query> i = queries.iterator();
		while(i.hasNext()){
			bQuery.add(i.next(), BooleanClause.Occur.SHOULD);
		}
		return bQuery;
	}
	public Query mergeQueryListAND(List<Query> queries){
		BooleanQuery bQuery = new BooleanQuery();
		Iterator<Query> i = queries.iterator();
		while(i.hasNext()){
			bQuery.add(i.next(), BooleanClause.Occur.MUST);
		}
		return bQuery;
	}
	/**
	 * A BooleanQuery made only of MUST_NOT clauses matches nothing when searched on its own; it
	 * excludes documents only when nested inside a query that has a positive clause.
	 */
	public Query mergeQueryListNOT(List<Query> queries){
		BooleanQuery bQuery = new BooleanQuery();
		Iterator<Query> i = queries.iterator();
		while(i.hasNext()){
			bQuery.add(i.next(), BooleanClause.Occur.MUST_NOT);
		}
		return bQuery;
	}
	/**
	 * Both shortcuts default the condition to SHOULD.
	 */
	public Query createQuery(String fieldName, String fieldValue, float weight){
		return createQuery(fieldName, fieldValue, "SHOULD", weight);
	}
	public Query createQuery(String fieldName, String fieldValue){
		return createQuery(fieldName, fieldValue, "SHOULD");
	}

	public static String replaceSlashForParsing(String fieldVale) {
		// replaceAll reads "/" as a regex, which here matches only a literal slash; escape then
		// backslashes query-syntax characters, so "a/b:c" becomes "a_b\:c".
		String sRetVal = fieldVale.replaceAll("/","_");
        sRetVal = QueryParserBase.escape(sRetVal);
        return sRetVal;
	}

        /**
         * Returns a <code> PhraseQuery</code> with direct term
         */
	public Query createPhraseQuery(String fieldName, String fieldValue) {
		// The value is added as one unanalysed term, so it matches only an indexed token exactly
		// equal to fieldValue, spaces included.
		PhraseQuery oQuery = new PhraseQuery();
		oQuery.add(new Term(fieldName, fieldValue));
		return oQuery;
	}

	/**
	 * Using Reflection to get new QueryParser instance
	 * @param sParserPath
	 * @param sFieldName
	 * @param oAnalyzer
	 * @return Object of QueryParser
	 */
        public static Object newQueryParser(String sParserPath, String sFieldName, Object oAnalyzer) {
		// Any failure, whether class not found, no matching public constructor, an oAnalyzer that
		// fails the Analyzer cast or the constructor throwing, ends as YCP85_0003 with the field
		// name.
		try {
			Class oParserClass = Class.forName(sParserPath);

			Class[] parameterTypes = new Class[3];
			parameterTypes[0] = Version.class;
			parameterTypes[1] = String.class;
			parameterTypes[2] = Analyzer.class;

			Constructor ct = oParserClass.getConstructor(parameterTypes);

			Object[] argsList = new Object[3];
			argsList[0] = YSCConstants.YSC_LUCENE_VERSION;
			// The parser's default field is sFieldName, so unqualified terms in the parsed text
			// search this field.
			argsList[1] = sFieldName;
			argsList[2] = (Analyzer)oAnalyzer;

			return ct.newInstance(argsList);
		} catch (Exception e) {
			YFCException ex = new YFCException(e, "YCP85_0003");
			ex.setAttribute("FieldName", sFieldName);
			throw ex;
		}
	}

        /** Create a Query
         * @param fieldName
         * @param fieldValue
         * @param condition
         * @return <code> Query </code> query
         */
        @SuppressWarnings("unchecked")
	public Query createQuery(String fieldName, String fieldValue, String condition){
		Query query = null;
		// A new parser is built on every call, so the reflective lookup and construction cost is
		// paid for each query.
		Object parser = newQueryParser(sParserPath, fieldName, oAnalyzer);

		Class[] parameterTypes2 = new Class[1];
		parameterTypes2[0] = String.class;

		try {
			// NoSuchMethodException arises only when the class has no public parse(String), and it
			// is rethrown without a specific code; exceptions from inside parse, which invoke
			// wraps, become YCP85_0002 with the text.
			Method oMethod = parser.getClass().getMethod("parse", parameterTypes2);
			Object[] argsList2 = new Object[1];
			argsList2[0] = fieldValue;
			try {
				query = (Query)oMethod.invoke(parser,argsList2);
			} catch (Exception e) {
				YFCException ex = new YFCException(e, "YCP85_0002");
				ex.setAttribute("Term", fieldValue);
				throw ex;
			}
		}
		catch (NoSuchMethodException e) {
			throw new YFCException(e);
		}
		// The caller gets a new BooleanQuery whose only clause is the parsed query; for example,
		// condition "MUST" with value "red" gives one MUST clause around the parsed query.
		return getBooleanQuery(query, condition);
	}

	public Query createQuery(String fieldName, String fieldValue, String condition, float weight ){
		Query query = createQuery(fieldName, fieldValue, condition);
		// The boost is set on the wrapper BooleanQuery, not on the parsed query inside it.
		query.setBoost(weight);
		return query;
	}

	/**
	 * @param existingQuery
	 * @param newQuery
	 * @return
	 * Appends <code> newQuery </code> to <code> existingQuery </code> (which must be a BooleanQuery) as a SHOULD clause
	 */
	public Query appendQuery(Query existingQuery, Query newQuery){
		return appendQuery(existingQuery, newQuery, "SHOULD");
	}

	public Query appendQuery(Query existingQuery, Query newQuery, String condition){
		// A null existingQuery returns newQuery as it is, with no wrapping and no condition
		// applied; otherwise existingQuery is changed in place and returned.
		if(existingQuery == null)
			return newQuery;
		// Any non-null existingQuery must be a BooleanQuery, or this cast throws
		// ClassCastException.
		BooleanQuery existingBooleanQuery = (BooleanQuery)existingQuery;
		Query newBooleanQuery = newQuery;
		existingBooleanQuery.add(newBooleanQuery, getBooleanClauseOccur(condition));
		return existingBooleanQuery;
	}

	/**
	 * @param queryMap
	 * @return
	 * A given Map of Query-Condition pairs passed as an input, this method combines them into a single BooleanQuery and returns the same
	 */
	public Query mergeBooleanQueries(Map<Query, String> queryMap){
		BooleanQuery finalQuery = new BooleanQuery();
		// Clauses are added in the map's iteration order; since keys are unique, one query cannot
		// appear under two conditions.
		for(Map.Entry<Query, String> query : queryMap.entrySet()){
			finalQuery.add(query.getKey(), getBooleanClauseOccur(query.getValue()));
		}
		return finalQuery;
	}

	public Query getBooleanQuery(Query query, String condition){
		BooleanQuery bq = new BooleanQuery();
		BooleanClause.Occur occur = getBooleanClauseOccur(condition);
		bq.add(query, occur);
		return bq;
	}

	/**
	 * Matching is case-sensitive on the exact strings, so a value such as "must" raises YCP85_0004
	 * carrying the value.
	 */
	private BooleanClause.Occur getBooleanClauseOccur(String condition){
		BooleanClause.Occur occur = null;
		if(YFCCommon.equals(condition, "SHOULD")){
			occur =	BooleanClause.Occur.SHOULD;
		}else if(YFCCommon.equals(condition, "MUST")){
			occur = BooleanClause.Occur.MUST;
		}else if(YFCCommon.equals(condition, "MUST_NOT")){
			occur = BooleanClause.Occur.MUST_NOT;
		}else{
			YFCException ex = new YFCException("YCP85_0004");
			ex.setAttribute("Condition", condition);
			throw ex;
		}
		return occur;
	}
	public String getSearchIndexDateFormat(YTimestamp tsDate) {
		// A null timestamp gives the four-letter string "null" rather than a null reference.
		if(tsDate == null)
			return "null";
		return tsDate.toString();
	}
}
