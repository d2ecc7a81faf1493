/*
 * Turns a search input element into the queries, filters, sorts, facets and raw query string that
 * the QueryContext getters hand out. The constructor parses at once, so every getter reads state
 * that is already filled. Each section element (Queries, Filters, Sorts, Facets, ResultFilters,
 * RawQuery) is optional, and an absent one leaves its list empty or rawQuery null. Each child
 * element goes through a public static parse method that checks its attributes and throws a
 * YFCException with an SSIErrorCodes code on bad input, so one bad child aborts construction.
 */
package com.pelmevel.ssi.business.search.context;

import com.pelmevel.ssi.common.SSIErrorCodes;
import com.pelmevel.ssi.provider.search.QueryContext;
import com.pelmevel.ssi.provider.search.qb.AbstractFacet;
import com.pelmevel.ssi.provider.search.qb.AbstractFilter;
import com.pelmevel.ssi.provider.search.qb.FilterType;
import com.pelmevel.ssi.provider.search.qb.QueryFilter;
import com.pelmevel.ssi.provider.search.qb.QueryStringBooleanQuery;
import com.pelmevel.ssi.provider.search.qb.RangeFacet;
import com.pelmevel.ssi.provider.search.qb.ResultFilter;
import com.pelmevel.ssi.provider.search.qb.Sort;
import com.pelmevel.ssi.provider.search.qb.TermsFacet;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SSIQueryContext implements QueryContext {

	private static final YFCLogCategory logger = YFCLogCategory.instance(SSIQueryContext.class);

	private YFCElement inputElem;
	private List<QueryStringBooleanQuery> queries = new ArrayList<QueryStringBooleanQuery>();
	private List<QueryFilter> queryFilters = new ArrayList<QueryFilter>();
	private List<ResultFilter> resultFilters = new ArrayList<ResultFilter>();
	private List<Sort> sorts = new ArrayList<Sort>();
	/**
	 * Keyed by facet name in insertion order; a later facet with the same name replaces the
	 * earlier one's value but keeps the earlier one's position.
	 */
	private LinkedHashMap<String, AbstractFacet> facets = new LinkedHashMap<String, AbstractFacet>();
	/**
	 * Stays null unless a RawQuery element is present, in which case it holds that element's Query
	 * attribute.
	 */
	private String rawQuery = null;

	/**
	 * Parsing happens here, so malformed input fails at construction with a YFCException rather
	 * than at a getter.
	 */
	public SSIQueryContext(YFCElement formattedInputDoc) {
		this.inputElem = formattedInputDoc;
		parseInput();
	}

	private void parseInput() {
		// The guard means the element is only turned into a string when debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("Input element : " + inputElem);
		}

		// <Queries><Query /></Queries>
		YFCElement queriesElem, queryElem, filtersElem, filterElem, sortsElem, sortElem, facetsElem, facetElem;

		// Queries
		if ((queriesElem = inputElem.getChildElement("Queries")) != null) {
			for (YFCElement i : queriesElem.getChildren()) {
				queryElem = i;
				QueryStringBooleanQuery q = parseQueryElem(queryElem);
				if (q != null) {
					queries.add(q);
				}
			}
		}

		// Filters
		if ((filtersElem = inputElem.getChildElement("Filters")) != null) {
			for (YFCElement j : filtersElem.getChildren()) {
				filterElem = j;
				AbstractFilter f = parseFilterElem(filterElem);
				if (f != null) {
					// The cast holds because the two-argument parser called with false returns a
					// QueryFilter or throws.
					queryFilters.add((QueryFilter) f);
				}
			}
		}

		// Sorts
		if ((sortsElem = inputElem.getChildElement("Sorts")) != null) {
			for (YFCElement k : sortsElem.getChildren()) {
				sortElem = k;
				Sort s = parseSortElem(sortElem);
				if (s != null) {
					sorts.add(s);
				}
			}
		}

		// Facets
		if ((facetsElem = inputElem.getChildElement("Facets")) != null) {
			for (YFCElement k : facetsElem.getChildren()) {
				facetElem = k;
				AbstractFacet f = parseFacetElem(facetElem);
				if (f != null) {
					facets.put(f.getName(), f);
				}
			}
		}

		// Result Filters
		if ((filtersElem = inputElem.getChildElement("ResultFilters")) != null) {
			for (YFCElement j : filtersElem.getChildren()) {
				filterElem = j;
				// Passing true makes the parser build a ResultFilter, which the cast below relies
				// on; IsMultiSelect is not read for result filters.
				AbstractFilter f = parseFilterElem(filterElem, true);
				if (f != null) {
					resultFilters.add((ResultFilter) f);
				}
			}
		}

		// Raw Query
		YFCElement rawQueryElem;
		if ((rawQueryElem = inputElem.getChildElement("RawQuery")) != null) {
			rawQuery = rawQueryElem.getAttribute("Query");
		}
	}

	/**
	 * Requires a Value or Expression attribute, then a non-void Value, so an element with only
	 * Expression set, or with Value="", still throws; the two cases differ only in the error
	 * description.
	 */
	public static QueryStringBooleanQuery parseQueryElem(YFCElement queryElem) {
		if (queryElem.hasAttribute("Value") || queryElem.hasAttribute("Expression")) {
			if (!YFCCommon.isVoid(queryElem.getAttribute("Value"))) {
				return new QueryStringBooleanQuery(queryElem.getAttribute("Condition"), queryElem.getAttribute("Expression"), queryElem.getAttribute("IndexFieldName"),
							queryElem.getAttribute("Value"), queryElem.getAttribute("Weight"));
			} else {
				YFCException ex = new YFCException(SSIErrorCodes.SSI_MISSING_VALUE_AND_EXPRESSION);
				ex.setErrorDescription("'Value' attribute in Query element is VOID");
				throw ex;
			}
		} else {
			throw new YFCException(SSIErrorCodes.SSI_MISSING_VALUE_AND_EXPRESSION);
		}
	}

	public static AbstractFilter parseFilterElem(YFCElement filterElem) {
		return parseFilterElem(filterElem, false);
	}

	/**
	 * The outer check only tests that Value, From, To or Expression is present, even if empty; the
	 * inner check then rejects void values for plain and regex filters.
	 */
	public static AbstractFilter parseFilterElem(YFCElement filterElem, boolean isResultFilter) {
		if (filterElem.hasAttribute("Value") || filterElem.hasAttribute("From") || filterElem.hasAttribute("To") || filterElem.hasAttribute("Expression")) {

			// Type is compared in upper case, so Type="normal" counts as NORMAL; a void Type
			// short-circuits before toUpperCase. Example: Value="", Expression="", Type="regex"
			// throws, while From="1" To="5" with another Type passes.
			if (YFCCommon.isVoid(filterElem.getAttribute("Expression"))
					&& ((YFCCommon.isVoid(filterElem.getAttribute("Type"))
							|| YFCCommon.equals(filterElem.getAttribute("Type").toUpperCase(), FilterType.NORMAL.name()))
							|| YFCCommon.equals(filterElem.getAttribute("Type").toUpperCase(), FilterType.REGEX.name()))
					&& (YFCCommon.isVoid(filterElem.getAttribute("Value")))) {
				YFCException ex = new YFCException(SSIErrorCodes.SSI_MISSING_VALUE_AND_EXPRESSION);
				ex.setErrorDescription("'Value' attribute in Filter element is VOID");
				throw ex;
			}

			if (isResultFilter) {
				return new ResultFilter(filterElem.getAttribute("Condition"), filterElem.getAttribute("Expression"), filterElem.getAttribute("IndexFieldName"),
						filterElem.getAttribute("Value"), filterElem.getAttribute("From"), filterElem.getAttribute("To"), filterElem.getAttribute("Type"));
			}
			
			// The anonymous subclass's initializer sets multiselect only when IsMultiSelect is
			// present, otherwise leaving QueryFilter's own setting.
			return new QueryFilter(filterElem.getAttribute("Condition"), filterElem.getAttribute("Expression"), filterElem.getAttribute("IndexFieldName"),
					filterElem.getAttribute("Value"), filterElem.getAttribute("From"), filterElem.getAttribute("To"), filterElem.getAttribute("Type")) {{
						if (filterElem.hasAttribute("IsMultiSelect")) {
							this.setUseForMultiselect(filterElem.getBooleanAttribute("IsMultiSelect"));
						}
					}};
		} else {
			throw new YFCException(SSIErrorCodes.SSI_MISSING_VALUE_AND_EXPRESSION);
		}
	}

	public static Sort parseSortElem(YFCElement sortElem) {
		if (sortElem.hasAttribute("SortField") || sortElem.hasAttribute("Expression")) {
			// SortDescending defaults to false when the attribute is absent.
			return new Sort(sortElem.getAttribute("SortField"), sortElem.getBooleanAttribute("SortDescending", false), sortElem.getAttribute("Expression"));
		} else {
			throw new YFCException(SSIErrorCodes.SSI_SORT_MISSING_FIELD_AND_EXPRESSION);
		}
	}

	public static AbstractFacet parseFacetElem(YFCElement facetElem) {
		// IndexFieldName is checked before the element name, so an unknown element without it
		// reports the missing field name, not the invalid type.
		if (facetElem.hasAttribute("IndexFieldName")) {
			if (facetElem.getNodeName().equals("Facet")) {
				return new TermsFacet(facetElem.getAttribute("Name"), facetElem.getAttribute("IndexFieldName"));
			} else if (facetElem.getNodeName().equals("RangeFacet")) {
				RangeFacet rf = new RangeFacet(facetElem.getAttribute("Name"), facetElem.getAttribute("IndexFieldName"));
				// Each Range child adds one From/To pair in document order; with no Range children
				// the facet is returned with no ranges.
				for (YFCElement range : facetElem.getChildren("Range")) {
					rf.addRange(range.getAttribute("From"), range.getAttribute("To"));
				}
				return rf;
			} else {
				YFCException ex = new YFCException(SSIErrorCodes.SSI_INVALID_FACET_TYPE);
				ex.setAttribute("Element", facetElem.getNodeName());
				throw ex;
			}
		} else {
			throw new YFCException(SSIErrorCodes.SSI_MISSING_FACET_FIELD_NAME);
		}
	}

	/**
	 * Builds a query from an element's Name and Value, with condition defaulting to MUST when
	 * void; a void Name throws YFS10460 naming the Name attribute.
	 */
	public static QueryStringBooleanQuery parseEntityElem(YFCElement attrElem, String condition) {
		if (YFCCommon.isVoid(condition)) {
			condition = "MUST";
		}
		
		if (YFCCommon.isVoid(attrElem.getAttribute("Name"))) {
			YFCException ex = new YFCException("YFS10460");
			ex.setAttribute("Attribute", "Name");
			throw ex;
		}

		// Expression and Weight are passed as empty strings and, unlike parseQueryElem, a void
		// Value is accepted.
		return new QueryStringBooleanQuery(condition, "", attrElem.getAttribute("Name"), attrElem.getAttribute("Value"), "");
	}

	/**
	 * This getter and the other list getters except getFacets return the field itself, so changes
	 * a caller makes to the list alter this context.
	 */
	@Override
	public List<QueryStringBooleanQuery> getQueryStringQueries() {
		return queries;
	}

	@Override
	public List<QueryFilter> getQueryFilters() {
		return queryFilters;
	}

	@Override
	public List<ResultFilter> getResultFilters() {
		return resultFilters;
	}

	@Override
	public List<Sort> getSorts() {
		return sorts;
	}

	/**
	 * Copies the map's values into a new list in insertion order, so changes to the returned list
	 * leave the stored facets untouched.
	 */
	@Override
	public List<AbstractFacet> getFacets() {
		return new ArrayList<AbstractFacet>(facets.values());
	}

	@Override
	public String getRawQuery() {
		return rawQuery;
	}

}
