/*
 * Turns an XML query element into a single Elasticsearch bool query and can render that query as
 * JSON. parse starts formQuery, which walks the element's attributes and child elements
 * recursively. Each attribute becomes must or mustNot clauses, chosen by a companion "QryType"
 * attribute. Each ComplexQuery child is built through the And/Or/Exp recursion and attached to the
 * same builder. Every value first passes through processSpecialCharacters, whose escaping depends
 * on a configuration flag read once when the class loads. main is a command-line driver that
 * prints the generated query for each matching XML file.
 */
package com.pelmevel.ssi.provider.elasticsearch.query;

import com.pelmevel.ssi.utils.FileUtils;
import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.BaseQueryBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;

public class ESXAPIQueryBuilder {
	private static final YFCLogCategory logger = YFCLogCategory.instance(ESXAPIQueryBuilder.class);

	/**
	 * Expects args[0] to be a directory and args[1] a file-name prefix; with fewer arguments it
	 * fails before touching the file system.
	 */
	public static void main(String args[]) throws Exception {
		if (args.length < 2) {
			throw new IllegalArgumentException("the directory and xml file prefix has to be passed.");
		}
		File dir = new File(args[0]);
		if (!dir.isDirectory()) {
			throw new Exception(dir.getName() + " is not a directory");
		}
		System.out.println("Testing QueryBuilder");
		File[] files = dir.listFiles(FileUtils.getInstance().getStartsWithXMLFilter(args[1]));
		for (File file : files) {
			YFCDocument indoc = FileUtils.getInstance().readInputXML(file);
			System.out.println("\n====================================== " + file.getName());
			System.out.println("i/p XML : " + indoc);
			// Input files are converted to the "Order" index shape first, so the query is built
			// from the same layout that indexing uses.
			YFCDocument doc = XMLHelper.getIndexXML("Order", indoc);
			System.out.println("i/p to index : " + doc);

			BaseQueryBuilder qb = ESXAPIQueryBuilder.parse("Order", doc);
			System.out.println("JSON Query is");
			System.out
					.print("curl -XGET 'http://localhost:9200/order/details/_search?pretty=true' -d ");
			// Prints a ready-to-run curl search command with the query JSON embedded, asking only
			// for the ColonyId field back.
			System.out.println("'{\"query\" : " + getQueryString(qb)
					+ ", \"fields\" : \"ColonyId\"}'");
			System.out.println("--------------------------------------\n");

		}
	}

	/**
	 * Characters that query_string syntax treats as operators. The backslash comes first so
	 * existing backslashes are doubled before other entries add their own; moving it later would
	 * double the escapes those entries add.
	 */
	private static final String[] luceneSpecialChars = "\\ + - && || ! ( ) { } [ ] ^ \" ~ * ? :".split(" ");

	/**
	 * Splitting on commas gives braces, "[", the double quote, "~" and a single space.
	 */
	private static final String[] esSpecialChars = "{,},[,\",~, ".split(",");

	private static final char escapeBy = '\\';

	/**
	 * Read once at class load, so a change to the property takes effect only after a restart; only
	 * the exact value "Y" enables it.
	 */
	private static final boolean supportAnalyzedValues = "Y".equals(YFCConfigurator.getInstance().getProperty("yfs.ssi.index.analyze.values"));

	//Complex Query to AndOr
	private static final String COMPLEX_QRY = "ComplexQuery";
	private static final String QUERY_NODE = "QueryNode";
	private static final String AND_NODE = "And";
	private static final String OR_NODE = "Or";
	private static final String OUTERJOIN_ATTR = "Operator";
	private static final String EXP_NODE = "Exp";
	
	/**
	 * Carries one attribute value through escaping: value may be rewritten, hasSpecialCharacters
	 * chooses between term and query_string matching, and rawValue keeps the input unchanged.
	 */
	static class ValueHolder {
		public String value = "";
		public boolean hasSpecialCharacters = false;
		/** The value as given, for the exact term that a date is matched with. */
		public final String rawValue;

