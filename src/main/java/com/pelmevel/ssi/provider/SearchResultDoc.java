package com.pelmevel.ssi.provider;

import java.util.Map;

/**
 * A single hit: its id, its fields and its content type.
 */
public interface SearchResultDoc extends Doc {
	/**
	 * @return name-value pairs of fields for the document
	 */
	public Map<String,Object> getFields();
	/**
	 * key of the document
	 */
	public String getId();
	/**
	 * @return content type of the search document
	 */
	public String getSearchContentType();
}
