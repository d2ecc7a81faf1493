/*
 * Holds one Elasticsearch document to index or delete: a lowercased index name, a type, an id and
 * a JSON source, plus a version and a delete flag that callers set after construction. The three
 * constructors build a full document, a key-only reference with no source, or an index-only
 * reference.
 */
package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.apache.commons.json.JSONObject;

public class ESDoc implements com.pelmevel.ssi.provider.Doc {
	private static final YFCLogCategory logger = YFCLogCategory.instance(ESDoc.class);

	final String index;
	final String type;
	final String id;
	final JSONObject source;
	/**
	 * Stays 0 until setVersion is called.
	 */
	long version;
	boolean forDelete;
	
	public ESDoc(String index, String type, String id, JSONObject source) {
		// Lowercased because Elasticsearch does not accept index names with capitals; a null index
		// throws NullPointerException here.
		this.index = index.toLowerCase();
		this.type = type;
		this.id = id;
		this.source = source;
	}
	
	public ESDoc(String index, String type, String id) {
		this.index = index.toLowerCase();
		this.type = type;
		this.id = id;
		this.source = null;
	}
	
	public ESDoc(String index) {
		this.index = index.toLowerCase();
		this.type = null;
		this.id = null;
		this.source = null;
	}
	
	@Override
	public String toString() {
		// A delete carries no source, so the text leaves it out, e.g. (orders/details/42).
		if (forDelete)
			return "(" + this.index + "/" + this.type + "/" + this.id + ")";
		return "(" + this.index + "/" + this.type + "/" + this.id + " : " + this.source + ")";
	}
	
	public void setVersion(long v) {
		this.version = v;
	}
	
	public boolean isForDelete() {
		return forDelete;
	}

	public void setForDelete(boolean forDelete) {
		this.forDelete = forDelete;
	}

	public String getIndex() {
		return index;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public JSONObject getSource() {
		return source;
	}

	public long getVersion() {
		return version;
	}
	
}