		ValueHolder(String value) {
			this.value = value;
			this.rawValue = value;
		}
	}

	/**
	 * When supportAnalyzedValues is set, every Lucene special character except the quote gets a
	 * backslash, for example "a+b" becomes "a\+b" and "a&&b" becomes "a\&&b", and
	 * hasSpecialCharacters stays false. A null or void value comes back unchanged.
	 */
	private static ValueHolder processSpecialCharacters(String value) {
		ValueHolder vh = new ValueHolder(value);
		if (!YFCCommon.isVoid(value)) {

			if (supportAnalyzedValues) {
				for (String str : luceneSpecialChars) {
					if (value.indexOf(str) != -1) {
						if ("\"".equals(str)) {
							vh.value = vh.value.replace(str, str);
						} else {
							vh.value = vh.value.replace(str,
									escapeBy + str);
						}
					}
				}
			} else {
				// In the default mode, a value containing any character in esSpecialChars, such as
				// "Blue Shirt" with its space, is flagged and left unescaped so callers match it
				// as an exact term. Other values, such as "A-1", are escaped to "A\-1" for
				// query_string.
				for (String str : esSpecialChars) {
					if (value.indexOf(str) != -1) {
						vh.hasSpecialCharacters = true;
					}
				}
				String checkStr = "\"";
				if (value.indexOf(checkStr) != -1) {
					vh.value = vh.value.replace(checkStr,
							checkStr);
				}
				if (!vh.hasSpecialCharacters) {
					for (String str : luceneSpecialChars) {
						if (!checkStr.equals(str)) {
							if (value.indexOf(str) != -1) {
								vh.value = vh.value.replace(str,
										escapeBy + str);
							}
						}
					}
				}
			}

		}
		return vh;
	}

	public static BaseQueryBuilder parse(String index, YFCDocument indexDoc) {
		YFCElement indexElem = indexDoc.getDocumentElement();
		return parse(index, indexElem);
	}

	/**
	 * The root element's own name never becomes a prefix, because parentPath starts empty; only
	 * nested element names are added to field paths.
	 */
	public static BaseQueryBuilder parse(String index, YFCElement indexElem) {
		BoolQueryBuilder bqb = QueryBuilders.boolQuery();
		formQuery(bqb, indexElem, "");
		return bqb;
	}

