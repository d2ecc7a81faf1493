/*
 * Translates a search input XML into an Elasticsearch bool query. parse walks the root element
 * recursively, turning each attribute into a clause. A sibling <name>QryType attribute chooses the
 * match kind, From/To pairs become range clauses, and ComplexQuery children turn their And, Or and
 * Exp tree into nested bool queries. Clauses from every other element, however deep, go into the
 * single top-level bool query. getQueryString serialises a built query to compact JSON, and main
 * prints such JSON for each XML file in a directory that matches a prefix.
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

import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.BaseQueryBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;

public class ESQueryBuilder {

	private static final YFCLogCategory logger = YFCLogCategory.instance(ESQueryBuilder.class);

	/**
	 * Command-line harness: args[0] is a directory and args[1] a file-name prefix; each matching
	 * XML file is reduced to its Order index XML, parsed, and printed as a curl command against a
	 * local node.
	 */
	public static void main(String[] args) throws Exception {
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
			YFCDocument doc = XMLHelper.getIndexXML("Order", indoc);
			System.out.println("i/p to index : " + doc);
			BaseQueryBuilder qb = parse("Order", doc);
			System.out.println("JSON Query is");
			System.out.print("curl -XGET 'http://localhost:9200/order/details/_search?pretty=true' -d ");
			System.out.println("'{\"query\" : " + getQueryString(qb) + ", \"fields\" : \"ColonyId\"}'");
			System.out.println("--------------------------------------\n");
		}
	}

	private static final String[] luceneSpecialChars;
	static {
		// Tokens are separated by single spaces; "&&" and "||" are matched only as pairs, so a
		// lone & or | is not treated as special.
		luceneSpecialChars = "\\ + - && || ! ( ) { } [ ] ^ \" ~ * ? :".split(" ");
	}

	private static final String[] esSpecialChars;
	static {
		// Smaller set used for flagging when analyzed values are not enabled.
		esSpecialChars = "{ } [ \" ~".split(" ");
	}
	private static final char escapeBy = '\\';
	/**
	 * Read once at class load; "Y" makes processSpecialCharacters flag any Lucene special
	 * character, any other value only the esSpecialChars set.
	 */
	private static final boolean supportAnalyzedValues = "Y".equals(YFCConfigurator.getInstance().getProperty(
			"yfs.ssi.index.analyze.values"));

	/**
	 * Pairs a value with whether it contains a flagged character; value is null when built from
	 * null.
	 */
	static class ValueHolder {
		public String value = "";
		public boolean hasSpecialCharacters = false;

		ValueHolder(String value) {
			this.value = value;
		}
	}

	/**
	 * Marks values that contain special characters so that callers choose a term query over an
	 * analyzed field query. The value itself is returned unescaped. Void values are
	 * returned unchanged and unflagged.
	 */
	private static ValueHolder processSpecialCharacters(String value) {
		if (!YFCCommon.isVoid(value)) {
			if (supportAnalyzedValues) {
				ValueHolder vh = new ValueHolder(value);
				for (String str : luceneSpecialChars) {
					// One match is enough; e.g. with analysis off, "A{1}" is flagged by "{" while
					// "A-1" is not, since "-" is only in the Lucene set.
					if (value.indexOf(str) != -1) {
						if ("\"".equals(str)) {
							vh.value = vh.value.replace(str, str);
						}

						vh.hasSpecialCharacters = true;
					}
				}
				return vh;
			} else {
				ValueHolder vh = new ValueHolder(value);
				for (String str : esSpecialChars) {
					if (value.indexOf(str) != -1) {
						if ("\"".equals(str)) {
							vh.value = vh.value.replace(str, str);
						}
						vh.hasSpecialCharacters = true;
					}
				}
				return vh;
			}
		}
		return new ValueHolder(value);
	}

	/**
	 * Escapes every Lucene special character so that a value sent to a query_string query is
	 * matched literally.
	 */
	private static String escapeQueryString(String value) {
		if (YFCCommon.isVoid(value)) {
			return value;
		}
		String escaped = value;
		// Prefixes every occurrence with a backslash, e.g. "a+b:c" becomes "a\+b\:c"; the
		// backslash token is handled first, so the backslashes added here are not escaped again.
		for (String str : luceneSpecialChars) {
			escaped = escaped.replace(str, escapeBy + str);
		}
		return escaped;
	}

	public static BaseQueryBuilder parse(String index, YFCDocument indexDoc) {
		YFCElement indexElem = indexDoc.getDocumentElement();
		// One bool query collects every clause, and all clauses from plain attributes are must or
		// mustNot.
		BoolQueryBuilder bqb = QueryBuilders.boolQuery();

		formQuery(bqb, indexElem);
		return bqb;
	}

	private static void formQuery(BoolQueryBuilder bqb, YFCElement elem) {
		logger.verbose("QueryElem : " + elem);
		String entityName = elem.getNodeName();
		Map<String, String> query = elem.getAttributes();

		// Lets a From/To pair add a single range clause even though both of its attributes are
		// visited.
		Set<String> processedRangeattrs = new HashSet<String>();

		for (String field : query.keySet()) {
			// QryType attributes only qualify other attributes and never become clauses
			// themselves.
			if (field.endsWith("QryType")) {
				continue;
			}

			String actField = null;
			// A From/To prefix is a range bound only when a matching <name>QryType exists; e.g.
			// Total has the prefix To but there is no talQryType, so it is matched as a plain
			// field.
			if (field.startsWith("From")) {
				actField = field.substring("From".length());
			} else if (field.startsWith("To")) {
				actField = field.substring("To".length());
			}

			if (actField != null && query.containsKey(actField + "QryType")) {
				if (processedRangeattrs.contains(actField)) {
					continue;
				}

				String qryType = query.get(actField + "QryType");
				// Example: FromOrderDate=a, ToOrderDate=b and OrderDateQryType=BETWEEN give one
				// range on OrderDate from a to b, and a void bound leaves that side open. With any
				// other QryType the bounds add no clause, but the name is still marked processed.
				if ("BETWEEN".equals(qryType) || "DATERANGE".equals(qryType)) {
					RangeQueryBuilder bldr = QueryBuilders.rangeQuery(actField);
					String from = query.get("From" + actField);
					ValueHolder fromvh = processSpecialCharacters(from);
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
			}

			String fldVal = query.get(field);
			ValueHolder vh = processSpecialCharacters(fldVal);

			// Without a QryType, Date fields and values with flagged characters take an exact term
			// match, and other values take an escaped query_string search on the field.
			if (!query.containsKey(field + "QryType")) { // default qryType
				if (field.endsWith("Date")) {
					bqb.must(QueryBuilders.termQuery(field, vh.value));
				} else {
					if (vh.hasSpecialCharacters) {
						bqb.must(QueryBuilders.termQuery(field, vh.value));
					} else { // goes for analyzed search
						bqb.must(QueryBuilders.queryStringQuery(escapeQueryString(vh.value)).field(field));
					}
				}
				continue;
			}

			String qryType = query.get(field + "QryType");
			handleQueryType(bqb, field, vh, qryType);
		}

		// ComplexQuery children go to handleComplexQuery; other children add their clauses to the
		// same bool query, so element nesting is not kept.
		for (YFCElement childElem : elem.getChildren()) {
			if (childElem.getNodeName().equals(COMPLEX_QRY)) {
				handleComplexQuery(bqb, childElem, entityName);
				continue;
			} else {
				formQuery(bqb, childElem);
			}
		}
	}

	/**
	 * Adds the clause for one operator to bqb; an unrecognised qryType adds nothing.
	 */
	private static void handleQueryType(BoolQueryBuilder bqb, String field, ValueHolder vh, String qryType) {
		if ("FLIKE".equals(qryType)) {
			bqb.must(QueryBuilders.prefixQuery(field, vh.value));
		} else if ("LIKE".equals(qryType)) {
			// LIKE matches the value anywhere (*v*), ELIKE only at the end (*v), and FLIKE only at
			// the start as a prefix.
			bqb.must(QueryBuilders.wildcardQuery(field, "*" + vh.value + "*"));
		} else if ("ELIKE".equals(qryType)) {
			bqb.must(QueryBuilders.wildcardQuery(field, "*" + vh.value));
		} else if ("VOID".equals(qryType)) {
			// query_string query works as contains.
			QueryStringQueryBuilder qsqb1 = QueryBuilders.queryString(field + ":\"\"").allowLeadingWildcard(false);
			QueryStringQueryBuilder qsqb2 = QueryBuilders.queryString("_missing_:" + field);

			// VOID holds when the field is an empty string or absent, and minimumShouldMatch 1
			// requires at least one of the two.
			BoolQueryBuilder orQry = QueryBuilders.boolQuery();
			orQry.should(qsqb1);
			orQry.should(qsqb2);
			orQry.minimumShouldMatch("1");
			bqb.must(orQry);

		} else if ("NOTVOID".equals(qryType)) {
			// query_string query works as contains.
			QueryStringQueryBuilder qsqb1 = QueryBuilders.queryString(field + ":\"\"").allowLeadingWildcard(false);
			QueryStringQueryBuilder qsqb2 = QueryBuilders.queryString("_exists_:" + field);

			// NOTVOID is the converse: the field must exist and must not equal the empty string.
			bqb.mustNot(qsqb1);
			bqb.must(qsqb2);
		} else if ("ISNULL".equals(qryType)) {
			bqb.must(QueryBuilders.queryString("_missing_:" + field));
		} else if ("NOTNULL".equals(qryType)) {
			bqb.must(QueryBuilders.queryString("_exists_:" + field));
		} else if ("NE".equals(qryType)) {
			// Makes the same choice between term and query_string as EQ, but places the clause
			// under mustNot.
			if (vh.hasSpecialCharacters) {
				bqb.mustNot(QueryBuilders.termQuery(field, vh.value));
			} else {
				bqb.mustNot(QueryBuilders.queryStringQuery(escapeQueryString(vh.value)).field(field)); // goes for analyzed search
			}
		} else if ("EQ".equals(qryType)) {
			if (field.endsWith("Date")) {
				bqb.must(QueryBuilders.termQuery(field, vh.value));
			} else {
				if (vh.hasSpecialCharacters) {
					bqb.must(QueryBuilders.termQuery(field, vh.value));
				} else { // goes for analyzed search
					bqb.must(QueryBuilders.queryStringQuery(escapeQueryString(vh.value)).field(field));
				}
			}
		}
	}

	private final static String COMPLEX_QRY = "ComplexQuery";
	private final static String QUERY_NODE = "QueryNode";
	private static final String AND_NODE = "And";
	private static final String OR_NODE = "Or";
	private static final String OUTERJOIN_ATTR = "Operator";
	private static final String EXP_NODE = "Exp";

	private static void handleComplexQuery(BoolQueryBuilder bqb, YFCElement queryNode, String entityName) {
		// Operator defaults to AND and is compared case-insensitively; any other value drops the
		// whole ComplexQuery.
		String outerJoinQryType = "AND";
		if (!YFCCommon.isVoid(queryNode.getAttribute(OUTERJOIN_ATTR))) {
			outerJoinQryType = queryNode.getAttribute(OUTERJOIN_ATTR).toUpperCase();
		}

		if (!YFCCommon.equals("AND", outerJoinQryType) && !YFCCommon.equals("OR", outerJoinQryType)) {
			logger.verbose("Invalid outerJoinQryType");
			return;
		}

		// Only the first child element is read as the And, Or or Exp root.
		YFCElement andorNode = queryNode.getFirstChildElement();
		if (QUERY_NODE.equals(andorNode.getNodeName())) {
			logger.verbose("Invalid XML -- Query Node cannot contain More QueryNode....");
			return;
		}

		YFCEntityDBHome dbHome = null;

		BaseQueryBuilder andOrQb = getAndOrExpQueryBuilder(andorNode, dbHome);
		if (andOrQb != null) {
			if (YFCCommon.equals("AND", outerJoinQryType)) {
				bqb.must(andOrQb);
			} else {
				// The group becomes a should clause on the outer query with minimumShouldMatch 1,
				// so at least one such clause there has to match in addition to every must.
				bqb.should(andOrQb);
				bqb.minimumShouldMatch("1");
			}
		}
	}

	private static BaseQueryBuilder getAndOrExpQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome) {
		if (AND_NODE.equals(aNode.getNodeName())) {
			return getANDQueryBuilder(aNode, dbHome);
		} else if (OR_NODE.equals(aNode.getNodeName())) {
			return getORQueryBuilder(aNode, dbHome);
		} else if (EXP_NODE.equals(aNode.getNodeName())) {
			return getExpressionQueryBuilder(aNode, dbHome);
		} else {
			// Any other element name yields no clause.
			return null;
		}
	}

	private static BoolQueryBuilder getANDQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome) {
		BoolQueryBuilder andQry = QueryBuilders.boolQuery();
		boolean added = false;
		for (YFCElement anElem : aNode.getChildren()) {
			BaseQueryBuilder aQry = getAndOrExpQueryBuilder(anElem, dbHome);
			if (aQry != null) {
				andQry.must(aQry);
				added = true;
			}
		}

		// A group whose children all yielded nothing returns null, so its parent adds no clause
		// for it.
		if (added) {
			return andQry;
		} else {
			return null;
		}
	}

	private static BoolQueryBuilder getORQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome) {
		BoolQueryBuilder orQry = QueryBuilders.boolQuery();
		boolean added = false;

		for (YFCElement anElem : aNode.getChildren()) {
			BaseQueryBuilder aQry = getAndOrExpQueryBuilder(anElem, dbHome);
			if (aQry != null) {
				orQry.should(aQry);
				added = true;
			}
		}

		if (added) {
			// At least one member of the Or group has to match.
			orQry.minimumShouldMatch("1");
			return orQry;
		} else {
			return null;
		}
	}

	private static BoolQueryBuilder getExpressionQueryBuilder(YFCElement aNode, YFCEntityDBHome dbHome) {
		BoolQueryBuilder expQry = QueryBuilders.boolQuery();

		String name = aNode.getAttribute("Name");
		if (YFCCommon.isStringVoid(name)) {
			return null;
		}

		String value = aNode.getAttribute("Value");
		String operator = aNode.getAttribute("QryType");

		// Example: <Exp Name="Status" Value="1100"/> has no QryType and becomes EQ; an Exp with
		// QryType VOID needs no Value, but one with neither is dropped.
		if (YFCCommon.isVoid(value) && YFCCommon.isVoid(operator)) {
			return null;
		}
		if (YFCCommon.isVoid(operator)) {
			operator = "EQ";
		}

		ValueHolder vh = processSpecialCharacters(value);
		handleQueryType(expQry, name, vh, operator);
		return expQry;
	}

	public static String getQueryString(BaseQueryBuilder qb) {
		return getQueryString(qb, false);
	}

	/**
	 * Builds compact JSON unless pretty is set, and rethrows any serialisation failure as
	 * ElasticsearchException.
	 */
	private static String getQueryString(BaseQueryBuilder qb, boolean pretty) {
		try {
			XContentBuilder builder = XContentFactory.jsonBuilder();
			if (pretty) {
				builder.prettyPrint();
			}
			qb.toXContent(builder, ToXContent.EMPTY_PARAMS);
			return builder.string();
		} catch (Exception e) {
			throw new ElasticsearchException("Failed to build query", e);
		}
	}
}
