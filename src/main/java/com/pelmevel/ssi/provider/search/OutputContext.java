/*
 * Shapes the response of a search: templates and index fields decide what is returned, display
 * flags choose which paging totals appear, and getOutput writes the loaded SearchResultStruct into
 * a YFCDocument.
 */
package com.pelmevel.ssi.provider.search;

import com.pelmevel.ssi.provider.SearchResultStruct;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public interface OutputContext {
	public String getApiTemplateId();
	public YFCElement getApiTemplate();
	public YFCElement getEntityListTemplate();
	public String[] getIndexReturnFields();
	public boolean displayTotalHits();
	public boolean displayTotalPages();
	public boolean displayPageSize();
	public boolean displayPageNumber();
	/**
	 * Returns an OutputContext, so calls can be chained.
	 */
	public OutputContext setOutputFromIndex(boolean outputFromIndex);
	public boolean IsOutputFromIndex();
	public OutputContext loadSearchResult(SearchResultStruct ssiResult);
	public void getOutput(YFCDocument doc);
	public InputContext getInputContext();
	public void setInputContext(InputContext inputContext);
}