	private static void formQuery(BoolQueryBuilder bqb, YFCElement elem, String parentPath) {

		if (logger.isVerboseEnabled()) {
			logger.verbose("QueryElem : " + elem);
		}

		String entityName = elem.getNodeName();
		Map<String, String> query = elem.getAttributes();
		// Tracks range fields already built so the second attribute of a From/To pair does not add
		// a duplicate clause.
		Set<String> processedRangeattrs = new HashSet<String>();
		for (String field : query.keySet()) {

			// QryType attributes only qualify other attributes and never become clauses
			// themselves.
			if (field.endsWith("QryType")) {
				continue;
			}
			String actField = null;
			if (field.startsWith("From")) {
				actField = field.substring("From".length());
			} else if (field.startsWith("To")) {
				actField = field.substring("To".length());
			}
			// A From/To attribute counts as a range bound only if the base field has a QryType.
			// For example, FromTotal="10", ToTotal="50" and TotalQryType="BETWEEN" give one range
			// clause on Total bounded by 10 and 50. Without TotalQryType, "FromTotal" is matched
			// as an ordinary field.
			if ((actField != null) && query.containsKey(actField + "QryType")) {

				if (processedRangeattrs.contains(actField)) {
					continue;
				}
				String qryType = query.get(actField + "QryType");
				// Any QryType other than BETWEEN or DATERANGE adds no clause, yet the pair is
				// still marked processed, so both bounds are dropped.
				if ("BETWEEN".equals(qryType) || "DATERANGE".equals(qryType)) {
					RangeQueryBuilder bldr = QueryBuilders.rangeQuery(getLuceneField(actField, parentPath));
					String from = query.get("From" + actField);
					ValueHolder fromvh = processSpecialCharacters(from);
					// A void bound is left unset, so only one bound may be present and the range
					// stays open on the other side.
					if (!YFCCommon.isVoid(fromvh.value)) {
						bldr.from(fromvh.value);
					}
					String to = query.get("To" + actField);
					ValueHolder tovh = processSpecialCharacters(to);
					if (!YFCCommon.isVoid(tovh.value)) {
						bldr.to(tovh.value);
					}
					bqb.must(bldr);
				}
				processedRangeattrs.add(actField);
				continue;
			} else {
				String fldVal = query.get(field);

				ValueHolder vh = processSpecialCharacters(fldVal);

				String luceneField = getLuceneField(field, parentPath);

				// An attribute with no QryType falls back to plain equality matching.
				if (!query.containsKey(field + "QryType")) {
					handleMatch(bqb, luceneField, vh);
				} else {
					String qryType = query.get(field + "QryType");
					handleQueryTypeMatch(bqb, luceneField, vh, qryType);
				}
			}
		}
		// Child elements are handled after all attributes, and each child adds its clauses to the
		// same builder. A ComplexQuery child keeps the current path; any other child extends it
		// with its own name, so an element PersonInfo with attribute City queries
		// "PersonInfo.City".
		for (YFCElement childElem : elem.getChildren()) {
			if (childElem.getNodeName().equals(COMPLEX_QRY)) {
				handleComplexQuery(bqb, childElem, entityName, parentPath);
			} else {
				formQuery(bqb, childElem, getLuceneField(childElem.getNodeName(), parentPath));
			}
		}
	}

	/**
	 * Joins with a dot only when a parent path exists: ("City", "PersonInfo") gives
	 * "PersonInfo.City", and ("City", "") gives "City".
	 */
	private static String getLuceneField(String actField, String parentPath) {
		if (!YFCCommon.isVoid(parentPath)) {
			return parentPath + "." + actField;
		} else {
			return actField;
		}
	}

	/**
	 * Fields ending in "Date" always use an exact term on the value as given. Other fields use a
	 * term only when the value was left unescaped, because query_string would parse the raw
	 * special characters.
	 */
	private static void handleMatch(BoolQueryBuilder bqb, String luceneField, ValueHolder vh) {
		if (luceneField.endsWith("Date")) {
			bqb.must(QueryBuilders.termQuery(luceneField, vh.rawValue));
		} else {
			if (vh.hasSpecialCharacters) {
				bqb.must(QueryBuilders.termQuery(luceneField, vh.value));
			} else {
				bqb.must(QueryBuilders.queryStringQuery(vh.value).field(luceneField));
			}
		}

	}

