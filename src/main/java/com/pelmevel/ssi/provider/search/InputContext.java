/*
 * Describes one search request: its XML input, the index and type it targets, the page window from
 * getFrom and getSize, and the linked OutputContext.
 */
package com.pelmevel.ssi.provider.search;

import com.pelmevel.yfc.dom.YFCElement;

public interface InputContext {
	public YFCElement getInput();
	public String getIndexOrganizationCode();
	public String getIndexName();
	public String getIndexTypeName();
	public boolean explainSearchHit();
	public int getFrom();
	public int getSize();
	public QueryType getQueryType();
	public QueryContext getQueryContext();
	public YFCElement getQueryXML();
	public String[] getReturnFields();
	public OutputContext getOutputContext();
}
