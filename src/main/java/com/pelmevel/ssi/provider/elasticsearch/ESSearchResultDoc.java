/*
 * Holds one search hit: its id, the content type it came from, and the map of returned field
 * values, which is handed back exactly as given.
 */
package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.SearchResultDoc;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;

public class ESSearchResultDoc implements SearchResultDoc {
	private static final YFCLogCategory logger = YFCLogCategory.instance(ESSearchResultDoc.class);
	
	Map<String, Object> hitFieldsMap;
	String id;
	String indexType;
	
	public ESSearchResultDoc(String indexType, String id, Map<String, Object> hitFieldsMap) {
		this.indexType = indexType;
		this.id = id;
		this.hitFieldsMap = hitFieldsMap;
	}
	
	@Override
	public Map<String, Object> getFields() {
		return hitFieldsMap;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getSearchContentType() {
		return indexType;
	}

	@Override
	public String toString() {
		// Prints the id followed by the field map, e.g. 42 : {Status=open}.
		return id + " : " + hitFieldsMap;
	}

}