	/**
	 * FLIKE, LIKE and ELIKE match values that start with, contain or end with the value, so LIKE
	 * on "abc" gives the wildcard "*abc*". The comparison types map onto open-ended range bounds.
	 */
	private static void handleQueryTypeMatch(BoolQueryBuilder bqb, String luceneField, ValueHolder vh, String qryType) {
		if ("FLIKE".equals(qryType)) {
			bqb.must(QueryBuilders.prefixQuery(luceneField, vh.value));
		} else if ("LIKE".equals(qryType)) {
			bqb.must(QueryBuilders.wildcardQuery(luceneField, "*" + vh.value + "*"));
		} else if ("ELIKE".equals(qryType)) {
			bqb.must(QueryBuilders.wildcardQuery(luceneField, "*" + vh.value));
		} else if ("VOID".equals(qryType)) {
			// VOID matches when the field holds an empty string or is absent; at least one of the
			// two should clauses must match.
			QueryStringQueryBuilder qsqb1 = QueryBuilders.queryStringQuery(luceneField + ":\"\"")
					.allowLeadingWildcard(false);
			QueryStringQueryBuilder qsqb2 = QueryBuilders.queryStringQuery("_missing_:" + luceneField);
			BoolQueryBuilder orQry = QueryBuilders.boolQuery();
			orQry.should(qsqb1);
			orQry.should(qsqb2);
			orQry.minimumShouldMatch("1");
			bqb.must(orQry);
		} else if ("NOTVOID".equals(qryType)) {
			// NOTVOID is the reverse: the field must exist and must not be the empty string.
			QueryStringQueryBuilder qsqb1 = QueryBuilders.queryStringQuery(luceneField + ":\"\"")
					.allowLeadingWildcard(false);
			QueryStringQueryBuilder qsqb2 = QueryBuilders.queryStringQuery("_exists_:" + luceneField);
			bqb.mustNot(qsqb1);
			bqb.must(qsqb2);
		} else if ("ISNULL".equals(qryType)) {
			bqb.must(QueryBuilders.queryStringQuery("_missing_:" + luceneField));
		} else if ("NOTNULL".equals(qryType)) {
			bqb.must(QueryBuilders.queryStringQuery("_exists_:" + luceneField));
		} else if ("NE".equals(qryType)) {
			// NE excludes documents with the same term or query_string choice as handleMatch, but
			// has no special rule for Date fields.
			if (vh.hasSpecialCharacters) {
				bqb.mustNot(QueryBuilders.termQuery(luceneField, vh.value));
			} else {
				bqb.mustNot(QueryBuilders.queryStringQuery(vh.value).field(luceneField));
			}
		} else if ("LT".equals(qryType)) {
			RangeQueryBuilder bldr = QueryBuilders.rangeQuery(luceneField);
			bldr.lt(vh.value);
			bqb.must(bldr);
		} else if ("LE".equals(qryType)) {
			RangeQueryBuilder bldr = QueryBuilders.rangeQuery(luceneField);
			bldr.lte(vh.value);
			bqb.must(bldr);
		} else if ("GE".equals(qryType)) {
			RangeQueryBuilder bldr = QueryBuilders.rangeQuery(luceneField);
			bldr.gte(vh.value);
			bqb.must(bldr);
		} else if ("GT".equals(qryType)) {
			RangeQueryBuilder bldr = QueryBuilders.rangeQuery(luceneField);
			bldr.gt(vh.value);
			bqb.must(bldr);
		} else if ("EQ".equals(qryType)) {
			handleMatch(bqb, luceneField, vh);
		} else {
			logger.warn("Unsupported queryType is used : " + qryType);
			bqb.must(QueryBuilders.termQuery(luceneField, vh.value));
		}
	}
	
	
	/**
	 * The Operator attribute defaults to AND and is case-insensitive. Values other than AND or OR,
	 * or a QueryNode as the first child, make the whole complex query add nothing.
	 */
	private static void handleComplexQuery(BoolQueryBuilder bqb, YFCElement queryNode, String entityName, String parentPath) {
		// Operator="AND" or OR
		String outerJoinQryType = "AND";
		if (!YFCCommon.isVoid(queryNode.getAttribute(OUTERJOIN_ATTR))) {
			outerJoinQryType = queryNode.getAttribute(OUTERJOIN_ATTR).toUpperCase();
		}
		if (!(YFCCommon.equals("AND", outerJoinQryType) || YFCCommon.equals("OR", outerJoinQryType))) {
			if (logger.isVerboseEnabled()) {
				logger.verbose("Invalid outerJoinQryType");
			}
			return ;
		}
		YFCElement andorNode = queryNode.getFirstChildElement();
		// it should be either And / Or Node
		if (QUERY_NODE.equals(andorNode.getNodeName())) {
			if (logger.isVerboseEnabled()) {
				logger.verbose("Invalid XML -- Query Node cannot contain More QueryNode....");
			}
			return ;
		}  
		
		YFCEntityDBHome dbHome = null;

		BaseQueryBuilder andOrQb = getAndOrExpQueryBuilder(andorNode, dbHome, parentPath);

		if (andOrQb != null) {
			if (YFCCommon.equals("AND", outerJoinQryType)) {
				bqb.must(andOrQb);
			} else {
				// The outer builder gets should clauses only from OR complex queries. Setting
				// minimumShouldMatch to 1 there means at least one of those OR groups must match,
				// while its must clauses still all apply.
				bqb.should(andOrQb);
				bqb.minimumShouldMatch("1");
			}
		}
	}

