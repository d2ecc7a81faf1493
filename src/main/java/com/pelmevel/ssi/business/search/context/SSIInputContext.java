/*
 * Parses and validates a search API input element once, in the constructor, then hands the parsed
 * values to the searcher and the output context through getters. Inputs are parsed first, then the
 * query, then the template, and the order matters: the query parse uses the index name, and the
 * output context reads the index name, organization code and input element back from this object.
 * The query is either a Standard one built from the root element or an EntityXML one taken from a
 * non-empty Input child.
 */
package com.pelmevel.ssi.business.search.context;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.search.InputContext;
import com.pelmevel.ssi.provider.search.OutputContext;
import com.pelmevel.ssi.provider.search.QueryContext;
import com.pelmevel.ssi.provider.search.QueryType;
import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class SSIInputContext implements InputContext {
  private static final YFCLogCategory logger = YFCLogCategory.instance(SSIInputContext.class);

  private final YFSContext  ctx;
  private final YFCElement  inElem;
  private String            indexOrgCode;
  private String            indexName;
  private String            indexTypeName;
  private boolean           explainSearchHit;

  private int               pageNumber;
  private int               pageSize;

  private QueryContext      queryContext;

  private YFCElement        queryXML;

  private OutputContext     outputContext;

  /**
   * Stays Custom only until parseQuery runs, which sets Standard or EntityXML.
   */
  private QueryType         queryType = QueryType.Custom;

  public SSIInputContext(final YFSContext ctx, String apiName, final YFCDocument apiInputDoc) {
    this.ctx = ctx;
    this.inElem = apiInputDoc.getDocumentElement();

    // Inputs
    parseInput();

    // Query
    parseQuery();

    // Template
    if (!YFCCommon.isVoid(apiName)) {
      parseTemplate(apiName);
    }

  }

  /**
   * Defaults are IndexType details, PageNumber 1 and PageSize 30; a page number or size of zero or
   * less gets its own error code, and a missing IndexName throws a RuntimeException.
   */
  private void parseInput() {

    // Index name
    indexName = inElem.getAttribute("IndexName");
    
    if (YFCCommon.isVoid(indexName)) {
    	throw new RuntimeException();
    }
    // IndexType
    indexTypeName = inElem.getAttribute("IndexType");
    // Default index type
    if (YFCCommon.isVoid(indexTypeName)) {
      indexTypeName = "details";
    }

    pageNumber = (int)inElem.getLongAttribute("PageNumber", 1);
    if (pageNumber <= 0) {
      throw new YFCException("SSI95004");
    }
    pageSize = (int)inElem.getLongAttribute("PageSize", 30);
    if (pageSize <= 0) {
      throw new YFCException("SSI95005");
    }

    explainSearchHit = inElem.getBooleanAttribute("ExplainSearchHit", false);

    indexOrgCode = deriveIndexOrganizationCode(ctx, inElem);

  }

  /**
   * Searches are scoped by the organization's primary enterprise key, not by the code passed in; a
   * missing code or an unknown organization throws.
   */
  private String deriveIndexOrganizationCode(YFSContext ctx, YFCElement inputElem) {

    String orgCode = inputElem.getAttribute("OrganizationCode");
    if (YFCCommon.isVoid(orgCode)) {
      // throw userException
      throw new YFCException("SSI921_0032", "Pass OrganizationCode");
    }

    YFS_Organization org = YCPFactory.getInstance().getOrganization(ctx, orgCode);
    if (org == null) {
      YFCException ex = new YFCException("YFS10395");
      ex.setAttribute("OrganizationCode", orgCode);
      throw ex;
    }
    return org.getPrimary_Enterprise_Key();
  }

  /**
   * A non-empty Input child wins: its first child element is turned into query XML for the named
   * index and query attributes on the root are ignored; otherwise the root element itself drives a
   * standard query.
   */
  private void parseQuery() {
    YFCElement inputQueryElem = inElem.getChildElement("Input");
    if (YFCCommon.isVoid(inputQueryElem) || !inputQueryElem.hasChildNodes()) {
      queryContext = new SSIQueryContext(inElem);
      queryType = QueryType.Standard;
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug(QueryType.EntityXML + " type of search query is found. Discarding all other type of query elements in the input.");
        logger.debug("EntityXML query : " + inputQueryElem);
      }
      YFCElement entityElem = inputQueryElem.getFirstChildElement();
      queryXML = XMLHelper.getIndexXML(indexName, entityElem);

      if (logger.isDebugEnabled()) {
        logger.debug("Query XML : " + queryXML);
      }
      queryType = QueryType.EntityXML;
    }
  }

  /**
   * GetOutputFromIndex set true makes the output context build entities from stored index fields,
   * which also computes the return fields the searcher asks for.
   */
  private void parseTemplate(String apiName) {
    outputContext = new SSIOutputContext(ctx, apiName, this);
    if (inElem.getBooleanAttribute("GetOutputFromIndex")) {
      outputContext.setOutputFromIndex(true);
    }

  }

  @Override
  public YFCElement getInput() {
    return inElem;
  }

  @Override
  public String getIndexOrganizationCode() {
    return indexOrgCode;
  }

  @Override
  public String getIndexName() {
    return indexName;
  }

  @Override
  public String getIndexTypeName() {
    return indexTypeName;
  }

  @Override
  public boolean explainSearchHit() {
    return explainSearchHit;
  }

  /**
   * Zero-based offset of the first hit: PageNumber 3 with PageSize 30 gives (3 - 1) * 30 = 60.
   */
  @Override
  public int getFrom() {
    return (pageNumber - 1) * (pageSize);
  }

  @Override
  public int getSize() {
    return pageSize;
  }

  /**
   * Null when no output context was built or it derived no index return fields.
   */
  @Override
  public String[] getReturnFields() {
    if (outputContext != null) { return outputContext.getIndexReturnFields(); }
    return null;
  }

  @Override
  public QueryContext getQueryContext() {
    return queryContext;
  }

  @Override
  public YFCElement getQueryXML() {
    return queryXML;
  }

  @Override
  public OutputContext getOutputContext() {
    return outputContext;
  }

  @Override
  public QueryType getQueryType() {
    return queryType;
  }

}
