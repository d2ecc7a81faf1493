/*
 * Builds the search API response from the API output template and a search result. The constructor
 * loads the template for the API and the input's enterprise and keeps the first child of its
 * Output element as the entity list template. Callers may switch to output from the index, must
 * load the search result, then call getOutput. Root attributes are echoed from input when the
 * template names them, totals are added when asked, and each hit becomes an entity built from
 * index fields or loaded from the database.
 */
package com.pelmevel.ssi.business.search.context;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.SearchResultDoc;
import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.ssi.provider.search.InputContext;
import com.pelmevel.ssi.provider.search.OutputContext;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.ssi.utils.transform.XmlArrayListTransformer;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.List;

public class SSIOutputContext implements OutputContext {
  private static final YFCLogCategory logger = YFCLogCategory.instance(SSIOutputContext.class);

  private final YFSContext     ctx;
  private final String         indexName;
  InputContext                 inputContext;

  private YFCElement           apiTemplate;
  private String               apiTemplateId;

  private YFCElement           entityListTemplate;
  private String               entityListName;
  /**
   * Index field names to fetch, derived from the entity template; null unless output from the
   * index is turned on.
   */
  private String[]             indexReturnFields;

  /**
   * When false each hit is reloaded from the database by its id; when true the entity comes from
   * fields stored in the index.
   */
  boolean                    outputFromIndex = false;
  XmlArrayListTransformer    entityXmlTransformer = new XmlArrayListTransformer();
  SearchResultStruct         searchResult;



  public SSIOutputContext(final YFSContext ctx, String apiName, final SSIInputContext inputContext) {
    this.ctx = ctx;
    this.inputContext = inputContext;
    this.indexName = inputContext.getIndexName();

    // Get the template;
    YFCDocument apiTemplateDoc = Utils.getAPITemplate(ctx, apiName, inputContext.getInput()
        .getOwnerDocument(), inputContext.getIndexOrganizationCode());

    parseTemplate(apiTemplateDoc);
  }

  private void parseTemplate(YFCDocument apiTemplateDoc) {
    this.apiTemplate = apiTemplateDoc.getDocumentElement();

    this.apiTemplateId = apiTemplate.getAttribute("TemplateId");

    if (logger.isDebugEnabled()) {
      logger.debug("template obtained for the search api : " + this.apiTemplate);
    }

    YFCElement outputElem = apiTemplate.getChildElement("Output");
    if (outputElem != null && outputElem.hasChildNodes()) {
      // Only the first child of the Output element is processed
      entityListTemplate = outputElem.getFirstChildElement();
      if (entityListTemplate != null) {
        entityListName = entityListTemplate.getNodeName();
      }
    }

  }

  /**
   * Computed only while still null: the entity template's first element is mapped to the index XML
   * form and flattened into field names; a missing or empty template leaves the fields null.
   */
  private void populateIndexOutputFields() {
    if (indexReturnFields == null) {
      if (entityListTemplate != null && entityListTemplate.hasChildNodes()) {
        YFCElement indexOutputTemplate = XMLHelper.getIndexXML(indexName, entityListTemplate.getFirstChildElement(), true);

        if (logger.isDebugEnabled()) {
          logger.debug("actual template for the search request : " + indexOutputTemplate);
        }
        if (indexOutputTemplate != null && !XMLHelper.isXMLEmpty(indexOutputTemplate)) {
          List<String> entityTemplateFieldList = entityXmlTransformer.flattenTemplate(indexOutputTemplate,
              true);
          if (entityTemplateFieldList != null) {
            indexReturnFields = entityTemplateFieldList.toArray(new String[entityTemplateFieldList.size()]);
          }

        }

      }
    }
  }

  @Override
  public String getApiTemplateId() {
    return apiTemplateId;
  }

  @Override
  public YFCElement getApiTemplate() {
    return apiTemplate;
  }

  @Override
  public YFCElement getEntityListTemplate() {
    return entityListTemplate;
  }

  @Override
  public String[] getIndexReturnFields() {
    return indexReturnFields;
  }

  /**
   * Each display flag is true when the template root carries that attribute, whatever its value.
   */
  @Override
  public boolean displayTotalHits() {
    return apiTemplate.hasAttribute("TotalHits");
  }

  @Override
  public boolean displayTotalPages() {
    return apiTemplate.hasAttribute("TotalPages");
  }