	/**
	 * Dispatches on the element name; any other name yields null, and callers skip that element.
	 */
	private static BaseQueryBuilder getAndOrExpQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome, String parentPath) {
		if (AND_NODE.equals(aNode.getNodeName())) {
			return getANDQueryBuilder(aNode, dbHome, parentPath);
		} else if (OR_NODE.equals(aNode.getNodeName())) {
			return getORQueryBuilder(aNode, dbHome, parentPath);
		} else if (EXP_NODE.equals(aNode.getNodeName())) {
			return getExpressionQueryBuilder(aNode, dbHome, parentPath);
		}
		// Invalid xml - Return null ..
		return null;
	}

	/**
	 * Children that yield null are skipped; an And with no usable child returns null, so empty
	 * groups disappear all the way up.
	 */
	private static BoolQueryBuilder getANDQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome, String parentPath) {
		BoolQueryBuilder andQry = QueryBuilders.boolQuery();
		boolean added = false;
		for (YFCElement anElem : aNode.getChildren()) {
			BaseQueryBuilder aQry = getAndOrExpQueryBuilder(anElem, dbHome, parentPath);
			if (aQry != null) {
				andQry.must(aQry);
				added = true;
			}
		}
		if (added) {
			return andQry;
		} else {
			return null;
		}
	}

	/**
	 * Like the And builder, but each child becomes a should clause, and at least one of them must
	 * match.
	 */
	private static BoolQueryBuilder getORQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome, String parentPath) {
		BoolQueryBuilder orQry = QueryBuilders.boolQuery();
		boolean added = false;
		for (YFCElement anElem : aNode.getChildren()) {
			BaseQueryBuilder aQry = getAndOrExpQueryBuilder(anElem, dbHome, parentPath);
			if (aQry != null) {
				orQry.should(aQry);
				added = true;
			}
		}
		if (added) {
			orQry.minimumShouldMatch("1");
			return orQry;
		} else {
			return null;
		}
	}

	/**
	 * An Exp needs a Name and at least a Value or a QryType; a missing QryType means EQ. For
	 * example, Name="Status" Value="1100" gives the same match as the attribute Status="1100"
	 * would.
	 */
	private static BoolQueryBuilder getExpressionQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome, String parentPath) {

		BoolQueryBuilder expQry = QueryBuilders.boolQuery();

		String name = aNode.getAttribute("Name");
		if (YFCCommon.isStringVoid(name)) {
			return null;
		}
		String value = aNode.getAttribute("Value");
		String operator = aNode.getAttribute("QryType");
		if (YFCCommon.isVoid(value) && YFCCommon.isVoid(operator)) {
			return null;
		}
		if(YFCCommon.isVoid(operator)){
			operator = "EQ";
		}
		ValueHolder vh = processSpecialCharacters(value);

		String luceneField = getLuceneField(name, parentPath);

		handleQueryTypeMatch(expQry, luceneField, vh, operator);
		return expQry;
	}

	public static String getQueryString(BaseQueryBuilder qb) {
		return getQueryString(qb, false);
	}

	/**
	 * Serializes the query to JSON, compact unless pretty is set. Any failure while rendering is
	 * rethrown as an ElasticsearchException with the cause kept.
	 */
	private static String getQueryString(BaseQueryBuilder qb, boolean pretty) {
		try {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			if (pretty)
				builder.prettyPrint();
			qb.toXContent(builder, ToXContent.EMPTY_PARAMS);
			return builder.string();
		} catch (Exception e) {
			throw new ElasticsearchException("Failed to build query", e);
		}
	}

}