  @Override
  public boolean displayPageSize() {
    return apiTemplate.hasAttribute("PageSize");
  }

  @Override
  public boolean displayPageNumber() {
    return apiTemplate.hasAttribute("PageNumber");
  }
  
  @Override
  public InputContext getInputContext() {
      return inputContext;
  }

  @Override
  public void setInputContext(InputContext inputContext) {
      if(this.inputContext == null)
          this.inputContext = inputContext;
      else
          new RuntimeException("InputContext is set already");
  }

  /**
   * Returns this for chaining; turning it on also computes the index return fields.
   */
  @Override
  public OutputContext setOutputFromIndex(boolean fromIndex) {
    this.outputFromIndex = fromIndex;

    if (this.outputFromIndex) {
      populateIndexOutputFields();
    }

    return this;
  }

  @Override
  public boolean IsOutputFromIndex() {
    return this.outputFromIndex;
  }

  /**
   * Only stores the result; getOutput reads it, so this call must come first.
   */
  @Override
  public OutputContext loadSearchResult(SearchResultStruct searchResult) {
       this.searchResult = searchResult;
       return this;
  }

  @Override
  public void getOutput(YFCDocument outDoc) {

    YFCElement outElem = outDoc.getDocumentElement();
    populateOutputForTemplate(inputContext.getInput(), outElem, apiTemplate);

    if ( displayTotalHits() ) {
      outElem.setAttribute("TotalHits", searchResult.getTotalhits());
    }

    if (displayTotalPages() ) {
      // Pages round up: 45 hits with PageSize 30 give 1.5, so TotalPages is 2.
      outElem.setAttribute("TotalPages", (int)Math.ceil((float)searchResult.getTotalhits() / inputContext.getSize()));
    }
    populateIndexDocuments(outElem);

  }

  /**
   * Adds nothing when there is no entity list template or no hit; otherwise Output holds one
   * element named after the entity list, whose TotalNumberOfRecords is the total hit count, not
   * the page's count.
   */
  private void populateIndexDocuments(YFCElement outElem) {
    if (entityListTemplate == null) { return; }
    List<SearchResultDoc> results = searchResult.getSearchResults();

    if (searchResult.getTotalhits() > 0) {
      // An index field named EntityXML plus the template id holds the whole entity XML for that
      // template; when present it is parsed and appended as is, and an empty value adds nothing
      // for that hit.
      String templateField = "EntityXML." + apiTemplateId;
      YFCElement outputElem = outElem.createChild("Output");
      YFCElement entityListElem = outputElem.createChild(entityListName);
      entityListElem.setAttribute("TotalNumberOfRecords", searchResult.getTotalhits());
      for (SearchResultDoc res : results) {
        if (outputFromIndex) {
          YFCElement entityElem = null;
          if (res.getFields().containsKey(templateField)) {
            String entityXML = (String)res.getFields().get(templateField);
            if (!YFCObject.isVoid(entityXML)) {
              entityElem = YFCDocument.getDocumentFor(entityXML).getDocumentElement();
              entityListElem.appendChild(entityElem);
            }
          } else {
            // Without that field the entity is rebuilt from the flat index fields into an element
            // named after the index.
            entityElem = entityListElem.createChild(indexName);
            entityXmlTransformer.rise(res.getFields(), entityElem);
          }
        } else {
          // Load the entity from the database by the primary key stored as the document id
          String entityPK = res.getId();
          // The document id is the entity primary key, and the entity is rendered with the entity
          // list template's first element.
          YFCEntityDBHome dhHome = Utils.getDBHomeForIndex(indexName);
          YFCEntity entityObj = dhHome.selectEntityWithPK(ctx, entityPK);
          YFCElement entityElem = entityObj.getXML(entityListElem.getOwnerDocument(), entityListTemplate.getFirstChildElement(), indexName);
          entityListElem.appendChild(entityElem);
        }

      }
    }

  }

  /**
   * Copies an input attribute only when the template root also names it, so PageSize in both is
   * echoed back.
   */
  private static void populateOutputForTemplate(YFCElement inElem, YFCElement outElem, YFCElement tmplElem) {

    for (String attr : inElem.getAttributes().keySet()) {
      if (tmplElem.hasAttribute(attr)) {
        String value = inElem.getAttribute(attr);
        outElem.setAttribute(attr, value);
      }
    }
  }
}
